/*
 * Maps a native struct of five 32-bit integers: the panorama column and row, then red, green and
 * blue, each read back as an int.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class Pixel extends Structure {
    /**
     * x is the column and y the row of the panorama; Point adds its members after these.
     */
    protected Int32 x = new Int32();
    protected Int32 y = new Int32();
    protected Int32 red = new Int32();
    protected Int32 green = new Int32();
    protected Int32 blue = new Int32();

    public Pixel() {
        // The order of this array is the native field order. Point re-initialises with these same
        // five first, so both layouts share this prefix.
        init(new Parameter[]{x, y, red, green, blue}, (short)8);
    }

    public final int getX() {
        // Int32 hands back a long. The cast is lossless because the native field is 32 bits.
        return (int)this.x.getValue();
    }

    public final int getY() {
        return (int)this.y.getValue();
    }

    public final int getRed() {
        return (int)this.red.getValue();
    }

    public final int getGreen() {
        return (int)this.green.getValue();
    }

    public final int getBlue() {
        return (int)this.blue.getValue();
    }

    public String toString() {
        return "Pixel [x=" + this.x + ", y=" + this.y + ", red=" + this.red + ", green=" + this.green + ", blue=" + this.blue + "]";
    }
}
