/*
 * Finds the application's metadata directory and metadata URL. locateMetadataDir tries a path from
 * property or environment first, accepting it only if it is an existing directory. Otherwise it
 * reads the install path from a Windows registry key, loads the launcher settings file there
 * through SettingsFile, and picks metadata/<host> under the install directory, with a default name
 * when no host is set. locateMetadataUrl prefers a configured URL and otherwise reads run/.app
 * inside that directory. Either method returns empty when nothing is found.
 */
package co.melnoria.components.metadata;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import co.melnoria.components.auth.AuthUtils;

public final class MetadataLocator {

  public static final Optional<Path> locateMetadataDir() throws IOException {
    final String PROP_META_PATH = "plantview.metadata.path";
    // check if CLI argument has been provided
    String metaPathProp = AuthUtils.getPropertyOrEnv(PROP_META_PATH, null);
    if (metaPathProp !=  null) {
      Path mdir = Paths.get(metaPathProp);
      // A configured path that is not a directory falls through to the registry lookup instead of
      // failing.
      if (Files.isDirectory(mdir)) {
        return Optional.of(mdir);
      }
    }
    // windows:
    // HKEY_CURRENT_USER\SOFTWARE\VIIN\Plantview\Settings — InstallPath
    String regKey = "SOFTWARE\\VIIN\\Plantview\\Settings";
    if (Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, regKey)) {
      try {
        String installPath;
        if ((installPath = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, regKey, "InstallPath")) != null) {
          Path installDir = Paths.get(installPath).toAbsolutePath();
          Path startFile = installDir.resolve("plantview.l4j.ini");
          if (Files.isRegularFile(startFile)) {
            SettingsFile sf = new SettingsFile(startFile);
            Optional<String> host = sf.getHost();
            Path mdir = installDir
                .resolve("metadata")
                .resolve(host.orElse("default_database"));
            if (Files.isDirectory(mdir)) {
              return Optional.of(mdir);
            }
          }
        }
      } catch (Win32Exception e) {
      }
    }
    // Registry errors are swallowed, so they end here as an empty result too.
    return Optional.empty();
  }

  public static final Optional<String> locateMetadataUrl() throws IOException {
    final String PROP_META_URL = "plantview.meta.url";
    // check if CLI argument has been provided
    String metaUrl = AuthUtils.getPropertyOrEnv(PROP_META_URL, null);
    if (metaUrl != null) {
      return Optional.of(metaUrl);
    }
    // find the metadata directory
    final String relAppPath = "run/.app";
    Optional<Path> appf = locateMetadataDir().map(d -> d.resolve(relAppPath));
    Path mpath;
    if (appf.isPresent() && Files.isRegularFile(mpath = appf.get())) {
      // The whole file text is returned, including any trailing newline.
      return Optional.of(FileIo.readText(mpath));
    }
    return Optional.empty();
  }
}
