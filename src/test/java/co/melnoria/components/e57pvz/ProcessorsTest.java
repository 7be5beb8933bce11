/*
 * Drives Compressor's processor list in this JVM. It skips the first processor, the licence one,
 * and always runs every post-processor to build a Response, so the search, queueing, conversion
 * and error summary are tested without a licence service. Requests are command-line requests that
 * point at sample .e57 resources, copied into a temporary folder when a folder is needed, with
 * output going to out inside that folder. A ListAppender on the root logger captures log events
 * during each test so their messages can be asserted. The nested Pvz reader decodes written .pvz
 * files and extracts single cells to compare with known sample points.
 */
package co.melnoria.components.e57pvz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.melnoria.components.e57pvz.data.E57File;
import co.melnoria.components.e57pvz.io.CmdLineRequest;
import co.melnoria.components.e57pvz.io.Request;
import co.melnoria.components.e57pvz.io.Response;
import co.melnoria.components.e57pvz.processor.LicenseProcessor;
import co.melnoria.components.e57pvz.processor.PostProcessor;
import co.melnoria.e57.Precision;
import co.melnoria.e57.Scale;
import co.melnoria.e57.ScanType;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The program's processors from ScanHunterProcessor on, as Compressor lists them, behind the
 * licence, on command-line requests.
 */
class ProcessorsTest {

    @TempDir
    Path dir;

