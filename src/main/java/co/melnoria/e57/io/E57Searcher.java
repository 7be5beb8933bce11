/*
 * Sorts the scans of E57 files into convertible and invalid ones, filling a SearchResult that
 * keeps both lists. search lists a folder's files and hands each to searchInFile, so one result
 * gathers every file's scans in file order. searchInFile reads the root header, then each scan
 * header, and runs check on each header. Any E57Exception from the reader is recorded as an
 * invalid scan rather than thrown, so one bad file or scan never stops the others.
 */
package co.melnoria.e57.io;

import co.melnoria.e57.exception.E57Exception;
import co.melnoria.e57.reader.E57Reader;
import co.melnoria.e57.structs.Data3DSet;
import co.melnoria.e57.structs.PointFields;
import co.melnoria.e57.structs.RootHeader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds the scans of E57 files through the reader's headers, and tells the ones that can be
 * converted from the invalid ones.
 */
public class E57Searcher {

    private final E57Reader reader;

    public E57Searcher(E57Reader reader) {
        this.reader = reader;
    }

    /**
     * Searches each .e57 file (any letter case) directly in the folder, in name order.
     */
    public SearchResult search(Path folder) {
        SearchResult result = new SearchResult();
        List<Path> files;
        // Files.list is not recursive, so E57 files in subfolders are skipped. The
        // try-with-resources closes the directory stream.
        try (Stream<Path> entries = Files.list(folder)) {
            // Sorting by Path order keeps the result's scan order the same from run to run.
            files = entries
                .filter(file -> file.getFileName().toString().toLowerCase().endsWith(".e57") && Files.isRegularFile(file))
                .sorted()
                .collect(Collectors.toList());
        } catch (IOException e) {
            // A failed listing ends the whole search, and no partial result is returned.
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            searchInFile(result, file);
        }
        return result;
    }

    /**
     * Appends to the result handed in, so calls for several files can share one result.
     */
    public void searchInFile(SearchResult result, Path file) {
        RootHeader root;
        try {
            root = reader.readRoot(file);
        } catch (E57Exception e) {
            // A whole-file failure is recorded at index 0 with no header, and no scan of the file
            // is tried.
            result.addInvalidScan(new InvalidScan(file, 0, ScanInvalidState.ROOT_EXCEPTION, null, e));
            return;
        }
        if (root.getData3DSize() == 0) {
            result.addInvalidScan(new InvalidScan(file, 0, ScanInvalidState.ROOT_ZERO_DATA_3D_SIZE, null, null));
            return;
        }
        // Each scan header is read on its own. A failure there skips only that index, through the
        // continue.
        for (int index = 0; index < root.getData3DSize(); index++) {
            Data3DSet header;
            try {
                header = reader.readData3D(file, index);
            } catch (E57Exception e) {
                result.addInvalidScan(new InvalidScan(file, index, ScanInvalidState.HEADER_EXCEPTION, null, e));
                continue;
            }
            ScanInvalidState state = check(header);
            if (state == null) {
                result.addScan(new E57ScanEntry(file, index));
            } else {
                result.addInvalidScan(new InvalidScan(file, index, state, header, null));
            }
        }
    }

    /**
     * Why the scan can't be converted, or null when it can.
     */
    private static ScanInvalidState check(Data3DSet header) {
        PointFields fields = header.getPointFields();
        // Checks run in this order and the first failing one gives the state. A scan lacking both
        // indexes and coordinates is reported as MISSING_INDEXES.
        if (!fields.hasRowIndexField() || !fields.hasColumnIndexField()) {
            return ScanInvalidState.MISSING_INDEXES;
        }
        if (!fields.hasCartesianFields() && !fields.hasSphericalFields()) {
            return ScanInvalidState.MISSING_COORDS;
        }
        if (!fields.hasColorFields() && !fields.hasIntensityFields()) {
            return ScanInvalidState.MISSING_PIXEL_STYLE;
        }
        // Bounds are inclusive: rows 0 to 1023 give 1024, and columns 0 to 2047 give 2048. Long
        // arithmetic keeps the product of 2,097,152 from overflowing.
        long rows = header.getIndexBounds().getRowMaximum() - header.getIndexBounds().getRowMinimum() + 1;
        long columns = header.getIndexBounds().getColumnMaximum() - header.getIndexBounds().getColumnMinimum() + 1;
        // Only too few points fail this check. A count at or above rows times columns passes.
        if (header.getPointCount() < rows * columns) {
            return ScanInvalidState.PARTIAL;
        }
        return null;
    }
}
