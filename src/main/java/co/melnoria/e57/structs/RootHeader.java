/*
 * Mirrors a native header holding a single 32-bit count of the scans in the file, filled natively
 * and read back as an int.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class RootHeader extends Structure {
    private Int32 data3DSize = new Int32();

    public RootHeader() {
        init(new Parameter[]{data3DSize}, (short)8);
    }

    /**
     * The number of scans in the file.
     */
    public final int getData3DSize() {
        return (int)this.data3DSize.getValue();
    }
}
