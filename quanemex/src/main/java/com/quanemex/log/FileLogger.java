/*
 * Appends one line per call to a fixed file, reporting any failure on standard error instead of
 * throwing.
 */
package com.quanemex.log;

import java.io.File;
import java.io.FileOutputStream;

class FileLogger {
    private final File logFile;

    FileLogger(File logFile) {
        this.logFile = logFile;
    }

    void log(String line) {
        // Append mode keeps earlier lines, and the file is closed again after every write.
        try (FileOutputStream stream = new FileOutputStream(logFile, true)) {
            stream.write(String.format("%s%n", line).getBytes());
            stream.flush();
        } catch (Exception e) {
            System.err.println("Failed to log '" + line + "' to file: " + e.getMessage());
        }
    }

}
