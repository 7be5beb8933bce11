/*
 * Maps a native structure of four doubles laid out as w, x, y, z. The order of the array passed to
 * init fixes that layout, so reordering it changes what native code reads and writes. clone builds
 * a new instance and initialises it from this one through initFrom. toString prints the fields in
 * layout order.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class Quaternion extends Structure {
    private DoubleFloat w = new DoubleFloat();
    private DoubleFloat x = new DoubleFloat();
    private DoubleFloat y = new DoubleFloat();
    private DoubleFloat z = new DoubleFloat();

    public Quaternion() {
        init(new Parameter[]{w, x, y, z}, (short)8);
    }

    /**
     * this() sets up the member layout before initFrom fills it. The constructor is private, so
     * copies go through clone.
     */
    private Quaternion(Quaternion other) {
        this();
        this.initFrom(other);
    }

    public final double getW() {
        return this.w.getValue();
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

    public final Object clone() {
        return new Quaternion(this);
    }

    public final String toString() {
        return "Quaternion [" + (this.w != null ? "w=" + this.w + ", " : "") + (this.x != null ? "x=" + this.x + ", " : "") + (this.y != null ? "y=" + this.y + ", " : "") + (this.z != null ? "z=" + this.z : "") + "]";
    }
}
