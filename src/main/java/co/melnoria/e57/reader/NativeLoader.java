/*
 * Loads the two native libraries in a static initialiser, which runs before any subclass such as
 * E57Reader is constructed. The directory comes from the configured path if it holds
 * jniwrap64.dll. Otherwise it is the /bin resource, unpacked to a temporary directory when the
 * classes are inside a jar. The directory joins JNIWrapper's search path only when all three DLLs
 * are present. Any failure while locating or extracting surfaces as a RuntimeException and aborts
 * class initialisation.
 */
package co.melnoria.e57.reader;

import co.melnoria.components.auth.AuthUtils;

import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.Library;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NativeLoader {
    private static Logger logger;
    protected static Library je57Library;
    private static Library xercesLibrary;

    static {
        logger = LoggerFactory.getLogger(NativeLoader.class);
        je57Library = new Library("je57xreader", (byte) 2);
        xercesLibrary = new Library("xerces-c_4_0");

        // Locate the native binaries, extracting them from the jar if needed
        Path bin = Paths.get(AuthUtils.getPropertyOrEnv("plantview.je57.bin", "."));

        // Only jniwrap64.dll is checked at this point, so a configured directory missing the other
        // two DLLs is still used.
        if (!Files.isDirectory(bin) || Files.notExists(bin.resolve("jniwrap64.dll"))) {
            try {
                // getResource returns null when there is no /bin resource, and the resulting
                // NullPointerException is wrapped like every other failure below.
                URI binUri = NativeLoader.class.getResource("/bin").toURI();
                switch (binUri.getScheme()) {
                    case "file":
                        // When classes come from a plain directory, the resource folder is used in
                        // place without copying.
                        bin = Paths.get(binUri);
                        break;

                    // Will happen if reading from .jar file
                    case "jar":
                        bin = Files.createTempDirectory("je57");

                        // For a URI like jar:file:/app/lib.jar!/bin, dropping the first four
                        // characters and the last five leaves file:/app/lib.jar, which is then
                        // opened as the jar file.
                        String path = binUri.toString();
                        // Chop "jar:" and the nested "!/bin", leaving the jar's file URI
                        path = path.substring(4, path.length() - 5);

                        JarFile jar = new JarFile(Paths.get(URI.create(path)).toFile());
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory() && entry.getName().startsWith("bin")) {
                                // Dropping four characters turns bin/je57xreader.dll into
                                // je57xreader.dll, placed directly in the temporary directory.
                                try (OutputStream os = Files.newOutputStream(bin.resolve(entry.getName().substring(4)))) {
                                    AuthUtils.copyStream(jar.getInputStream(entry), os);
                                }
                            }
                        }
                        jar.close();
                        // bin is reassigned above, so the lambda needs this effectively final
                        // copy. The hook removes the extracted files when the JVM exits.
                        Path delBin = bin;
                        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteRecursively(delBin.toFile())));

                        break;

                    default:
                        throw new RuntimeException("Invalid bin folder scheme '" + binUri.getScheme() + "'");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // If any DLL is missing, the directory is not added and the loads below fall back to
        // JNIWrapper's default search.
        if (Files.isDirectory(bin) && Files.exists(bin.resolve("jniwrap64.dll")) && Files.exists(bin.resolve("xerces-c_4_0.dll")) && Files.exists(bin.resolve("je57xreader.dll"))) {
            logger.debug("Adding '{}' directory to native search path", bin.toAbsolutePath().toString());
            DefaultLibraryLoader.getInstance().addPath(bin.toFile());
        }

        // xerces is loaded first, then the reader library.
        xercesLibrary.load();
        je57Library.load();

    }

    /**
     * Deletes children before their parent because a non-empty directory cannot be removed.
     * listFiles gives null for a plain file or on I/O error, and then only f is deleted. All
     * delete results are ignored.
     */
    private static void deleteRecursively(File f) {
        File[] files = f.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }

        f.delete();
    }
}
