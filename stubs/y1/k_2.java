// Stand-in for the ad SDK's load error; c() is its message.
package y1;

public class k_2 {
    private final String message;

    public k_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
