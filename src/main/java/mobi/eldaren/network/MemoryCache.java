/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, which asks getBitmap before fetching
 * and calls putBitmap after decoding. Entries are keyed by whatever string the loader passes in.
 * Once the total weight exceeds the limit, the least recently used entries are evicted first.
 */
package mobi.eldaren.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader's memory cache. The limit and sizeOf use the same unit, kilobytes.
 */
public class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
  /**
   * The LruCache maxSize, read as kilobytes through sizeOf. For example, 8192 holds two 4096 KB
   * bitmaps before eviction starts.
   */
  public MemoryCache(int maxSizeKb)
  {
    super(maxSizeKb);
  }

  @Override
  protected int sizeOf(String key, Bitmap bitmap)
  {
    // Each entry's weight is in KB to match the limit. A 1024x1024 ARGB_8888
    // bitmap is 4194304 bytes and counts as 4096. Integer division makes any
    // bitmap under 1024 bytes weigh 0.
    return bitmap.getByteCount() / 1024;
  }

  @Override
  public Bitmap getBitmap(String url)
  {
    return get(url);
  }

  @Override
  public void putBitmap(String url, Bitmap bitmap)
  {
    put(url, bitmap);
  }
}
