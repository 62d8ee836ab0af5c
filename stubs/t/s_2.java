// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a message of a handler wrapper; b() sends it.
package t;

import android.os.Message;

public final class s_2 {
    public final Message a;

    public s_2(Message message) {
        a = message;
    }

    public void b() {
        a.sendToTarget();
    }
}
