// Stand-in for the ad SDK's full-screen callback: b() shown, c(..) failed to show, e() closed.
package y1;

public abstract class j_2 {
    public abstract void b();

    public abstract void c(a_2 adError);

    public abstract void e();
}
