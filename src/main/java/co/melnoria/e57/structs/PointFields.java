/*
 * Mirrors a native struct of eight booleans. Six say which per-point fields a scan stores:
 * Cartesian, spherical, row index, column index, colour and intensity. The other two say whether
 * the header records colour and intensity limits. Native code fills the struct, and callers read
 * each flag through its has method.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * Which fields the points of a scan hold, and which limits its header holds.
 */
public final class PointFields extends Structure {
    /**
     * These are presence flags for point fields, kept in the same order as the native struct and
     * the init array.
     */
    private Bool cartesianFields = new Bool();
    private Bool sphericalFields = new Bool();
    private Bool rowIndexField = new Bool();
    private Bool columnIndexField = new Bool();
    private Bool colorFields = new Bool();
    private Bool intensityFields = new Bool();
    /**
     * These two concern limits recorded in the scan header, not values held by each point.
     */
    private Bool colorLimits = new Bool();
    private Bool intensityLimits = new Bool();

    public PointFields() {
        // Eight Bool members in declared order with 8-byte alignment. Adding or moving a flag must
        // follow the native layout.
        init(new Parameter[]{cartesianFields, sphericalFields, rowIndexField, columnIndexField, colorFields, intensityFields, colorLimits, intensityLimits}, (short)8);
    }

    public final boolean hasCartesianFields() {
        return this.cartesianFields.getValue();
    }

    public final boolean hasSphericalFields() {
        return this.sphericalFields.getValue();
    }

    public final boolean hasRowIndexField() {
        return this.rowIndexField.getValue();
    }

    public final boolean hasColumnIndexField() {
        return this.columnIndexField.getValue();
    }

    public final boolean hasColorFields() {
        return this.colorFields.getValue();
    }

    public final boolean hasIntensityFields() {
        return this.intensityFields.getValue();
    }

    public final boolean hasColorLimits() {
        return this.colorLimits.getValue();
    }

    public final boolean hasIntensityLimits() {
        return this.intensityLimits.getValue();
    }
}
