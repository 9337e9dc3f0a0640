// Stand-in for the interstitial ad of the ad SDK, under the name the app was shipped with: there is
// no ad network here. A load reports a loaded ad back on the main thread; a show logs it and
// reports the ad shown, then closed.
package j2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import y1.f_2;
import y1.j_2;

public class a_2 {
    private j_2 callback;

    public static void b(Context context, String adUnitId, f_2 request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    public void c(j_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        Log.i("Ads", "Interstitial shown over " + activity.getClass().getSimpleName());
        if (callback != null) {
            callback.b();
            callback.e();
        }
    }
}
