// Stand-in for a media library internal: only the members DispatchTask calls.
package analytics;

public abstract class EventReporter {
    public Queue queue;

    public abstract EventTime eventTimeFor(Object periodId);

    public abstract void report(EventTime time, int eventId, Object event);

    public static class Queue {
        public Object current;
    }
}
