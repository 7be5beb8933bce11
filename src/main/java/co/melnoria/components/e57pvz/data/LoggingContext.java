/*
 * Logs one message at a time, named by its key, at debug, info, warn or error level through the
 * logger handed in. The varargs forms take arguments for the message, and error also accepts a
 * throwable with or without a key.
 */
package co.melnoria.components.e57pvz.data;

import org.slf4j.Logger;

/**
 * Logs a message, named by its key, through the given logger.
 */
public interface LoggingContext {

    void debug(Logger log, String key);

    void debug(Logger log, String key, Object... messageArguments);

    void info(Logger log, String key);

    void info(Logger log, String key, Object... messageArguments);

    void warn(Logger log, String key);

    void warn(Logger log, String key, Object... messageArguments);

    void error(Logger log, String key);

    void error(Logger log, String key, Object... messageArguments);

    void error(Logger log, String key, Throwable throwable);

    void error(Logger log, Throwable throwable);
}
