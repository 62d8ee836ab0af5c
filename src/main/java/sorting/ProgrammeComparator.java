package sorting;

import java.util.Comparator;

import actions.Programme;

/**
 * Comparator chosen by kind: kind 13 orders programmes by start time.
 */
public final class ProgrammeComparator implements Comparator {
    public final int kind;

    public ProgrammeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return Long.compare(((Programme) a).start, ((Programme) b).start);
    }
}
