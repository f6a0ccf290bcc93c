package mobi.eldaren.network;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class CacheImageLoader extends ImageLoader
{
  private final Cache diskCache;
  private final MemoryCache memoryCache;

  public CacheImageLoader(RequestQueue queue, MemoryCache memoryCache)
  {
    super(queue, memoryCache);
    this.memoryCache = memoryCache;
    this.diskCache = queue.getCache();
  }

  /**
   * Key is "#W" + width + "#H" + height + url, so (a.png, 0, 0) gives "#W0#H0a.png"; 12 is only
   * initial capacity.
   */
  public static String getCacheKey(String url, int maxWidth, int maxHeight)
  {
    return new StringBuilder(12 + url.length()).append("#W").append(maxWidth).append("#H").append(maxHeight).append(url).toString();
  }

  /**
   * Empties both the queue's disk cache and the memory cache.
   */
  public void clearAll()
  {
    this.diskCache.clear();
    this.memoryCache.evictAll();
  }

  public Cache getDiskCache()
  {
    return this.diskCache;
  }

  public MemoryCache getMemoryCache()
  {
    return this.memoryCache;
  }

  /**
   * Expires only this url's disk entry, under the key the queue stores a GET under
   * ("0:" + url), so its next load goes to the network; other entries stay.
   */
  public void removeItem(String url)
  {
    this.diskCache.invalidate(Request.Method.GET + ":" + url, true);
    this.memoryCache.remove(getCacheKey(url, 0, 0));
  }
}
