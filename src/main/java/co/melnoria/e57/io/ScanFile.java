package co.melnoria.e57.io;

import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;
import co.melnoria.e57.structs.Elevation;
import co.melnoria.e57.structs.Quaternion;
import co.melnoria.e57.structs.Translation;

/**
 * A scan as the .pvz file holds it: its header, whose values are copied from the reader's
 * structures, and its grid of columns by rows (see PvzFileWriter).
 */
public class ScanFile {

    public enum Orientation {
        UPRIGHT,
        /** the panorama is to be shown upside down */
        FLIPPED
    }

    public static class Header {
        final ScanType scanType;
        final Scale scale;
        final Precision precision;
        Orientation orientation = Orientation.UPRIGHT;
        final int columns;
        final int rows;
        final long acquisitionMillis;
        final double[] translation;
        final double[] rotation;
        final double[] elevationAngles;
        final long[] elevationRows;

        Header(ScanType scanType, int columns, int rows, long acquisitionMillis, Translation translation,
                Quaternion rotation, Elevation elevation, Scale scale, Precision precision) {
            this.scanType = scanType;
            this.scale = scale;
            this.precision = precision;
            this.columns = columns;
            this.rows = rows;
            this.acquisitionMillis = acquisitionMillis;
            this.translation = new double[]{translation.getX(), translation.getY(), translation.getZ()};
            this.rotation = new double[]{rotation.getW(), rotation.getX(), rotation.getY(), rotation.getZ()};
            this.elevationAngles = new double[]{elevation.getLowerAngle(), elevation.getUpperAngle()};
            this.elevationRows = new long[]{elevation.getLowerRow(), elevation.getUpperRow()};
        }

        /**
         * The panorama's width: the grid's columns.
         */
        public int getImageWidth() {
            return columns;
        }

        /**
         * The panorama's height: the grid's rows.
         */
        public int getImageHeight() {
            return rows;
        }

        public Orientation getOrientation() {
            return orientation;
        }
    }

    private final Header header;

    public ScanFile(ScanType scanType, int columnCount, int rowCount, long acquisitionMillis, Translation translation,
            Quaternion rotation, Elevation elevation, Scale scale, Precision precision) {
        this.header = new Header(scanType, columnCount, rowCount, acquisitionMillis, translation, rotation, elevation,
                scale, precision);
    }

    /**
     * Turns the panorama upside down, or back.
     */
    public void flip() {
        header.orientation = header.orientation == Orientation.UPRIGHT ? Orientation.FLIPPED : Orientation.UPRIGHT;
    }

    public Header getHeader() {
        return header;
    }
}
