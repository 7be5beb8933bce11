package co.melnoria.e57.exception;

/**
 * A failure reported by the E57 reader.
 */
public class E57Exception extends RuntimeException {

    public E57Exception(String message) {
        super(message);
    }
}
