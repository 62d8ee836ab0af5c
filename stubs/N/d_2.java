// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the bandwidth meter.
package N;

public interface d_2 {
}
