package actions;

/**
 * One programme of the guide: start and end in epoch ms, end exclusive.
 */
public final class Programme {
    public final long start;
    public final long end;
    public final String title;

    public Programme(long start, long end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }
}
