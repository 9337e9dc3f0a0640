// Stand-in for the ad SDK's error passed when an ad fails to show.
package y1;

public class a_2 {
}
