/*
 * Holds one native double, a time value, and reads it back through its getter. The 8-byte
 * alignment matches the native structure.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class DateTime extends Structure {
    private DoubleFloat dateTimeValue = new DoubleFloat();

    public DateTime() {
        init(new Parameter[]{dateTimeValue}, (short)8);
    }

    /**
     * Seconds since the GPS epoch.
     */
    public final double getDateTimeValue() {
        return this.dateTimeValue.getValue();
    }
}
