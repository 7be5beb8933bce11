package co.melnoria.e57.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Columns that a scan holds twice: the second range shows again what the first shows.
 */
public final class Overlap extends Structure {
    private Range firstRange = new Range();
    private Range secondRange = new Range();

    public Overlap() {
        init(new Parameter[]{firstRange, secondRange}, (short)8);
    }

    public final Range getFirstRange() {
        return this.firstRange;
    }

    public final Range getSecondRange() {
        return this.secondRange;
    }

    public final long getFirstStart() {
        return this.firstRange.getStart();
    }

    public final long getSecondStart() {
        return this.secondRange.getStart();
    }

    /**
     * There is an overlap when the second range spans more than one column.
     */
    public final boolean isPresent() {
        return this.secondRange.getEnd() > this.secondRange.getStart();
    }

    /**
     * The columns of the second range, or 0 without an overlap.
     */
    public final long getWidth() {
        return isPresent() ? this.secondRange.getEnd() - this.secondRange.getStart() + 1 : 0;
    }

    /**
     * Whether the column lies in the second range.
     */
    public final boolean contains(int column) {
        return isPresent() && this.secondRange.getStart() <= column && column <= this.secondRange.getEnd();
    }
}
