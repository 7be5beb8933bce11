package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;

/**
 * A scan point: its pixel (column, row and colour), its coordinates in metres and its invalid
 * state (0 valid, 1 direction only, 2 no point).
 */
public class Point extends Pixel {
    private DoubleFloat cartesianX = new DoubleFloat();
    private DoubleFloat cartesianY = new DoubleFloat();
    private DoubleFloat cartesianZ = new DoubleFloat();
    private Int32 invalidState = new Int32();
    /**
     * Set by IndexMapper for points that fall into a removed overlap; not native memory.
     */
    private boolean empty;

    public Point() {
        init(new Parameter[]{x, y, red, green, blue, cartesianX, cartesianY, cartesianZ, invalidState}, (short)8);
    }

    public final int getColumn() {
        return getX();
    }

    public final void setColumn(int column) {
        this.x.setValue(column);
    }

    public final int getRow() {
        return getY();
    }

    public final void setRow(int row) {
        this.y.setValue(row);
    }

    public final double getCartesianX() {
        return this.cartesianX.getValue();
    }

    public final double getCartesianY() {
        return this.cartesianY.getValue();
    }

    public final double getCartesianZ() {
        return this.cartesianZ.getValue();
    }

    public final int getInvalidState() {
        return (int)this.invalidState.getValue();
    }

    public final boolean isEmpty() {
        return this.empty;
    }

    public final void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
