/*
 * Stand-in for the native je57xreader library (which can't be had here): the functions that
 * E57Reader calls through the JNIWrapper stand-in, as public methods. It reads E57 files for real
 * (E57Document) and fills the structures it is handed by their member order, as the native library
 * fills their memory. A failure comes back in the status: code 1 and a message.
 * The north analysis (analyze, find_north) is the native library's own algorithm, which this
 * stand-in does not have: see analyze.
 */
package je57xreader;

import com.jniwrapper.Parameter;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

public class Je57xReader {

    private static final String[] CHANNELS = {"Red", "Green", "Blue"};

    /**
     * The open scan and its decoded points, as native state: one scan at a time.
     */
    private E57Document document;
    private E57Document.Scan scan;
    private Map<String, double[]> points;

    /**
     * 0: colour first, 1: intensity first.
     */
    private int colorPriority;

    /**
     * The fields that give the open scan's red, green and blue levels, and their limits.
     */
    private String[] pixelFields;
    private double[][] pixelLimits;

    /**
     * An id of this machine: its /etc/machine-id, else its host name.
     */
    public void cpu_id(Parameter result, Parameter[] args) throws IOException {
        Path machineId = Paths.get("/etc/machine-id");
        result.write(Files.isReadable(machineId)
                ? Files.readString(machineId).trim()
                : InetAddress.getLocalHost().getHostName());
    }

    public void open(Parameter status, Parameter[] args) {
        try {
            E57Document opened = E57Document.read(path(args[0]));
            E57Document.Scan openedScan = opened.scan(((Number) args[1].read()).intValue());
            points = openedScan.readPoints();
            boolean color = hasColor(points::containsKey) && (colorPriority == 0 || !points.containsKey("intensity"));
            double[] intensityLimits = openedScan.hasIntensityLimits
                    ? new double[]{openedScan.intensityMinimum, openedScan.intensityMaximum} : new double[]{0, 1};
            pixelFields = color ? Arrays.stream(CHANNELS).map(channel -> "color" + channel).toArray(String[]::new)
                    : new String[]{"intensity", "intensity", "intensity"};
            pixelLimits = color ? colorLimits(openedScan) : new double[][]{intensityLimits, intensityLimits, intensityLimits};
            document = opened;
            scan = openedScan;
            ok(status);
        } catch (IOException e) {
            fail(status, e.getMessage());
        }
    }

    public void is_open(Parameter result, Parameter[] args) {
        result.write(points != null);
    }

    public void close(Parameter result, Parameter[] args) {
        document = null;
        scan = null;
        points = null;
    }

    public void read_root(Parameter status, Parameter[] args) {
        try {
            args[1].write(new Object[]{E57Document.read(path(args[0])).scanCount()});
            ok(status);
        } catch (IOException e) {
            fail(status, e.getMessage());
        }
    }

    /**
     * The root header of the open file.
     */
    public void get_root(Parameter status, Parameter[] args) {
        if (isClosed(status)) {
            return;
        }
        args[0].write(new Object[]{document.scanCount()});
        ok(status);
    }

    public void read_data_3D(Parameter status, Parameter[] args) {
        try {
            args[2].write(header(E57Document.read(path(args[0])).scan(((Number) args[1].read()).intValue())));
            ok(status);
        } catch (IOException e) {
            fail(status, e.getMessage());
        }
    }

    public void get_data_3D(Parameter status, Parameter[] args) {
        if (isClosed(status)) {
            return;
        }
        args[0].write(header(scan));
        ok(status);
    }

    public void set_image_color_priority(Parameter result, Parameter[] args) {
        colorPriority = ((Number) args[0].read()).intValue();
        result.write(true);
    }

    /**
     * A plain stand-in of the north analysis: north not found, no edge or middle overlap, the rows
     * of the index bounds, no reverse, not inverted, and the elevation limits of the scan, whose
     * rows run from the highest elevation down.
     */
    public void analyze(Parameter status, Parameter[] args) {
        if (isClosed(status)) {
            return;
        }
        args[1].write(new Object[]{
                false, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                scan.rowMinimum, scan.rowMaximum,
                false, false, false,
                scan.elevationMinimum, scan.elevationMaximum, scan.rowMaximum, scan.rowMinimum});
        ok(status);
    }

    /**
     * Never finds the north: see analyze.
     */
    public void find_north(Parameter status, Parameter[] args) {
        ok(status);
    }

