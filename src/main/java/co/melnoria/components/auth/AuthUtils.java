/*
 * Collects static helpers and a small image builder used around credential handling. Exception
 * chains are rendered as class-and-message text joined by " => ", which resolveCredentials puts
 * into its error messages. resolveCredentials picks the credential file through getPropertyOrEnv
 * or MetadataLocator. It then either encrypts fresh request credentials with the reader's CPU id
 * and stores them, or returns the stored encrypted text. An instance wraps an RGB image: construct
 * it with a size and an optional gamma, call setPixel per pixel, then saveJpeg. Checked I/O errors
 * in several helpers are rethrown unchecked through sneakyThrow.
 */
package co.melnoria.components.auth;

import co.melnoria.components.e57pvz.CompressorContext;
import co.melnoria.components.e57pvz.i18n.Messages;
import co.melnoria.components.metadata.FileIo;
import co.melnoria.components.metadata.MetadataLocator;
import co.melnoria.e57.io.ExposedByteArrayOutputStream;
import co.melnoria.e57.io.block.DataBlock;
import co.melnoria.e57.structs.Pixel;
import co.melnoria.pvz.license.exception.AuthenticationException;
import co.melnoria.pvz.license.exception.CredentialsException;
import co.melnoria.pvz.license.exception.InternalCredentialsException;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Scanner;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class AuthUtils {

  /**
   * Uses fully qualified class names, and returns null for a null throwable.
   */
  public static String describe(Throwable thr) {
    return describeChain(thr, true);
  }

  private static String describeChain(Throwable thr, boolean showClasses) {
    if (Objects.isNull(thr)) {
      return null;
    }
    final StringBuilder sb = new StringBuilder();

    sb.append(describeOne(thr, showClasses));
    Throwable nested = thr;
    // Walks getCause until it is null or a throwable names itself as its cause, appending each
    // link; e.g. an IOException wrapped in a RuntimeException gives "java.lang.RuntimeException:
    // msg1 => java.io.IOException: msg2".
    while (null != (thr = nested.getCause()) && nested != thr) {
      nested = thr;
      sb.append(" => ").append(describeOne(nested, showClasses));
    }
    return sb.toString();
  }

  private static String describeOne(Throwable thr, boolean showClass) {
    final StringBuilder sb = new StringBuilder();
    if (showClass) {
      sb.append(thr.getClass().getName());
    } else {
      sb.append(thr.getClass().getSimpleName());
    }
    // A null message leaves just the class name, with no trailing colon.
    if (thr.getMessage() != null) {
      sb.append(": ").append(thr.getMessage());
    }
    return sb.toString();
  }

  public static boolean hasCause(Throwable original, Class<? extends Throwable> causeClass) {
    return Objects.nonNull(findCause(original, causeClass));
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T findCause(Throwable original, Class<T> causeClass) {
    if (Objects.isNull(original)) {
      return null;
    }
    Throwable ex = original;
    Throwable cause;
    // The starting throwable is tested too, so a match at the top is returned as is; the loop
    // stops at the first instance or at the end of the chain.
    while (null != (cause = ex.getCause()) && !causeClass.isInstance(ex)) {
      ex = cause;
    }
    // Tested again because the loop also stops on a last cause that may not match.
    if (causeClass.isInstance(ex)) {
      return causeClass.cast(ex);
    } else {
      return null;
    }
  }

  public static String getPropertyOrEnv(String propertyName, String defaultValue) {
    // Lookup order is the system property, then environment variables with dots turned into
    // underscores in the given case, in upper case and in lower case, then the default; e.g.
    // "My.Key" tries My_Key, MY_KEY, my_key. Every environment lookup is evaluated even when the
    // property is set.
    return System.getProperty(
        propertyName,
        System.getenv()
            .getOrDefault(
                propertyName.replace(".", "_"),
                System.getenv()
                    .getOrDefault(
                        propertyName.toUpperCase().replace(".", "_"),
                        System.getenv()
                            .getOrDefault(
                                propertyName.toLowerCase().replace(".", "_"), defaultValue))));
  }

  /**
   * Created on the first prompt that has no console, and reused by later prompts.
   */
  private static Scanner stdin;

  public static String promptLine(String message, Object... args) {
    // With a console, the prompt is formatted and read by Console.readLine; otherwise it is
    // printed and a line is read from standard input, which throws NoSuchElementException once
    // input is exhausted.
    if (System.console() != null) {
      return System.console().readLine(message, args);
    } else {
      System.out.print(
          String.format(message, args)
      );
      // One Scanner is kept open: closing it would close System.in, and a new one would miss
      // what the previous one had buffered.
      if (stdin == null) {
        stdin = new Scanner(System.in);
      }
      return stdin.nextLine();
    }
  }

  public static ByteArrayOutputStream compressGzip(DataBlock block) {
    ExposedByteArrayOutputStream bo = new ExposedByteArrayOutputStream();
    // Closing the gzip stream at the end of the try writes the gzip trailer before bo is returned;
    // an IOException is rethrown unchecked.
    try (GzipCompressorOutputStream go = new GzipCompressorOutputStream(bo)) {
      // Only the first size() bytes of the buffer are written.
      go.write(block.getBuffer(), 0, block.size());
      go.flush();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
    return bo;
  }

  /**
   * Target image; pixels never passed to setPixel stay black.
   */
  private BufferedImage image;
  /**
   * Maps channel values 0..255 to gamma-corrected ones; null when no gamma was given, which makes
   * setPixel store channels unchanged.
   */
  private int[] gammaTable;

  /**
   * A null gamma leaves gammaTable null; width and height fix the coordinate range setPixel
   * accepts.
   */
  public AuthUtils(int width, int height, Double gamma) {
    this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    if (Objects.nonNull(gamma)) {
      buildGammaTable(gamma);
    }
  }

  /**
   * Packs the channels into an opaque RGB int; e.g. red 200, green 100, blue 50 gives 0xFFC86432.
   */
  public void setPixel(Pixel pixel) {
    try {
      if (Objects.isNull(gammaTable)) {
        image.setRGB(pixel.getX(), pixel.getY(),
            0xFF000000 |
                ((pixel.getRed() & 0xff) << 16) |
                ((pixel.getGreen() & 0xff) << 8) |
                (pixel.getBlue() & 0xff)
        );
      } else {
        // Channels index the table directly, so a value outside 0..255 fails here instead of being
        // masked.
        image.setRGB(pixel.getX(), pixel.getY(),
            0xFF000000 |
                ((gammaTable[pixel.getRed()] & 0xff) << 16) |
                ((gammaTable[pixel.getGreen()] & 0xff) << 8) |
                (gammaTable[pixel.getBlue()] & 0xff)
        );
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // Coordinates outside the image and out-of-range table indexes both end up here, reported
      // with the pixel's text.
      throw new RuntimeException("Pixel image index out of bounds: " + pixel.toString());
    }
  }

  public void saveJpeg(Path path, int quality) {
    // Quality is a percentage; e.g. 85 becomes a compression quality of 0.85.
    final float compression = quality / 100f;
    ImageWriter writer = null;
    try (OutputStream stream = new BufferedOutputStream(Files.newOutputStream(path));
        ImageOutputStream imageStream = ImageIO.createImageOutputStream(stream)) {
      Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");
      // Takes the first JPEG writer ImageIO reports; with none, next() throws
      // NoSuchElementException.
      writer = iter.next();
      ImageWriteParam iwp = writer.getDefaultWriteParam();
      iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      iwp.setCompressionQuality(compression);
      writer.setOutput(imageStream);
      // No stream or image metadata is passed, so the writer's defaults apply.
      writer.write(null, new IIOImage(image, null, null), iwp);
    } catch (IOException e) {
      throw new RuntimeException("Error writing image to disk", e);
    } finally {
      if (writer != null) {
        // Disposed in finally so the writer is released even when writing fails; the try closes
        // both streams.
        writer.dispose();
      }
    }
  }

  private void buildGammaTable(double gamma) {
    final double invgamma = 1.0 / gamma;
    gammaTable = new int[256];

    for (int i = 0; i < gammaTable.length; i++) {
      // Each entry is 255*(i/255)^(1/gamma), truncated; e.g. gamma 2.2 maps 128 to 186, while 0
      // and 255 stay 0 and 255.
      gammaTable[i] = (int) (255.0 * Math.pow(i / 255.0, invgamma));
    }
  }

  /**
   * Copies all bytes from the input stream to the output stream. Does not close
   * or flush either stream.
   *
   * @param from the input stream to read from
   * @param to the output stream to write to
   * @throws IOException if an I/O error occurs
   */
  public static void copyStream(InputStream from, OutputStream to) {
    // Each read's count is what gets written, so short reads are handled; the buffer size only
    // sets the chunking.
    byte[] buf = new byte[8192];
    int r;
    try {
      while ((r = from.read(buf)) != -1) {
        to.write(buf, 0, r);
      }
    } catch (IOException e) {
      // Rethrown unchecked, so callers receive the IOException although no throws clause declares
      // it.
      throw sneakyThrow(e);
    }
  }

  public static String resolveCredentials(CompressorContext com) {
    final String PROP_META_AUTH = "plantview.meta.auth";
    // An auth file path set by property or environment takes precedence over the metadata
    // directory.
    String otherAuthFile = getPropertyOrEnv(PROP_META_AUTH, null);
    Optional<Path> authFile = null;
    if (otherAuthFile == null) {
      try {
        Optional<Path> metaDir = MetadataLocator.locateMetadataDir();
        if (metaDir.isPresent()) {
          authFile = Optional.of(
              metaDir.get().resolve(".auth")
          );
        } else {
          // Without a metadata directory the credential file has no place, so this fails before
          // the request's credentials are checked.
          throw new AuthenticationException(Messages.getMessage("auth.plantview.not_running"));
        }
      } catch (IOException e) {
        throw new InternalCredentialsException(Messages.getMessage("auth.internal.credentials.exception", describe(e)), e);
      }
    } else {
      authFile = Optional.of(
          Paths.get(otherAuthFile)
      );
    }
    // if an authentication is present, encrypt and save it
    if (com.request().hasCredentials()) {
      // Encrypting also erases the credentials from the request.
      String credentials = encryptCredentials(com);
      try {
        // Overwrites any earlier file; the returned value is the same encrypted text that was
        // written.
        Files.write(authFile.get(), credentials.getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
        throw new InternalCredentialsException(Messages.getMessage("auth.internal.credentials.store_error", describe(e)), e);
      }
      return credentials;
    }
    // or get the encrypted data from the stored file
    else if (Files.isRegularFile(authFile.get())) {
      try {
        // The stored text is returned as read, still encrypted, matching what the branch above
        // returns.
        return FileIo.readText(authFile.get());
      } catch (IOException e) {
        throw new InternalCredentialsException(Messages.getMessage("auth.internal.credentials.read_error", describe(e)), e);
      }
    }
    // no credentials
    else {
      // Reached when the request has no credentials and the file is absent or not a regular file.
      throw new CredentialsException(Messages.getMessage("auth.credentials.not_provided"));
    }
  }

  private static String encryptCredentials(CompressorContext com) {
    StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
    // The reader's CPU id is the PBE password, so text encrypted here decrypts only with that same
    // id.
    encryptor.setPassword(com.getJE57Xreader().getCpuId());
    try {
      return encryptor.encrypt(
          com.request().getUsername().concat(":").concat(com.request().getPassword())
      );
    } finally {
      // Runs after username and password were read and whether or not encryption throws.
      com.request().eraseCredentials();
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site and the cast is erased, so the original
    // checked exception propagates; the return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
