/*
 * Each test works on a file in a fresh temporary directory, so no state carries between tests.
 */
package com.quanemex.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    @TempDir
    Path dir;

    @Test
    void aMissingFileIsCreatedWithTheNonHiddenDefaults() throws IOException {
        Path file = dir.resolve("plugin.properties");
        Configuration configuration = new Configuration(file.toString());
        // Every Prop must report its default, including those the saved file leaves out, so
        // getProperty falls back to defaultValue for absent keys.
        for (Configuration.Prop prop : Configuration.Prop.values()) {
            assertEquals(prop.defaultValue, configuration.getProperty(prop));
        }
        Properties saved = new Properties();
        try (FileInputStream input = new FileInputStream(file.toFile())) {
            saved.load(input);
        }
        // Only hostname and port are written; a Prop added to the saved file must be added to this
        // set.
        assertEquals(new HashSet<>(Arrays.asList("com.quanemex.plugin.hostname", "com.quanemex.plugin.port")),
                saved.stringPropertyNames());
    }

    @Test
    void aValueInTheFileWinsOverTheDefault() throws IOException {
        Path file = dir.resolve("plugin.properties");
        Files.write(file, Arrays.asList("com.quanemex.plugin.port=1234", "com.quanemex.plugin.level=E"));
        Configuration configuration = new Configuration(file.toString());
        assertEquals("1234", configuration.getProperty(Configuration.Prop.PORT));
        assertEquals("E", configuration.getProperty(Configuration.Prop.LEVEL));
        // HOSTNAME is absent from the file, so localhost is its default, while PORT and LEVEL come
        // from the file.
        assertEquals("localhost", configuration.getProperty(Configuration.Prop.HOSTNAME));
    }

    @Test
    void aPathNotEndingInPropertiesIsRefused() {
        // plugin.txt does not exist, so the refusal rests on the name alone.
        assertThrows(IllegalArgumentException.class, () -> new Configuration(dir.resolve("plugin.txt").toString()));
    }
}
