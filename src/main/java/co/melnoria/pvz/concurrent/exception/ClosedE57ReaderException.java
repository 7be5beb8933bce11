package co.melnoria.pvz.concurrent.exception;

/**
 * The scan reader was used before it was open.
 */
public class ClosedE57ReaderException extends RuntimeException {
}
