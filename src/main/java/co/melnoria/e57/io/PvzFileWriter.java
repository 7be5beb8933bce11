package co.melnoria.e57.io;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;
import co.melnoria.e57.structs.Point;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes a scan's points as a .pvz file. Numbers are big-endian.
 * <pre>
 * header:
 *   "PVZ1"                        4 bytes
 *   scan type                     1 byte: 0 CARTESIAN, 1 SPHERICAL_RANGE
 *   scale                         1 byte: 0 CENTIMETER, 1 MILLIMETER
 *   precision                     1 byte: 0 HALF, 1 SINGLE
 *   orientation                   1 byte: 0 UPRIGHT, 1 FLIPPED (shown upside down)
 *   columns, rows                 int32 each
 *   acquisition time              int64, milliseconds since 1970-01-01T00:00:00Z
 *   translation x, y, z           float64 each, metres
 *   rotation w, x, y, z           float64 each
 *   elevation lower, upper angle  float64 each, radians
 *   elevation lower, upper row    int32 each
 * then one block a row, row 0 first:
 *   length                        int32: the bytes of the gzip data that follow
 *   gzip data of the row's cells, column 0 first; each cell:
 *     1 byte: 0 empty (nothing follows), 1 a point, followed by
 *     its position in the scale's unit: x, y, z for CARTESIAN, the range alone for
 *     SPHERICAL_RANGE; each a half (2 bytes, IEEE 754 binary16) or a single (4 bytes) float
 *     its colour: red, green, blue, 1 byte each
 * </pre>
 * Positions are the scan's own, before its pose (translation and rotation) is applied.
 */
public class PvzFileWriter {

    private final ScanFile.Header header;
    private final boolean[] held;
    private final float[][] positions;
    private final int[] colors;

    public PvzFileWriter(ScanFile scanFile) {
        this.header = scanFile.getHeader();
        int cells = header.columns * header.rows;
        this.held = new boolean[cells];
        this.positions = new float[header.scanType == ScanType.CARTESIAN ? 3 : 1][cells];
        this.colors = new int[cells];
    }

    /**
     * Keeps the point's values in its cell; a point that IndexMapper emptied is left out. Threads
     * may add points at once: each writes only its own cells.
     */
    public void addPoint(Point point) {
        if (point.isEmpty()) {
            return;
        }
        int cell = point.getRow() * header.columns + point.getColumn();
        double unit = header.scale == Scale.MILLIMETER ? 1000 : 100;
        double x = point.getCartesianX() * unit;
        double y = point.getCartesianY() * unit;
        double z = point.getCartesianZ() * unit;
        if (header.scanType == ScanType.CARTESIAN) {
            positions[0][cell] = (float) x;
            positions[1][cell] = (float) y;
            positions[2][cell] = (float) z;
        } else {
            positions[0][cell] = (float) Math.sqrt(x * x + y * y + z * z);
        }
        colors[cell] = point.getRed() << 16 | point.getGreen() << 8 | point.getBlue();
        held[cell] = true;
    }

    public void write(Path path) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out.writeBytes("PVZ1");
            out.writeByte(header.scanType.ordinal());
            out.writeByte(header.scale.ordinal());
            out.writeByte(header.precision.ordinal());
            out.writeByte(header.orientation.ordinal());
            out.writeInt(header.columns);
            out.writeInt(header.rows);
            out.writeLong(header.acquisitionMillis);
            for (double value : header.translation) {
                out.writeDouble(value);
            }
            for (double value : header.rotation) {
                out.writeDouble(value);
            }
            out.writeDouble(header.elevationAngles[0]);
            out.writeDouble(header.elevationAngles[1]);
            out.writeInt((int) header.elevationRows[0]);
            out.writeInt((int) header.elevationRows[1]);
            for (int row = 0; row < header.rows; row++) {
                ExposedByteArrayOutputStream block = new ExposedByteArrayOutputStream();
                DataOutputStream cells = new DataOutputStream(block);
                for (int cell = row * header.columns; cell < (row + 1) * header.columns; cell++) {
                    cells.writeByte(held[cell] ? 1 : 0);
                    if (held[cell]) {
                        for (float[] values : positions) {
                            if (header.precision == Precision.HALF) {
                                cells.writeShort(toHalf(values[cell]));
                            } else {
                                cells.writeFloat(values[cell]);
                            }
                        }
                        cells.writeByte(colors[cell] >> 16);
                        cells.writeByte(colors[cell] >> 8);
                        cells.writeByte(colors[cell]);
                    }
                }
                ByteArrayOutputStream gzip = AuthUtils.compressGzip(block);
                out.writeInt(gzip.size());
                gzip.writeTo(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The IEEE 754 binary16 bits of a float, rounded to the nearest (ties away from zero).
     */
    static int toHalf(float value) {
        int bits = Float.floatToIntBits(value);
        int sign = bits >>> 16 & 0x8000;
        int exponent = (bits >>> 23 & 0xff) - 127 + 15;
        int mantissa = bits & 0x7fffff;
        if (exponent >= 31) {
            // too large, infinite or not a number
            return sign | 0x7c00 | (Float.isNaN(value) ? 0x200 : 0);
        }
        if (exponent <= 0) {
            // subnormal, or too small: zero
            if (exponent < -10) {
                return sign;
            }
            mantissa |= 0x800000;
            int shift = 14 - exponent;
            return sign | ((mantissa >> shift) + (mantissa >> (shift - 1) & 1));
        }
        return (sign | exponent << 10 | mantissa >> 13) + (mantissa >> 12 & 1);
    }
}
