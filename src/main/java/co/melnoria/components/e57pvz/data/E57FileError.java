/*
 * Pairs the E57File of a scan that failed with the Throwable that failed it; both are set once by
 * the constructor and never change.
 */
package co.melnoria.components.e57pvz.data;

/**
 * A scan that failed, with its error.
 */
public class E57FileError {

    private final E57File e57File;
    private final Throwable error;

    public E57FileError(E57File e57File, Throwable error) {
        this.e57File = e57File;
        this.error = error;
    }

    public E57File getE57File() {
        return e57File;
    }

    public Throwable getError() {
        return error;
    }
}
