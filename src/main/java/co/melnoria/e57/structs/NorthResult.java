/*
 * Mirrors a native struct of a found flag followed by a 32-bit column, which native code fills and
 * Java reads back through the two getters.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Bool;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class NorthResult extends Structure {
    private Bool found = new Bool();
    private Int32 column = new Int32();

    public NorthResult() {
        // Members are listed in the native field order with 8-byte alignment, so reordering them
        // would misread the native memory.
        init(new Parameter[]{found, column}, (short)8);
    }

    public final boolean isFound() {
        return this.found.getValue();
    }

    /**
     * The column that faces north, when found.
     */
    public final long getColumn() {
        return this.column.getValue();
    }
}
