/*
 * Maps three doubles laid out as x, y, z, used as the translation half of RigidBodyTransform. The
 * getters read the current values, and toString prints them as name=value pairs in layout order.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class Translation extends Structure {
    private DoubleFloat x = new DoubleFloat();
    private DoubleFloat y = new DoubleFloat();
    private DoubleFloat z = new DoubleFloat();

    public Translation() {
        init(new Parameter[]{x, y, z}, (short)8);
    }

    public final double getX() {
        return this.x.getValue();
    }

    public final double getY() {
        return this.y.getValue();
    }

    public final double getZ() {
        return this.z.getValue();
    }

    public final String toString() {
        return "Translation [" + (this.x != null ? "x=" + this.x + ", " : "") + (this.y != null ? "y=" + this.y + ", " : "") + (this.z != null ? "z=" + this.z : "") + "]";
    }
}
