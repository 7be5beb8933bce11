/*
 * Nests a Quaternion rotation followed by a Translation in one native structure, so a single
 * native fill sets both. The getters hand out the nested instances themselves rather than copies,
 * so readers see whatever the parent structure currently holds.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class RigidBodyTransform extends Structure {
    private Quaternion rotation = new Quaternion();
    private Translation translation = new Translation();

    public RigidBodyTransform() {
        init(new Parameter[]{rotation, translation}, (short) 8);
    }

    public final Quaternion getRotation() {
        return this.rotation;
    }

    public final Translation getTranslation() {
        return this.translation;
    }

    public final String toString() {
        return "RigidBodyTransform [" + (this.rotation != null ? "rotation=" + this.rotation + ", " : "")

                + (this.translation != null ? "translation=" + this.translation : "") + "]";
    }
}
