/*
 * Maps a native pair of doubles, minimum then maximum. Both fields stay in the layout so that its
 * size and order match native memory.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * The range of a scan's colour or intensity values.
 */
public final class Limits extends Structure {
    private DoubleFloat minimum = new DoubleFloat();
    private DoubleFloat maximum = new DoubleFloat();

    public Limits() {
        init(new Parameter[]{minimum, maximum}, (short)8);
    }

    public final double getMinimum() {
        return this.minimum.getValue();
    }
}
