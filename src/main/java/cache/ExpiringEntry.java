/*
 * Adds a mutable timestamp field, set and read by callers, to a sized base entry.
 */
package cache;

import base.SizedBase;

public final class ExpiringEntry extends SizedBase {

    public long timestamp;
    
    public ExpiringEntry(int size) {
        super(size);
    }

}
