package co.melnoria.e57.io;

import java.nio.file.Path;

/**
 * A scan that can be converted: its file and its index there.
 */
public class E57ScanEntry {

    private final Path path;
    private final int scanIndex;

    public E57ScanEntry(Path path, int scanIndex) {
        this.path = path;
        this.scanIndex = scanIndex;
    }

    public Path getPath() {
        return path;
    }

    public int getScanIndex() {
        return scanIndex;
    }
}
