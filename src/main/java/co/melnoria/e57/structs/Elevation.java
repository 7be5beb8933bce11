/*
 * Maps the native elevation record, two double angles and two int rows in that order.
 * ScanFile.Header copies all four values into the .pvz header.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * The elevation angles (radians) of the scan's lowest and highest rows.
 */
public final class Elevation extends Structure {
    private DoubleFloat lowerAngle = new DoubleFloat();
    private DoubleFloat upperAngle = new DoubleFloat();
    private Int32 lowerRow = new Int32();
    private Int32 upperRow = new Int32();

    public Elevation() {
        // The field order and the 8-byte alignment are the native layout.
        init(new Parameter[]{lowerAngle, upperAngle, lowerRow, upperRow}, (short)8);
    }

    public final double getLowerAngle() {
        return this.lowerAngle.getValue();
    }

    public final double getUpperAngle() {
        return this.upperAngle.getValue();
    }

    /**
     * The Int32 rows come back as long. PvzFileWriter casts them back to int32 when it writes
     * them.
     */
    public final long getLowerRow() {
        return this.lowerRow.getValue();
    }

    public final long getUpperRow() {
        return this.upperRow.getValue();
    }
}