    /**
     * Collects every event that reaches the root logger while it is attached.
     */
    private final ListAppender<ILoggingEvent> log = new ListAppender<>();
    private final Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);

    /**
     * Resolves a bundled sample from /samples on the class path. A missing resource gives a null
     * URL, and toURI then throws a NullPointerException.
     */
    static Path sample(String name) {
        try {
            return Paths.get(ProcessorsTest.class.getResource("/samples/" + name + ".e57").toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Started and attached before each test and detached afterwards, so the root logger does not
     * keep collecting into earlier tests' lists.
     */
    @BeforeEach
    void captureLog() {
        log.start();
        root.addAppender(log);
    }

    @AfterEach
    void releaseLog() {
        root.detachAppender(log);
    }

    /**
     * Renders each event as level then message, one per line, for example "WARN Not a valid E57
     * file: ...".
     */
    private String logText() {
        return log.list.stream().map(e -> e.getLevel() + " " + e.getFormattedMessage()).collect(Collectors.joining("\n"));
    }

    /**
     * Only input and output are set, so every other setting keeps its default.
     */
    private Request request(Path input) {
        Request request = new CmdLineRequest();
        request.setInput(input);
        request.setOutput(dir.resolve("out"));
        return request;
    }

    /**
     * Runs the processors after the licence, up to the given one, and the post-processors.
     */
    private Response run(CompressorContext context, int until) {
        Compressor compressor = new Compressor();
        // Index 0 must be the licence processor, because the loop starts at 1 to skip it.
        assertInstanceOf(LicenseProcessor.class, compressor.processors.get(0));
        Throwable error = null;
        try {
            // until is exclusive, so run(context, 4) runs processors 1 to 3.
            for (int i = 1; i < until; i++) {
                compressor.processors.get(i).process(context);
            }
        } catch (Throwable e) {
            // Any throwable, including errors, stops the chain and is handed to the
            // post-processors instead of propagating, so the Response reports it.
            error = e;
        }
        Response response = new Response();
        // Post-processors run even after a failure, and they fill in the response.
        for (PostProcessor p : compressor.postProcessors) {
            p.process(context, response, error);
        }
        return response;
    }

    private Response convert(Request request) throws IOException {
        // The output path is prepared before the chain runs.
        request.ensureOutputPath();
        // An until of 6 runs processors 1 to 5, the chain these tests use for a full conversion.
        return run(new CompressorContext(request), 6);
    }

    /**
     * Copies each named sample into dir/in as name.e57. With no names the folder is empty.
     */
    private Path folder(String... samples) throws IOException {
        Path folder = Files.createDirectories(dir.resolve("in"));
        for (String sample : samples) {
            Files.copy(sample(sample), folder.resolve(sample + ".e57"));
        }
        return folder;
    }

    @Test
    void aFolderQueuesItsGoodScansAndReportsTheInvalidFiles() throws IOException {
        // Of the five files only two-scans holds good scans. The other four are each rejected with
        // their own warning.
        CompressorContext context = new CompressorContext(request(folder("two-scans", "not-e57", "zero", "no-index", "partial")));
        // Running up to 4 executes processors 1 to 3, which is far enough to search and queue the
        // scans.
        assertEquals(0, run(context, 4).getCode());
        assertEquals(2, context.getE57Files().size());
        String text = logText();
        assertTrue(text.contains("INFO 2 scans found"), text);
        assertTrue(text.contains("Scan 0 of " + dir.resolve("in/two-scans.e57")), text);
        assertTrue(text.contains("Scan 1 of " + dir.resolve("in/two-scans.e57")), text);
        assertTrue(text.contains("WARN Not a valid E57 file: " + dir.resolve("in/not-e57.e57")), text);
        assertTrue(text.contains("WARN E57 file without scans: " + dir.resolve("in/zero.e57")), text);
        assertTrue(text.contains("WARN Scan 0 <Scan 1>: no row or column index"), text);
        assertTrue(text.contains("WARN Scan 0 <Scan 1>: fewer points than its rows and columns"), text);
    }

    @Test
    void aScanWithoutCoordinatesOrPixelsIsInvalid() throws IOException {
        CompressorContext context = new CompressorContext(request(folder("no-coords", "no-pixel")));
        // searchForE57Files is called directly, so the scan count can be checked before the
        // processors run.
        context.searchForE57Files();
        // Both scans are rejected, so no scans are counted.
        assertEquals(0, context.searchResult().getScanCount());
        run(context, 3);
        assertTrue(logText().contains("WARN Scan 0 <Scan 1>: no coordinates"), logText());
        assertTrue(logText().contains("WARN Scan 0 <Scan 1>: neither colour nor intensity"), logText());
    }

    @Test
    void anEmptyFolderEndsInNoScansFound() throws IOException {
        // An empty folder ends with code 12 and the message No scans found.
        Response response = run(new CompressorContext(request(folder())), 4);
        assertEquals(12, response.getCode());
        assertEquals("No scans found", response.getMessage());
    }

    @Test
    void aFileIsSearchedAloneAndAnIndexQueuesOneScanWithoutASearch() {
        // A file path searches only that file, and both of its scans are queued.
        CompressorContext context = new CompressorContext(request(sample("two-scans")));
        run(context, 4);
        assertEquals(2, context.getE57Files().size());

        Request request = request(sample("two-scans"));
        // With an index set, one scan is queued by that index and no search result is made.
        request.setIndex(1);
        context = new CompressorContext(request);
        run(context, 4);
        assertFalse(context.hasSearchResult());
        E57File e57 = context.getE57Files().get(0);
        assertEquals(1, context.getE57Files().size());
        assertEquals(1, e57.getScanIndex());
    }

    /**
     * The cells of a .pvz file, read back as its format comment says.
     */
    private static final class Pvz {
        /**
         * The header fields in order: one byte each for type, scale, precision and orientation,
         * then columns and rows as ints, then the acquisition time as a long.
         */
        int scanType, scale, precision, orientation, columns, rows;
        long acquisition;
        DataInputStream[] rowData;

        Pvz(Path path) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(path)));
            assertEquals("PVZ1", new String(in.readNBytes(4)));
            scanType = in.readByte();
            scale = in.readByte();
            precision = in.readByte();
            orientation = in.readByte();
            columns = in.readInt();
            rows = in.readInt();
            acquisition = in.readLong();
            // Skips nine doubles and two ints that these tests do not check.
            in.skipBytes(8 * 9 + 4 * 2);
            rowData = new DataInputStream[rows];
            // Each row is stored as an int length followed by that many gzip-compressed bytes.
            for (int row = 0; row < rows; row++) {
                rowData[row] = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(in.readNBytes(in.readInt()))));
            }
        }

        /**
         * The cell's values and colour, or null when empty.
         */
        double[] cell(int row, int column) throws IOException {
            // Scan type 0 holds three coordinates per cell, and any other type holds one value.
            int values = scanType == 0 ? 3 : 1;
            // readAllBytes consumes the row stream, so each row can be read only once per Pvz.
            // Reading a second cell of the same row needs a new Pvz.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rowData[row].readAllBytes()));
            double[] cell = null;
            // Cells vary in length, so the loop walks cells 0 up to column in order. A flag byte
            // of 1 means the cell is held, and the values and three unsigned colour bytes follow
            // it.
            for (int c = 0; c <= column; c++) {
                boolean held = in.readByte() == 1;
                cell = held ? new double[values + 3] : null;
                for (int v = 0; held && v < values + 3; v++) {
                    // Values are 2-byte halves when precision is 0, otherwise 4-byte floats. For
                    // example, type 0 at precision 0 reads three shorts and three bytes, 9 bytes
                    // after the flag.
                    cell[v] = v >= values ? in.readUnsignedByte() : precision == 0 ? half(in.readShort()) : in.readFloat();
                }
            }
            return cell;
        }

        /**
         * Decodes IEEE 754 half precision: 5 exponent bits, 10 mantissa bits, and the sign from
         * the short's sign, with exponent 0 giving subnormals. For example, 0x3C00 has exponent 15
         * and mantissa 0, which gives 1.0.
         */
        static double half(short bits) {
            int exponent = bits >> 10 & 0x1f;
            double value = exponent == 0 ? (bits & 0x3ff) * Math.pow(2, -24) : (1 + (bits & 0x3ff) / 1024.0) * Math.pow(2, exponent - 15);
            return bits < 0 ? -value : value;
        }
    }

    /**
     * The last three entries are colour and must match exactly. The earlier ones may differ by the
     * tolerance.
     */
    private static void assertCell(double[] expected, double[] cell, double tolerance) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], cell[i], i < expected.length - 3 ? tolerance : 0, "value " + i);
        }
    }

    /**
     * Counts files starting with imageio in the temp folder, to check that conversion leaves none
     * behind.
     */
    private static long imageCaches() throws IOException {
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
            return files.filter(file -> file.getFileName().toString().startsWith("imageio")).count();
        }
    }

    @Test
    void eachScanGivesAPvzAndAJpegOfItsPoints() throws IOException {
        Request request = request(folder("two-scans"));
        request.setImageCompressionQuality(100);
        // Counted before conversion, so the count afterwards can be compared with it.
        long caches = imageCaches();
        assertEquals(0, convert(request).getCode());
        // the panoramas' image caches are released once written
        assertEquals(caches, imageCaches());
        Pvz pvz = new Pvz(dir.resolve("out/Scan 2.pvz"));
        // Scan 2 of the sample is 48 columns by 24 rows.
        assertEquals(48, pvz.columns);
        assertEquals(24, pvz.rows);
        assertEquals(1, pvz.orientation);
        // 2024-05-17T09:40:00Z: scan 2 starts 600 s after scan 1
        assertEquals(1715938800000L, pvz.acquisition);
        // record 100: row 2, column 4, in centimetres as halves, and its colour
        assertCell(new double[]{107, 61.8, 145, 143, 121, 255}, pvz.cell(2, 4), 0.1);
        // an invalid point
        assertEquals(null, new Pvz(dir.resolve("out/Scan 2.pvz")).cell(2, 32));
        assertTrue(Files.isRegularFile(dir.resolve("out/Scan 1.pvz")));

        BufferedImage image = ImageIO.read(dir.resolve("out/Scan 2.jpg").toFile());
        assertEquals(48, image.getWidth());
        assertEquals(24, image.getHeight());
        // Pixel (4, 2) is row 2, column 4, the same point as the cell. It must have blue above 200
        // and red below 180.
        int rgb = image.getRGB(4, 2);
        assertTrue((rgb & 0xff) > 200 && (rgb >> 16 & 0xff) < 180, Integer.toHexString(rgb));
    }

    @Test
    void advancedOptionsChooseRangesMillimetresAndSingles() throws IOException {
        Request request = request(sample("single"));
        // Spherical range in millimetres with singles gives type 1 and scale 1, and cells decode
        // as 4-byte floats.
        request.setScanType(ScanType.SPHERICAL_RANGE);
        request.setScale(Scale.MILLIMETER);
        request.setPrecision(Precision.SINGLE);
        request.setImageTypePriority(Request.ImageTypePriority.BLACK_WHITE);
        assertEquals(0, convert(request).getCode());
        Pvz pvz = new Pvz(dir.resolve("out/Scan 1.pvz"));
        assertEquals(1, pvz.scanType);
        assertEquals(1, pvz.scale);
        // The expected range is the length of the point's Cartesian vector in metres, multiplied
        // by 1000 for millimetres.
        double range = Math.sqrt(1.1069285869598389 * 1.1069285869598389 + 0.6390855312347412 * 0.6390855312347412 + 1.5 * 1.5);
        // no intensity in this scan: its colour is kept
        assertCell(new double[]{range * 1000, 131, 133, 255}, pvz.cell(2, 4), 0.001);
        assertTrue(logText().contains("No intensity in this scan"), logText());
    }

    @Test
    void intensityScansGiveGreyPanoramas() throws IOException {
        assertEquals(0, convert(request(sample("spherical"))).getCode());
        int rgb = ImageIO.read(dir.resolve("out/Scan 1.jpg").toFile()).getRGB(4, 2);
        // Grey means red and blue differ by less than 8, with blue above 150.
        assertTrue(Math.abs((rgb >> 16 & 0xff) - (rgb & 0xff)) < 8 && (rgb & 0xff) > 150, Integer.toHexString(rgb));
        // An intensity scan gives three equal colour bytes, here 197.
        assertCell(new double[]{110.7, 63.9, 150, 197, 197, 197}, new Pvz(dir.resolve("out/Scan 1.pvz")).cell(2, 4), 0.1);
    }

    @Test
    void overlapAndReverseOverridesMoveTheCells() throws IOException {
        Request request = request(sample("single"));
        request.setEdgeOverlap(5);
        request.setReverseX(true);
        request.setReverseY(true);
        assertEquals(0, convert(request).getCode());
        Pvz pvz = new Pvz(dir.resolve("out/Scan 1.pvz"));
        // columns 42..47 fold onto 0..5
        assertEquals(42, pvz.columns);
        // row 2, column 4 reversed: row 23 - 2, column 41 - 4
        assertCell(new double[]{110.7, 63.9, 150, 131, 133, 255}, pvz.cell(21, 37), 0.1);
    }

    @Test
    void aFailedScanIsSummedUpAndTheOthersAreWritten() throws IOException {
        Request request = request(folder("two-scans"));
        // A folder in place of Scan 1.pvz makes that one write fail, while Scan 2 is still
        // written.
        Files.createDirectories(dir.resolve("out/Scan 1.pvz"));
        Response response = convert(request);
        assertEquals(12, response.getCode());
        assertEquals("1 scans failed", response.getMessage());
        // The error holds one line per failed scan, starting with the file name and sN for the
        // scan index.
        assertEquals(1, response.getError().split("\n").length);
        assertTrue(response.getError().startsWith("two-scans.e57 s0: "), response.getError());
        assertTrue(Files.isRegularFile(dir.resolve("out/Scan 2.pvz")));

        request = request(sample("single"));
        // An index past the file's scans fails with the same summary form.
        request.setIndex(5);
        response = convert(request);
        assertEquals(12, response.getCode());
        assertTrue(response.getError().startsWith("single.e57 s5: "), response.getError());
    }

    @Test
    void verboseLogsTheRunInformationAndTheScanMetadata() throws IOException {
        Request request = request(sample("single"));
        request.setVerbose(true);
        convert(request);
        String text = logText();
        // With no quality set, the verbose log shows the default JPEG quality of 50.
        assertTrue(text.contains("JPEG quality: 50"), text);
        assertTrue(text.contains("Columns 0 to 47, rows 0 to 23"), text);
        assertTrue(text.contains("Image 48 x 24"), text);
    }
}
