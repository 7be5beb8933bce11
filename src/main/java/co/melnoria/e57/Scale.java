/*
 * The unit positions are stored in. PvzFileWriter multiplies metres by 100 for CENTIMETER and by
 * 1000 for MILLIMETER, and writes the ordinal.
 */
package co.melnoria.e57;

public enum Scale {
    CENTIMETER,
    MILLIMETER
}
