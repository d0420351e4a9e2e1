package com.kms.katalon.core.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the host framework's keyword logger, on java.util.logging.
 */
public class KeywordLogger {

    private final Logger logger;

    private KeywordLogger(Class<?> type) {
        logger = Logger.getLogger(type.getName());
    }

    public static KeywordLogger getInstance(Class<?> type) {
        return new KeywordLogger(type);
    }

    public void logDebug(String message) {
        // Logs at FINE, which the default java.util.logging configuration does not print.
        logger.fine(message);
    }
}
