/*
 * Tests E57Reader against sample .e57 files from the test classpath: headers, the error for a
 * non-E57 file, points in each coordinate encoding, colour priority, and a status for a record
 * past the scan. Each test gets one reader, which is closed after it. assertPoint opens a sample,
 * reads one record into a PointBuffer and closes again, so one test can read several samples in
 * turn.
 */
package co.melnoria.e57.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.melnoria.e57.exception.E57Exception;
import co.melnoria.e57.structs.Data3DSet;
import co.melnoria.e57.structs.PointData;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * E57Reader as the program creates it, over the native reader's stand-in; expected values are
 * those of the samples' CSVs.
 */
class E57ReaderTest {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so no reader state
     * carries between tests.
     */
    private final E57Reader reader = new E57Reader();

    /**
     * Resolves a sample's short name to its .e57 file under /samples/; a malformed URI becomes an
     * IllegalStateException.
     */
    static Path sample(String name) {
        try {
            return Paths.get(E57ReaderTest.class.getResource("/samples/" + name + ".e57").toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs even when a test fails midway, so a file left open by openFile is closed.
     */
    @AfterEach
    void close() {
        reader.close();
    }

    @Test
    void readsRootAndScanHeaders() {
        assertEquals(2, reader.readRoot(sample("two-scans")).getData3DSize());
        assertEquals(0, reader.readRoot(sample("zero")).getData3DSize());

        // Index 1 is the second scan; the bounds are maxima, so 24 rows by 48 columns, and 24 * 48
        // = 1152 points.
        Data3DSet scan = reader.readData3D(sample("two-scans"), 1);
        assertEquals("Scan 2", scan.getName());
        assertEquals(23, scan.getIndexBounds().getRowMaximum());
        assertEquals(47, scan.getIndexBounds().getColumnMaximum());
        assertEquals(1152, scan.getPointCount());
        assertTrue(scan.getPointFields().hasCartesianFields());
        assertTrue(scan.getPointFields().hasColorFields());
        assertTrue(scan.getPointFields().hasIntensityFields());

        Data3DSet spherical = reader.readData3D(sample("spherical"), 0);
        assertTrue(spherical.getPointFields().hasSphericalFields());
        assertFalse(spherical.getPointFields().hasCartesianFields());
        assertFalse(spherical.getPointFields().hasColorFields());
        assertFalse(reader.readData3D(sample("no-index"), 0).getPointFields().hasRowIndexField());
    }

    @Test
    void failsOnAFileThatIsNotE57WithTheReadersMessage() {
        E57Exception e = assertThrows(E57Exception.class, () -> reader.readRoot(sample("not-e57")));
        // The message is also the failure text, so a mismatch shows what the reader actually said.
        assertTrue(e.getMessage().startsWith("Not an E57 file"), e.getMessage());
    }

    /**
     * Scaled integers (two-scans), single floats, doubles across 185 packets and spherical
     * coordinates: record 100 and an invalid record.
     */
    @Test
    void readsPointsOfEachCoordinateEncoding() {
        // Record 100 at row 2, column 4 matches row-major order over 48 columns: 2 * 48 + 4 = 100.
        assertPoint("two-scans", 1, 100, 2, 4, 1.07, 0.618, 1.45, 0, 143, 121, 255);
        assertPoint("single", 0, 100, 2, 4, 1.1069285869598389, 0.6390855312347412, 1.5, 0, 131, 133, 255);
        assertPoint("double", 0, 100, 2, 26, -0.34658587837874166, -1.1317217106833493, 1.5, 0, 85, 58, 255);
        assertPoint("double", 0, 1109, 29, 36, 0.8535684167352414, -0.14635900365913126, -1.5, 0, 123, 100, 0);
        // intensity 1580 of 0..2047 as a grey level
        assertPoint("spherical", 0, 100, 2, 4, 1.1069285973293508, 0.6390855236417954, 1.5, 0, 197, 197, 197);
        // Invalid state 2 (no point) has zero coordinates, but the colour is still read.
        assertPoint("single", 0, 128, 2, 32, 0, 0, 0, 2, 75, 59, 255);
    }

    @Test
    void colourPriorityChoosesColourOrIntensity() {
        // With priority 1, intensity wins where the scan has it.
        reader.setImageColorPriority(1);
        // intensity 0.7718387842178345 of 0..1
        assertPoint("two-scans", 0, 100, 2, 4, 1.107, 0.639, 1.5, 0, 197, 197, 197);
        // no intensity: colour
        assertPoint("single", 0, 100, 2, 4, 1.1069285869598389, 0.6390855312347412, 1.5, 0, 131, 133, 255);
        // Priority 0 takes colour for the same record, so its grey 197 becomes 131, 133, 255.
        reader.setImageColorPriority(0);
        assertPoint("two-scans", 0, 100, 2, 4, 1.107, 0.639, 1.5, 0, 131, 133, 255);
    }

    @Test
    void aPointPastTheScanIsAStatusError() {
        reader.openFile(sample("single"), 0);
        PointBuffer buffer = new PointBuffer();
        // Record 1152 lies past the scan; getPoint reports this as a status code above 0, not as
        // an exception.
        buffer.setPointIndex(1152);
        reader.getPoint(buffer);
        assertTrue(buffer.getStatus().getCode() > 0);
    }

    private void assertPoint(String sample, int scan, long record, int row, int column, double x, double y, double z,
            int invalidState, int red, int green, int blue) {
        // Reopening per call lets one test move between samples and scans.
        reader.openFile(sample(sample), scan);
        PointBuffer buffer = new PointBuffer();
        buffer.setPointIndex(record);
        reader.getPoint(buffer);
        assertEquals(0, buffer.getStatus().getCode());
        PointData point = buffer.getPoints();
        assertEquals(row, point.getRow());
        assertEquals(column, point.getColumn());
        // One loop compares coordinates, state and colour bytes as doubles within 1e-9; the
        // message gives the sample and i, which runs 0..6 over x, y, z, state, red, green, blue.
        double[] expected = {x, y, z, invalidState, red, green, blue};
        double[] actual = {point.getCartesianX(), point.getCartesianY(), point.getCartesianZ(), point.getInvalidState(),
            point.getRed(), point.getGreen(), point.getBlue()};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], 1e-9, sample + " value " + i);
        }
        // Closing here lets the next assertPoint call open another file.
        reader.close();
    }
}
