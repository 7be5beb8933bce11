/*
 * Holds the tolerances and point choice that MultiThreadScanReader copies into a Data3DSpec before
 * the north analysis; package-private fields let NorthFinderContextBuilder overwrite the defaults.
 */
package co.melnoria.pvz;

/**
 * Encapsulated data for the north analysis of a scan.
 * Use the
 * {@link NorthFinderContextBuilder} class to more easily create a
 * NorthFinderContext object.
 */
public class NorthFinderContext {

    /**
     * Defaults apply when the builder leaves a value unset: 0.07 for X, 1 up and 20 down for Z,
     * and midy for the point choice.
     */
    float deltaXTolerance = 0.07f;
    float deltaZToleranceUp = 1;
    float deltaZToleranceDown = 20;
    /**
     * Only read by toString; no getter exposes it and the builder has no setter for it.
     */
    private int algorithm = 1;
    PointChoice  pointChoice = PointChoice.midy;
    
    
    public final float getDeltaXTolerance() {
        return this.deltaXTolerance;
    }

    
    public final float getDeltaZToleranceUp() {
        return this.deltaZToleranceUp;
    }

    
    public final float getDeltaZToleranceDown() {
        return this.deltaZToleranceDown;
    }
    

    public final PointChoice getPointChoice() {
        return this.pointChoice;
    }

    
    public static NorthFinderContextBuilder builder() {
        return new NorthFinderContextBuilder();
    }
    
    
    @Override
    public String toString() {
        // Leaves out the pointChoice entry when it is null.
        return "NorthFinderContext [deltaXTolerance=" + this.deltaXTolerance + ", deltaZToleranceUp="
                + this.deltaZToleranceUp + ", deltaZToleranceDown=" + this.deltaZToleranceDown + ", alghoritm="
                + this.algorithm + ", " + (this.pointChoice != null ? "pointChoice=" + this.pointChoice : "") + "]";
    }


}
