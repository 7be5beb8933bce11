/*
 * How wide each stored float is. PvzFileWriter writes the ordinal into the header, so the order
 * here is part of the file format.
 */
package co.melnoria.e57;

public enum Precision {
    HALF,
    SINGLE
}
