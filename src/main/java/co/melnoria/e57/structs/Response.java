/*
 * Carries a status back from native calls: a 32-bit code followed by a pointer to an ANSI message.
 * E57Reader treats a code above zero as failure and throws with getMessage.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

public final class Response extends Structure {
    private Int32 code = new Int32();
    private AnsiString message = new AnsiString();

    public Response() {
        init(new Parameter[]{code, new Pointer(message)}, (short)8);
    }

    public final int getCode() {
        // The cast narrows the wrapper's value to int.
        return (int)this.code.getValue();
    }

    public final String getMessage() {
        return this.message.getValue();
    }

    public final String toString() {
        return "Response [" + (this.code != null ? "code=" + this.code + ", " : "") + (this.message != null ? "message=" + this.message : "") + "]";
    }
}
