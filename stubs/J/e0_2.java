// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a shuffle order (b = the shuffled indices, a = its Random).
package J;

import java.util.Random;

public final class e0_2 {
    public final int[] b;
    public final Random a;

    public e0_2(int[] shuffled, Random random) {
        b = shuffled;
        a = random;
    }

    /** A copy with count new indices 0..count-1 put in random places; the old ones move up by count. */
    public e0_2 a(int count) {
        int[] out = new int[b.length + count];
        int n = 0;
        for (int v : b) {
            out[n++] = v + count;
        }
        for (int k = 0; k < count; k++, n++) {
            int at = a.nextInt(n + 1);
            System.arraycopy(out, at, out, at + 1, n - at);
            out[at] = k;
        }
        return new e0_2(out, new Random(a.nextLong()));
    }
}
