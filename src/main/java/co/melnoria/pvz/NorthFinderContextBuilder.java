/*
 * Fluent builder writing straight into the package-private fields of one NorthFinderContext, which
 * build returns as is.
 */
package co.melnoria.pvz;

/**
 * Builder class for NorthFinderContext.
 * 
 */
public final class NorthFinderContextBuilder {

    /**
     * Shared across all build calls, so later setter calls also change a context already returned.
     */
    private NorthFinderContext context = new NorthFinderContext();

    public final NorthFinderContextBuilder setDeltaXTolerance(float deltaXTolerance) {
        context.deltaXTolerance = deltaXTolerance;
        return this;
    }
    
    
    public final NorthFinderContextBuilder setDeltaZToleranceUp(float deltaZToleranceUp) {
        context.deltaZToleranceUp = deltaZToleranceUp;
        return this;
    }
    
    public final NorthFinderContextBuilder setDeltaZToleranceDown(float deltaZToleranceDown) {
        context.deltaZToleranceDown = deltaZToleranceDown;
        return this;
    }
    
    
    /**
     * Must not be null, because MultiThreadScanReader.open calls getValue on it.
     */
    public final NorthFinderContextBuilder setPointChoice(PointChoice pointChoice) {
        context.pointChoice = pointChoice;
        return this;
    }
    
    
    public final NorthFinderContext build() {
        return context;
    }

}
