// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): a supplier; kind 1 (the only one used) hands out the media source factory it was given.
package J;

import java.util.function.Supplier;

public final class n_2 implements Supplier<p_2> {
    public final p_2 b;

    public n_2(int kind, p_2 factory) {
        b = factory;
    }

    @Override
    public p_2 get() {
        return b;
    }
}
