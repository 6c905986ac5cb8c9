package com.velvano.log;

/**
 * Hands out one Logger per class, named after the class.
 */
public class LoggerFactory {
    public static Logger getLogger(Class clazz) {
        return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
    }
}
