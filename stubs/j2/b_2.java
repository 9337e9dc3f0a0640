// Stand-in for the ad SDK's interstitial load callback: a(..) on a failed load, b(..) on a loaded ad.
package j2;

import y1.k_2;

public abstract class b_2 {
    public abstract void a(k_2 loadError);

    public abstract void b(a_2 ad);
}
