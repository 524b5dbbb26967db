/*
 * Holds one static level as an index into LEVELS, where V is lowest and E highest, starting at I.
 * log is synchronized, so lines from concurrent callers reach standard output and FILE_LOGGER in
 * the same order.
 */
package com.quanemex.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each entry as one line, with a time stamp, the level letter and the tag, to standard
 * output and to quanemexplugin.log in the working directory. Entries below the set level are
 * dropped.
 */
public final class Log {

    private static final String LEVELS = "VDIWE";
    private static final FileLogger FILE_LOGGER = new FileLogger(new File("quanemexplugin.log"));
    private static int level = LEVELS.indexOf('I');

    private Log() {
    }

    /**
     * Takes one of the letters V, D, I, W and E; any other value leaves the level as it is.
     */
    public static void setLevel(String letter) {
        int index = LEVELS.indexOf(letter);
        if (index >= 0) {
            level = index;
        }
    }

    public static void i(String tag, String message) {
        log('I', tag, message);
    }

    public static void w(String tag, String message) {
        log('W', tag, message);
    }

    public static void e(String tag, String message) {
        log('E', tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        // The throwable is added by its toString, so the line carries its class and message but no
        // stack trace.
        log('E', tag, message + ": " + throwable);
    }

    private static synchronized void log(char letter, String tag, String message) {
        // With the level at I, index 2, an I, W or E entry passes and a V or D entry is dropped.
        if (LEVELS.indexOf(letter) < level) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        String line = time + " " + letter + "/" + tag + ": " + message;
        System.out.println(line);
        FILE_LOGGER.log(line);
    }
}
