// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): an event the listener set sends to each listener.
package t;

public interface g_2 {
    void e(Object listener);
}
