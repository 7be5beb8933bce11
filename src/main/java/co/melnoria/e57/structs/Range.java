/*
 * Mirrors a native pair of 32-bit column bounds, start and end, both included, which can be read
 * and set from Java.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * A run of columns, both ends included.
 */
public final class Range extends Structure {
    private Int32 start = new Int32();
    private Int32 end = new Int32();

    public Range() {
        init(new Parameter[]{start, end}, (short)8);
    }

    /**
     * Returned as a long although stored as an Int32. The setters take an int, so values stay
     * within int range.
     */
    public final long getStart() {
        return this.start.getValue();
    }

    public final void setStart(int start) {
        this.start.setValue(start);
    }

    public final long getEnd() {
        return this.end.getValue();
    }

    public final void setEnd(int end) {
        this.end.setValue(end);
    }
}
