/*
 * Collects a search's convertible and invalid scans in the order they are added. isEmpty looks
 * only at the convertible list, so a result holding only invalid scans counts as empty. Both
 * getters return copies, so callers can't change the result.
 */
package co.melnoria.e57.io;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements E57SearchResult {

    private final List<E57ScanEntry> scans = new ArrayList<>();
    private final List<InvalidScan> invalidScans = new ArrayList<>();

    public void addScan(E57ScanEntry scan) {
        scans.add(scan);
    }

    public void addInvalidScan(InvalidScan invalidScan) {
        invalidScans.add(invalidScan);
    }

    @Override
    public boolean isEmpty() {
        return scans.isEmpty();
    }

    @Override
    public int getScanCount() {
        return scans.size();
    }

    @Override
    public List<E57ScanEntry> getScans() {
        return new ArrayList<>(scans);
    }

    @Override
    public List<InvalidScan> getInvalidScans() {
        return new ArrayList<>(invalidScans);
    }
}