    /**
     * Fills the point of a record: column, row, red, green, blue, x, y, z in metres and the invalid
     * state. Called by several threads at once, each with its own point. The pixel is the colour,
     * or the intensity as a grey level, as the priority chose at open; black without either.
     */
    public void get_point(Parameter status, Parameter[] args) {
        long index = ((Number) args[0].read()).longValue();
        Map<String, double[]> fields = points;
        if (fields == null || index < 0 || index >= scan.recordCount) {
            fail(status, "Point index " + index + " out of range");
            return;
        }
        int i = (int) index;
        double x = field(fields, "cartesianX", i);
        double y = field(fields, "cartesianY", i);
        double z = field(fields, "cartesianZ", i);
        if (!fields.containsKey("cartesianX") && fields.containsKey("sphericalRange")) {
            double range = field(fields, "sphericalRange", i);
            double azimuth = field(fields, "sphericalAzimuth", i);
            double elevation = field(fields, "sphericalElevation", i);
            x = range * Math.cos(elevation) * Math.cos(azimuth);
            y = range * Math.cos(elevation) * Math.sin(azimuth);
            z = range * Math.sin(elevation);
        }
        long[] rgb = new long[3];
        for (int c = 0; c < 3; c++) {
            rgb[c] = level(field(fields, pixelFields[c], i), pixelLimits[c]);
        }
        args[1].write(new Object[]{
                (long) field(fields, "columnIndex", i),
                (long) field(fields, "rowIndex", i),
                rgb[0], rgb[1], rgb[2],
                x, y, z,
                (long) field(fields, "cartesianInvalidState", i) + (long) field(fields, "sphericalInvalidState", i)});
        ok(status);
    }

    /**
     * The values of a Data3DSet, in its member order.
     */
    private static Object[] header(E57Document.Scan scan) {
        double[][] color = colorLimits(scan);
        return new Object[]{
                scan.name,
                scan.rotation[0], scan.rotation[1], scan.rotation[2], scan.rotation[3],
                scan.translation[0], scan.translation[1], scan.translation[2],
                scan.rowMinimum, scan.rowMaximum, scan.columnMinimum, scan.columnMaximum,
                scan.rangeMinimum, scan.rangeMaximum, scan.elevationMinimum, scan.elevationMaximum, scan.azimuthStart, scan.azimuthEnd,
                scan.has("cartesianX") && scan.has("cartesianY") && scan.has("cartesianZ"),
                scan.has("sphericalRange") && scan.has("sphericalAzimuth") && scan.has("sphericalElevation"),
                scan.has("rowIndex"),
                scan.has("columnIndex"),
                hasColor(scan::has),
                scan.has("intensity"),
                scan.hasColorLimits,
                scan.hasIntensityLimits,
                Math.min(color[0][0], Math.min(color[1][0], color[2][0])), Math.max(color[0][1], Math.max(color[1][1], color[2][1])),
                scan.intensityMinimum, scan.intensityMaximum,
                scan.recordCount,
                scan.acquisitionStart};
    }

    private static boolean hasColor(Predicate<String> has) {
        return Arrays.stream(CHANNELS).allMatch(channel -> has.test("color" + channel));
    }

    /**
     * The red, green and blue limits, 0 to 255 where the header has none.
     */
    private static double[][] colorLimits(E57Document.Scan scan) {
        if (!scan.hasColorLimits) {
            return new double[][]{{0, 255}, {0, 255}, {0, 255}};
        }
        return new double[][]{{scan.colorRedMinimum, scan.colorRedMaximum},
                {scan.colorGreenMinimum, scan.colorGreenMaximum}, {scan.colorBlueMinimum, scan.colorBlueMaximum}};
    }

    /**
     * The value scaled from its limits to 0..255.
     */
    private static long level(double value, double[] limits) {
        if (limits[1] <= limits[0]) {
            return 0;
        }
        return Math.max(0, Math.min(255, Math.round(255 * (value - limits[0]) / (limits[1] - limits[0]))));
    }

    private static double field(Map<String, double[]> fields, String name, int index) {
        double[] values = fields.get(name);
        return values == null ? 0 : values[index];
    }

    private static Path path(Parameter path) {
        return Paths.get((String) path.read());
    }

    private boolean isClosed(Parameter status) {
        if (scan == null) {
            fail(status, "No scan is open");
        }
        return scan == null;
    }

    private static void ok(Parameter status) {
        status.write(new Object[]{0, null});
    }

    private static void fail(Parameter status, String message) {
        status.write(new Object[]{1, message});
    }
}
