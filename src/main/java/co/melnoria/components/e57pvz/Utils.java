package co.melnoria.components.e57pvz;

import co.melnoria.components.e57pvz.i18n.Messages;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Utils {

    private final static Logger logger = LoggerFactory.getLogger(Utils.class);

    private Utils() {
    }

    /**
     * Logs the program's name and version.
     */
    public static void printVersion() {
        logger.info(Messages.getMessage("app.version", Messages.getMessage("plantview.build")));
    }

    /**
     * A string of n times the character c.
     */
    public static String buildString(int n, char c) {
        return String.valueOf(c).repeat(n);
    }

    /**
     * The whole percentage that done is of total; 100 when total is 0.
     */
    public static int percentage(long total, long done) {
        return total <= 0 ? 100 : (int) (done * 100 / total);
    }

    public static final class FileName {

        private FileName() {
        }

        /**
         * Replaces each character that a file name can't hold with an underscore.
         */
        public static String sanitize(String name) {
            return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        }
    }

    public static final class GpsTime {

        /**
         * The GPS epoch, 1980-01-06T00:00:00Z.
         */
        private static final long GPS_EPOCH_MILLIS = Instant.parse("1980-01-06T00:00:00Z").toEpochMilli();

        /**
         * GPS time runs ahead of UTC by the leap seconds since its epoch: 18 since 2017.
         */
        private static final long LEAP_SECONDS = 18;

        private GpsTime() {
        }

        /**
         * Milliseconds since the Java epoch (UTC) of a time in seconds since the GPS epoch.
         */
        public static long getMillisSinceJavaEpoch(double gpsSeconds) {
            return GPS_EPOCH_MILLIS + Math.round((gpsSeconds - LEAP_SECONDS) * 1000);
        }
    }
}
