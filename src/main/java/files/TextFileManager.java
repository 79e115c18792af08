/*
 * Reads a version string from a text file; failures are printed, never thrown.
 */
package files;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TextFileManager {

	/**
	 * Returns the first line of the file, trimmed. SettingsInfo calls this while it initialises, so
	 * a missing or unreadable file gives "unknown" instead of throwing.
	 */
	public static String readVersionFromFile(String path) {
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(path))) {
			String line = reader.readLine();
			// An empty file yields "unknown", but a blank first line returns an empty string.
			if (line != null) {
				return line.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "unknown";
	}
}
