// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): the media source factory over a data source factory.
package J;

public final class p_2 {
    public final B.v_2 a;

    public p_2(B.v_2 dataSourceFactory, R.l_2 extractors) {
        a = dataSourceFactory;
    }

    public a_2 c(q.z_2 item) {
        return new a_2(item, a);
    }
}
