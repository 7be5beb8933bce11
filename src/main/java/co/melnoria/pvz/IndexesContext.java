package co.melnoria.pvz;

/**
 * Which index corrections IndexMapper applies. Use the
 * {@link IndexesContextBuilder} class to create one.
 */
public class IndexesContext {

    /**
     * Every correction is applied unless the builder turns it off.
     */
    boolean boundsCrop = true;
    boolean halfOffset = true;
    boolean wrapAround = true;
    boolean reverse = true;

    public final boolean isBoundsCrop() {
        return this.boundsCrop;
    }

    public final boolean isHalfOffset() {
        return this.halfOffset;
    }

    public final boolean isWrapAround() {
        return this.wrapAround;
    }

    public final boolean isReverse() {
        return this.reverse;
    }

    public static IndexesContextBuilder builder() {
        return new IndexesContextBuilder();
    }
}
