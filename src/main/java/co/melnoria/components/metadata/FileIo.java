/*
 * File helpers: opening an output stream that falls back to standard output when no path is given,
 * and reading a whole file as UTF-8 text.
 */
package co.melnoria.components.metadata;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

public final class FileIo {

  public static OutputStream openOutput(String path) {
    Path p = Optional.ofNullable(path)
        .map(Paths::get).orElse(null);
    if (p == null) {
      // A caller that closes this stream closes System.out.
      return System.out;
    } else {
      try {
        return Files.newOutputStream(p);
      } catch (IOException e) {
        // Open failures are rethrown unchecked.
        throw sneakyThrow(e);
      }
    }
  }

  public static String readText(Path path) throws IOException {
    return new String(Files.readAllBytes(path), "UTF-8");
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
