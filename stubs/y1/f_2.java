// Stand-in for the ad SDK's ad request, made by its builder: new f_2.a_2().c().
package y1;

public class f_2 {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
