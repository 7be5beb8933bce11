/*
 * Implements every LoggingContext method with one pattern: look up the localized text for a key
 * through Messages, let the subclass wrap it with logMessage, and write it to the caller's SLF4J
 * logger only when uselog() is true. Debug output additionally needs verbose(). The lookup sits
 * inside the guard, so nothing is formatted while logging is off.
 */
package co.melnoria.components.e57pvz.data;

import co.melnoria.components.auth.AuthUtils;
import co.melnoria.components.e57pvz.i18n.Messages;

import org.slf4j.Logger;

public abstract class LoggingContextAdapter implements LoggingContext {
    
    @Override
    public void debug(Logger log, String key) {
        // Both gates must pass; verbose alone is not enough when uselog is false.
        if(uselog() && verbose()) {
            log.debug(logMessage(Messages.getMessage(key)));
        }
    }

    @Override
    public void debug(Logger log, String key, Object... messageArguments) {
        if(uselog() && verbose()) {
            log.debug(logMessage(Messages.getMessage(key, messageArguments)));
        }
    }

    @Override
    public void info(Logger log, String key) {
        if(uselog()) {
            log.info(logMessage(Messages.getMessage(key)));
        }
    }

    @Override
    public void info(Logger log, String key, Object... messageArguments) {
        if(uselog()) {
            log.info(logMessage(Messages.getMessage(key, messageArguments)));
        }
    }

    @Override
    public void warn(Logger log, String key) {
        if(uselog()) {
            log.warn(logMessage(Messages.getMessage(key)));
        }
    }

    @Override
    public void warn(Logger log, String key, Object... messageArguments) {
        if(uselog()) {
            log.warn(logMessage(Messages.getMessage(key, messageArguments)));
        }
    }

    @Override
    public void error(Logger log, String key) {
        if(uselog()) {
            log.error(logMessage(Messages.getMessage(key)));
        }
    }

    @Override
    public void error(Logger log, String key, Object... messageArguments) {
        if(uselog()) {
            log.error(logMessage(Messages.getMessage(key, messageArguments)));
        }
    }

    @Override
    public void error(Logger log, String key, Throwable throwable) {
        // The throwable goes to the logger as its own argument, so its stack trace is written
        // after the message.
        if(uselog()) {
            log.error(logMessage(Messages.getMessage(key)), throwable);
        }
    }

    @Override
    public void error(Logger log, Throwable throwable) {
        // No key here: the message text comes from AuthUtils.describe for the throwable.
        if(uselog()) {
            log.error(logMessage(AuthUtils.describe(throwable)), throwable);
        }
    }

    // Supplied by subclasses.

    protected abstract boolean verbose();

    protected abstract boolean uselog();

    protected abstract String logMessage(String source);

}
