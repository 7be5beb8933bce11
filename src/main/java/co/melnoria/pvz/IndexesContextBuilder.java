/*
 * Fluent builder that sets the four index flags of one IndexesContext instance and hands that same
 * instance back from build.
 */
package co.melnoria.pvz;

/**
 * Builder class for IndexesContext
 * 
 *
 */
public final class IndexesContextBuilder {

    /**
     * Created once per builder, so every build call returns this same object, and setters called
     * after build still change it.
     */
    private IndexesContext context = new IndexesContext();
    
    
    public final IndexesContextBuilder setBoundsCrop(boolean boundsCrop) {
        context.boundsCrop = boundsCrop;
        return this;
    }
    
    public final IndexesContextBuilder setHalfOffset(boolean halfOffset) {
        context.halfOffset = halfOffset;
        return this;
    }
    
    public final IndexesContextBuilder setWrapAround(boolean wrapAround) {
        context.wrapAround = wrapAround;
        return this;
    }
    
    public final IndexesContextBuilder setReverse(boolean reverse) {
        context.reverse = reverse;
        return this;
    }
    
    
    public final IndexesContext build() {
        return context;
    }

}
