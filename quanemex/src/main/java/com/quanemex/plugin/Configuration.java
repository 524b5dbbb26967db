/*
 * Supplies plugin settings from a .properties file, falling back to a default for each setting.
 * The Properties object is loaded lazily on the first getProperty call. If the file is missing,
 * defaults for the non-hidden settings are written to it and also kept in memory; otherwise the
 * file's contents are loaded. The package-level saveDefaultProperties deletes any existing file
 * and rewrites it with those defaults.
 */
package com.quanemex.plugin;

import com.quanemex.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class Configuration {
    private static final String TAG = "Configuration";
    private final String configFilePath;
    private Properties properties;

    public enum Prop {
        BALANCE_NAME("com.quanemex.plugin.balance_name", "QUANEMEX", true),
        HOSTNAME("com.quanemex.plugin.hostname", "localhost"),
        LEVEL("com.quanemex.plugin.level", "I", true),
        HTTP_LOG_LEVEL("com.quanemex.plugin.httplevel", "BASIC", true),
        PORT("com.quanemex.plugin.port", "10059") ;

        final String key;
        final String defaultValue;
        /**
         * Hidden settings are never written to a generated file, but getProperty still answers
         * them with their default.
         */
        final boolean hidden;

        Prop(String key, String defaultValue) {
            this(key, defaultValue, false);

        }

        Prop(String key, String defaultValue, boolean hidden) {
            this.key = key;
            this.hidden = hidden;
            this.defaultValue = defaultValue;

        }
    }

    private static final String DEFAULT_FILEPATH = "kuarioplugin.properties";

    public Configuration() {
        this(DEFAULT_FILEPATH);
    }

    public Configuration(String configFilePath) {
        // A path not ending in .properties, for example "plugin.cfg", fails at construction rather
        // than at first read.
        if (!configFilePath.endsWith(".properties")) {
            throw new IllegalArgumentException("Properties file path should end with '.properties'");
        }
        this.configFilePath = configFilePath;
    }

    public String getProperty(Prop property) {
        String propertyValue = getProperties().getProperty(property.key);
        // A key absent from the file, such as a hidden one, yields the enum's default; for
        // example, LEVEL gives "I".
        return propertyValue != null ? propertyValue : property.defaultValue;
    }


    private Properties getProperties() {
        // Only the first call touches the disk; later calls reuse the loaded object.
        if (properties == null) {
            properties = new Properties();
            readOrCreatePropertiesFile();
        }
        return properties;
    }

    private void readOrCreatePropertiesFile() {
        File propFile = new File(configFilePath);
        Log.i(TAG, "Path to config file: " + propFile.getAbsolutePath());
        if(!propFile.exists()){
            saveDefaultProperties(propFile);
        } else {
            try(FileInputStream input = new FileInputStream(propFile)){
                properties.load(input);
            } catch (IOException ex) {
                // A read failure leaves properties empty, so every lookup then falls back to its
                // default.
                ex.printStackTrace();
            }
        }
    }

    void saveDefaultProperties(){
        // Calling getProperties first guarantees that properties is non-null before the private
        // overload puts entries into it.
        getProperties();
        File file = new File(configFilePath);
        if(file.exists()){
            Log.i(TAG, "Deleting old file successful? " + file.delete());
        }
        saveDefaultProperties(file);
    }

    private void saveDefaultProperties(File propFile){
        try(OutputStream output = new FileOutputStream(configFilePath)){
            propFile.createNewFile();
            for(Prop prop : Prop.values()){
                // hidden properties keep their defaults without being written to the file
                if(prop.defaultValue == null || prop.hidden){
                    continue;
                }
                properties.put(prop.key, prop.defaultValue);
            }

            properties.store(output, "Configuration of the QUANEMEX Gateway plugin.");
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Failed to create properties file", e);
            e.printStackTrace();
        }
    }
}
