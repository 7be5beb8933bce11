/*
 * Maps the native north-analysis result into Java through JNIWrapper Structure fields. The reader
 * fills it, and the getters read the native values. getNorthResult, the overlaps and getElevation
 * return the live nested structures, not copies.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * What the north analysis found in a scan.
 */
public final class AnalysisResult extends Structure {
    private NorthResult northResult = new NorthResult();
    private Overlap edgeOverlap = new Overlap();
    private Overlap middleOverlap = new Overlap();
    private Int32 firstRow = new Int32();
    private Int32 lastRow = new Int32();
    private Bool reverseX = new Bool();
    private Bool reverseY = new Bool();
    private Bool inverted = new Bool();
    private Elevation elevation = new Elevation();

    public AnalysisResult() {
        // The Parameter order and the 8-byte alignment give the native memory layout. Reordering,
        // adding or removing a field here shifts every later field.
        init(new Parameter[]{northResult, edgeOverlap, middleOverlap, firstRow, lastRow, reverseX, reverseY, inverted, elevation}, (short)8);
    }

    public final NorthResult getNorthResult() {
        return this.northResult;
    }

    public final Overlap getEdgeOverlap() {
        return this.edgeOverlap;
    }

    public final Overlap getMiddleOverlap() {
        return this.middleOverlap;
    }

    /**
     * The first and last rows that hold the scan, not black rows.
     */
    public final int getFirstRow() {
        // The native Int32 value comes back as a long and is cast to int.
        return (int)this.firstRow.getValue();
    }

    public final int getLastRow() {
        return (int)this.lastRow.getValue();
    }

    public final boolean isReverseX() {
        return this.reverseX.getValue();
    }

    /**
     * Writes into the structure's own memory, so native code that is handed this structure
     * afterwards sees the new value.
     */
    public final void setReverseX(boolean reverseX) {
        this.reverseX.setValue(reverseX);
    }

    public final boolean isReverseY() {
        return this.reverseY.getValue();
    }

    public final void setReverseY(boolean reverseY) {
        this.reverseY.setValue(reverseY);
    }

    public final boolean isInverted() {
        return this.inverted.getValue();
    }

    public final Elevation getElevation() {
        return this.elevation;
    }
}
