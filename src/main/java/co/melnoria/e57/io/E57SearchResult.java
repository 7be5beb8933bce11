package co.melnoria.e57.io;

import java.util.List;

/**
 * The scans that a search found: those that can be converted and the invalid ones.
 */
public interface E57SearchResult {

    /**
     * True when no scan can be converted.
     */
    boolean isEmpty();

    int getScanCount();

    List<E57ScanEntry> getScans();

    List<InvalidScan> getInvalidScans();
}
