/*
 * Maps the native north-analysis settings, three tolerances and a point choice. Callers only set
 * them before handing the structure to native code, since it has no getters.
 */
package co.melnoria.e57.structs;

import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * The settings of the north analysis.
 */
public final class Data3DSpec extends Structure {
    private DoubleFloat deltaXTolerance = new DoubleFloat();
    private DoubleFloat deltaZToleranceUp = new DoubleFloat();
    private DoubleFloat deltaZToleranceDown = new DoubleFloat();
    private Int32 pointChoice = new Int32();

    public Data3DSpec() {
        // The field order and the 8-byte alignment form the native layout, so they must not be
        // rearranged.
        init(new Parameter[]{deltaXTolerance, deltaZToleranceUp, deltaZToleranceDown, pointChoice}, (short)8);
    }

    public final void setDeltaXTolerance(float deltaXTolerance) {
        // The float argument is widened to double for the native DoubleFloat field.
        this.deltaXTolerance.setValue(deltaXTolerance);
    }

    public final void setDeltaZToleranceUp(float deltaZToleranceUp) {
        this.deltaZToleranceUp.setValue(deltaZToleranceUp);
    }

    public final void setDeltaZToleranceDown(float deltaZToleranceDown) {
        this.deltaZToleranceDown.setValue(deltaZToleranceDown);
    }

    public final void setPointChoice(int pointChoice) {
        this.pointChoice.setValue(pointChoice);
    }
}
