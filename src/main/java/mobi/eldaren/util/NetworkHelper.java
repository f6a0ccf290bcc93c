/*
 * Small network utilities that share no state: an Apache HTTP client whose connections can be used
 * from several threads at once, the SIM or network operator code read from TelephonyManager, and a
 * 2xx test for upload responses.
 */
package mobi.eldaren.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Network helpers: the HTTP client behind Volley, the carrier code and the status test of the
 * uploads.
 */
public class NetworkHelper {

    /**
     * A DefaultHttpClient whose connection manager may be shared by Volley's dispatcher threads.
     * It keeps the default client's parameters and scheme registry (http on 80, https on 443).
     */
    public static HttpClient getThreadSafeClient() {
        // The first client is built only for its default parameters and scheme registry, which the
        // pooled manager and the returned client then share.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params,
                client.getConnectionManager().getSchemeRegistry());
        return new DefaultHttpClient(manager, params);
    }

    /**
     * The home network code (MCC + MNC, e.g. "22003") of the SIM, or of the network the phone is
     * on when the SIM does not tell it. Empty when neither is known.
     */
    public static String getCarrer(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // An empty SIM value falls through to the network operator, and the null check below turns
        // a null result from either into "".
        if (TextUtils.isEmpty(operator)) {
            operator = telephonyManager.getNetworkOperator();
        }
        return operator != null ? operator : "";
    }

    /**
     * True for the 2xx statuses.
     */
    public static boolean requestOk(int statusCode) {
        // E.g. 200 and 204 pass, while 199, 304 and 400 do not.
        return statusCode >= 200 && statusCode < 300;
    }
}
