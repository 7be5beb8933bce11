package co.melnoria.e57.io;

import co.melnoria.e57.structs.Data3DSet;

import java.nio.file.Path;

/**
 * A scan that can't be converted, and why: its header where it was read, the exception where one
 * was thrown.
 */
public class InvalidScan {

    private final Path path;
    private final int index;
    private final ScanInvalidState state;
    private final Data3DSet header;
    private final Exception exception;

    public InvalidScan(Path path, int index, ScanInvalidState state, Data3DSet header, Exception exception) {
        this.path = path;
        this.index = index;
        this.state = state;
        this.header = header;
        this.exception = exception;
    }

    public Path getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public ScanInvalidState getState() {
        return state;
    }

    public Data3DSet getHeader() {
        return header;
    }

    public Exception getException() {
        return exception;
    }
}
