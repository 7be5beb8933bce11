/*
 * Identifies one scan inside an E57 file as an absolute path plus a scan index. The Request
 * constructor copies both values from a request's input and index, and toString renders them as
 * "E57File [path=..., scanIndex=n]".
 */
package co.melnoria.components.e57pvz.data;

import co.melnoria.components.e57pvz.io.Request;

import java.nio.file.Path;

public class E57File {

    private Path path;
    private int scanIndex;

    public Path getPath() {
        return path;
    }

    public int getScanIndex() {
        return scanIndex;
    }

    /**
     * Leaves scanIndex at its int default of 0.
     */
    public E57File(Path path) {
        // Made absolute so getParent() is non-null even for a bare name like "scan.e57".
        this.path = path.toAbsolutePath();
    }

    public E57File(Path path, int scanIndex) {
        this(path);
        this.scanIndex = scanIndex;
    }

    public E57File(Request request) {
        this(request.getInput(), request.getIndex());
    }

    @Override
    public String toString() {
        return new StringBuilder("E57File [")
                .append(path != null ? "path=" + path + ", " : "")
                .append("scanIndex=").append(scanIndex).append("]")
                .toString();
    }
    
}
