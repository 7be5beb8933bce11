/*
 * Reads JVM-style option lines from a launcher settings file into properties so the configured
 * host can be queried.
 */
package co.melnoria.components.metadata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

public final class SettingsFile {

  private final Properties properties;

  /**
   * Empty when the file had no usable plantview.host line.
   */
  public final Optional<String> getHost() {
    return Optional.ofNullable(
        properties.getProperty("plantview.host")
    );
  }

  public SettingsFile(Path settingsPath) throws IOException {
    List<String> settings
        = Files.readAllLines(settingsPath, StandardCharsets.UTF_8);
    Properties p = new Properties();
    settings.stream()
        .filter(l -> l.startsWith("-D"))
        .forEach(l -> {
          // Only lines of the form -Dkey=value with exactly one '=' and a non-blank value are
          // kept; e.g. "-Da.b=x" stores a.b=x, while a value containing '=' is dropped.
          String[] f = l.split("=");
          if (f.length == 2 && f[1].trim().length() > 0) {
            p.setProperty(f[0].substring(2), f[1]);
          }
        });
    this.properties = p;
  }
}
