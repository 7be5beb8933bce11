package co.melnoria.e57.io;

/**
 * Why a scan can't be converted.
 */
public enum ScanInvalidState {
    /** the root header can't be read, e.g. not an E57 file */
    ROOT_EXCEPTION,
    /** the file holds no scans */
    ROOT_ZERO_DATA_3D_SIZE,
    /** the reader reports a scan index past the file's scans */
    INDEX_OUT_OF_BOUND,
    /** the scan header can't be read */
    HEADER_EXCEPTION,
    /** fewer points than the index bounds' rows times columns */
    PARTIAL,
    /** no row or no column index */
    MISSING_INDEXES,
    /** neither cartesian nor spherical coordinates */
    MISSING_COORDS,
    /** neither colour nor intensity */
    MISSING_PIXEL_STYLE
}
