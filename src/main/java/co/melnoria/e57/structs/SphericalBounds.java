/*
 * Maps six doubles in this order: range minimum and maximum, elevation minimum and maximum, then
 * azimuth start and end. There are no getters, so the values can only be seen through toString,
 * which prints them as name=value pairs in the same order.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class SphericalBounds extends Structure {
    private DoubleFloat rangeMinimum = new DoubleFloat();
    private DoubleFloat rangeMaximum = new DoubleFloat();
    private DoubleFloat elevationMinimum = new DoubleFloat();
    private DoubleFloat elevationMaximum = new DoubleFloat();
    private DoubleFloat azimuthStart = new DoubleFloat();
    private DoubleFloat azimuthEnd = new DoubleFloat();

    public SphericalBounds() {
        // The order of this array sets the native layout, so any new field or reordering must
        // match what native code writes.
        init(new Parameter[]{rangeMinimum, rangeMaximum, elevationMinimum, elevationMaximum, azimuthStart, azimuthEnd}, (short) 8);
    }

    public final String toString() {
        return "SphericalBounds [" + (this.rangeMinimum != null ? "rangeMinimum=" + this.rangeMinimum + ", " : "") + (this.rangeMaximum != null ? "rangeMaximum=" + this.rangeMaximum + ", " : "") + (this.elevationMinimum != null ? "elevationMinimum=" + this.elevationMinimum + ", " : "") + (this.elevationMaximum != null ? "elevationMaximum=" + this.elevationMaximum + ", " : "") + (this.azimuthStart != null ? "azimuthStart=" + this.azimuthStart + ", " : "") + (this.azimuthEnd != null ? "azimuthEnd=" + this.azimuthEnd : "") + "]";
    }
}
