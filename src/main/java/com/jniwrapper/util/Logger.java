/*
 * Wraps a java.util.logging logger named after the owner class's full name. Both error methods log
 * at SEVERE, and one of them also attaches the throwable.
 */
package com.jniwrapper.util;

import java.util.logging.Level;

/**
 * Logging of the library's classes, through java.util.logging.
 */
public class Logger {
    private final java.util.logging.Logger logger;

    private Logger(Class owner) {
        logger = java.util.logging.Logger.getLogger(owner.getName());
    }

    /**
     * Each call builds a new wrapper.
     */
    public static Logger getInstance(Class owner) {
        return new Logger(owner);
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }
}
