/*
 * Which position values a cell stores. CARTESIAN stores x, y and z, SPHERICAL_RANGE stores the
 * range alone, and the ordinal goes into the file header.
 */
package co.melnoria.e57;

public enum ScanType {
    CARTESIAN,
    SPHERICAL_RANGE
}
