/*
 * Runs Compressor in a child JVM with this test's class path and the given -D settings, feeds it
 * standard input, and captures its exit status, standard output and standard error. The tests
 * cover the help text in plain and advanced mode, the messages for bad option values, the JSON
 * request and response mode, the licence check against a local licence server, and the failure
 * when no service URL is set. Each run works in a fresh temporary directory, so relative paths
 * such as single.e57 and out resolve there.
 */
package co.melnoria.components.e57pvz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.melnoria.components.e57pvz.io.Response;
import co.melnoria.e57.reader.E57Reader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import licenseserver.LicenseServer;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as its users start it, in a child JVM, since it ends with System.exit.
 */
class CompressorTest {

    @TempDir
    Path dir;

    /**
     * These hold the results of the latest run, and each call to run overwrites them.
     */
    private int status;
    private String out;
    private String err;

    /**
     * Runs the program with the settings (name=value) and the arguments, handing it the input.
     */
    private void run(List<String> settings, String input, String... args) throws IOException, InterruptedException {
        // Uses the same java executable and class path as the test JVM, and passes on this JVM's
        // plantview.je57.bin property.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dplantview.je57.bin=" + System.getProperty("plantview.je57.bin")));
        // Settings become system properties placed before the main class name, so the JVM takes
        // them rather than the program.
        settings.forEach(setting -> command.add("-D" + setting));
        command.add(Compressor.class.getName());
        command.addAll(Arrays.asList(args));
        // Standard error goes to a file rather than a pipe, so only stdout is read here and a full
        // stderr pipe cannot stall the child.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(dir.resolve("err").toFile()).start();
        // Closing stdin after writing gives the child end of input, so a program waiting for a
        // request or a password does not wait forever.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Stdout is read to the end before waitFor, so the child never blocks on a full output
        // pipe.
        out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        status = process.waitFor();
        // The error file is read only after the process has ended, when the redirect is complete.
        err = Files.readString(dir.resolve("err"));
    }

    @Test
    void helpShowsTheOptionsAndInAdvancedModeTheAdvancedOnes() throws Exception {
        run(List.of(), "", "-h");
        assertEquals(0, status);
        assertTrue(out.startsWith("usage: java -jar e57pvz.jar"), out);
        assertTrue(out.contains("-q <0-100>"), out);
        // Advanced options stay hidden from the help unless advanced=true is set.
        assertFalse(out.contains("--ntx"), out);
        run(List.of("advanced=true"), "", "-h");
        assertTrue(out.contains("--ntx <tolerance>"), out);
        assertTrue(out.contains("-u <username>"), out);
    }

    @Test
    void aBadOptionValuePrintsItsMessageAndTheHelp() throws Exception {
        // Each case pairs with the message at the same index. The last case passes two positional
        // inputs.
        String[][] cases = {{"-q", "101"}, {"-t", "5,x"}, {"-g", "abc"}, {"a.e57", "b.e57"}};
        String[] messages = {"Invalid quality, a whole number from 0 to 100 is expected: 101", "Invalid value: 5,x",
            "Invalid north delta tolerance: abc", "Only one input file or folder may be given"};
        for (int i = 0; i < cases.length; i++) {
            run(List.of(), "", cases[i]);
            assertTrue(err.contains("ERROR " + messages[i]), err);
            // After the error line, the usage text is printed on stdout.
            assertTrue(out.startsWith("usage: "), out);
        }
        // An unknown option is reported differently: exit status 1, with the parser's message
        // first on stdout.
        run(List.of(), "", "-x");
        assertEquals(1, status);
        assertTrue(out.startsWith("Unrecognized option: -x"), out);
    }

    @Test
    void jsonModeReadsTheRequestAndWritesTheResponseAlone() throws Exception {
        // sample gives the path of a bundled .e57 resource, and the copy lands in the run's
        // working directory.
        Files.copy(ProcessorsTest.sample("single"), dir.resolve("single.e57"));
        String request = "{\"input\": \"single.e57\", \"output\": \"out\", \"imageCompressionQuality\": 80}";
        run(List.of(), request, "-stdin");
        assertEquals(0, status);
        // In -stdin mode stdout holds only the JSON response, so it must start and end as a single
        // object.
        assertTrue(out.startsWith("{\"code\":0,") && out.endsWith("}"), out);
        Response response = new ObjectMapper().readValue(out, Response.class);
        assertEquals(0, response.getCode());
        // Each scan gives a .pvz and a .jpg named after it, here Scan 1.
        assertTrue(Files.isRegularFile(dir.resolve("out/Scan 1.pvz")));
        assertTrue(Files.isRegularFile(dir.resolve("out/Scan 1.jpg")));

        // The same request now names none.e57. It is read from request.json through -stdin, and
        // the answer goes to response.json through -stdout.
        Files.writeString(dir.resolve("request.json"), request.replace("single", "none"));
        run(List.of(), "", "-stdin", "request.json", "-stdout", "response.json");
        // Status 12 comes with No scans found. Stdout stays empty because the response is written
        // to the file.
        assertEquals(12, status);
        assertEquals("", out);
        assertEquals("No scans found", new ObjectMapper().readValue(dir.resolve("response.json").toFile(), Response.class).getMessage());
    }

    @Test
    void theLicenceServiceRefusesBeforeAnyScanIsSearched() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = LicenseServer.start(0);
        try {
            String url = "plantview.meta.url=http://127.0.0.1:" + server.getAddress().getPort();
            Path auth = dir.resolve("auth");
            // A file that is not E57 is present but must never appear in the log, which shows the
            // licence is checked before any search.
            Files.copy(ProcessorsTest.sample("not-e57"), dir.resolve("not-e57.e57"));
            // Without -u and with no stored credentials, the run stops at the licence step with
            // status 12.
            run(List.of(url, "plantview.meta.auth=" + auth), "", ".");
            assertEquals(12, status);
            assertTrue(err.contains("ERROR No credentials were provided"), err);

            // With -u, a password prompt appears and the password is read from stdin. The server
            // refuses it, yet the credentials are still stored.
            run(List.of(url, "plantview.meta.auth=" + auth, "advanced=true"), "secret\n", "-u", "bob", ".");
            assertEquals(12, status);
            assertTrue(out.startsWith("Password for bob: "), out);
            assertTrue(err.contains("ERROR Licence refused"), err);
            assertFalse(err.contains("not-e57"), err);
            // The auth file holds user:password encrypted with jasypt, using the reader's CPU id
            // as the password, so the plain password never appears in it.
            String stored = Files.readString(auth);
            assertFalse(stored.contains("secret"), stored);
            StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
            encryptor.setPassword(new E57Reader().getCpuId());
            assertEquals("bob:secret", encryptor.decrypt(stored));

            // A run without -u reuses the stored credentials and reaches the server, which refuses
            // it again.
            run(List.of(url, "plantview.meta.auth=" + auth), "", ".");
            assertTrue(err.contains("ERROR Licence refused"), err);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void withoutAServiceUrlTheServiceIsNotRunning() throws Exception {
        // A metadata path is set but no plantview.meta.url, so the run fails at the licence step
        // with status 12.
        File metadata = Files.createDirectories(dir.resolve("metadata")).toFile();
        run(List.of("plantview.metadata.path=" + metadata), "", ".");
        assertEquals(12, status);
        assertTrue(err.contains("ERROR The licence service is not running"), err);
    }
}
