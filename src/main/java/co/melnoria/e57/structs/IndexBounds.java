/*
 * Maps a scan's native row and column index bounds. Both ends are inclusive, so E57Searcher counts
 * rows as maximum minus minimum plus one.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class IndexBounds extends Structure {
    private Int32 rowMinimum = new Int32();
    private Int32 rowMaximum = new Int32();
    private Int32 columnMinimum = new Int32();
    private Int32 columnMaximum = new Int32();

    public IndexBounds() {
        // The field order and the 8-byte alignment are the native layout, so the order must not
        // change.
        init(new Parameter[]{rowMinimum, rowMaximum, columnMinimum, columnMaximum}, (short)8);
    }

    public final long getRowMinimum() {
        // The Int32 values are returned as long, which keeps E57Searcher's products in long
        // arithmetic.
        return this.rowMinimum.getValue();
    }

    public final long getRowMaximum() {
        return this.rowMaximum.getValue();
    }

    public final long getColumnMinimum() {
        return this.columnMinimum.getValue();
    }

    public final long getColumnMaximum() {
        return this.columnMaximum.getValue();
    }
}
