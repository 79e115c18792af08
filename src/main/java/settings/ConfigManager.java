/*
 * Persists settings by reflection over SettingsInfo's public fields, handling only boolean and int
 * ones and storing them as their string forms. Load and save print IO and access errors instead of
 * throwing them.
 */
package settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Keeps every boolean and int setting of SettingsInfo, under its field's name, in
 * config.properties in the game directory.
 */
public class ConfigManager {

	private static File getConfigFile() {
		return new File(SettingsInfo.gameDirectory, "config.properties");
	}

	/**
	 * Sets each setting that the file holds and leaves the others as they are.
	 */
	public static void loadConfig() {
		File configFile = getConfigFile();
		// With no file nothing changes, so values already in memory stay.
		if (!configFile.exists()) {
			return;
		}
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(configFile)) {
			properties.load(in);
			// The null receiver passed below only works for static fields.
			for (Field field : SettingsInfo.class.getFields()) {
				String value = properties.getProperty(field.getName());
				if (value == null) {
					continue;
				}
				// Fields of other types, such as the String gameDirectory, are skipped; any value
				// other than "true", ignoring case, reads as false.
				if (field.getType() == boolean.class) {
					field.setBoolean(null, Boolean.parseBoolean(value));
				} else if (field.getType() == int.class) {
					field.setInt(null, Integer.parseInt(value));
				}
			}
		} catch (IOException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static void saveConfig() {
		Properties properties = new Properties();
		// Opening the stream replaces the file, so keys that match no field are lost.
		try (FileOutputStream out = new FileOutputStream(getConfigFile())) {
			for (Field field : SettingsInfo.class.getFields()) {
				if (field.getType() == boolean.class || field.getType() == int.class) {
					properties.setProperty(field.getName(), String.valueOf(field.get(null)));
				}
			}
			properties.store(out, "Settings");
		} catch (IOException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
