/*
 * Tests settings persistence against temporary directories and the settings-menu lookups,
 * restoring the shared static settings after each test.
 */
package settings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import files.TextFileManager;

public class SettingsInfoTest {
	/**
	 * JUnit builds a new instance per test, so this captures the directory before any test
	 * redirects it.
	 */
	private final String gameDirectory = SettingsInfo.gameDirectory;

	@AfterEach
	public void restore() {
		// SettingsInfo state is static and shared with other test classes, so leftovers would leak
		// into them.
		SettingsInfo.gameDirectory = gameDirectory;
		SettingsInfo.CellShading = false;
		SettingsInfo.RENDER_DISTANCE = 6;
		SettingsInfo.isFullscreen = false;
		SettingsInfo.forcedOpenGL2 = false;
	}

	@Test
	public void savedSettingsAreLoadedBack(@TempDir Path dir) {
		SettingsInfo.gameDirectory = dir.toString();
		SettingsInfo.CellShading = true;
		SettingsInfo.RENDER_DISTANCE = 9;
		SettingsInfo.saveSettings();
		// Changed after saving so the assertions prove the values came back from the file.
		SettingsInfo.CellShading = false;
		SettingsInfo.RENDER_DISTANCE = 3;
		SettingsInfo.loadSettings();
		assertTrue(SettingsInfo.CellShading);
		assertEquals(9, SettingsInfo.RENDER_DISTANCE);
	}

	@Test
	public void noConfigFileKeepsDefaults(@TempDir Path dir) {
		SettingsInfo.gameDirectory = dir.toString();
		// A non-default value set in memory survives, showing load touches nothing without a file.
		SettingsInfo.isFullscreen = true;
		SettingsInfo.loadSettings();
		assertTrue(SettingsInfo.isFullscreen);
		assertEquals(6, SettingsInfo.RENDER_DISTANCE);
	}

	@Test
	public void settingsMenuLookups() {
		String[] texts = { "Version Text", "Debug Features", "Fullscreen", "Loading Distance", "Forced OpenGL2", "TESS", "TexturedSkyBox" };
		SettingsInfo.forcedOpenGL2 = true;
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], SettingsInfo.getSettingText(i));
		}
		// Index 3 reports "1" and is not a boolean setting; index 4 mirrors forcedOpenGL2.
		assertEquals("1", SettingsInfo.getSettingValue(3));
		assertEquals("true", SettingsInfo.getSettingValue(4));
		assertTrue(SettingsInfo.getSettingValueBoolean(4));
		assertFalse(SettingsInfo.getSettingValueBoolean(3));
		// Out-of-range indices give empty text and false instead of throwing.
		assertEquals("", SettingsInfo.getSettingText(7));
		assertEquals("", SettingsInfo.getSettingValue(-1));
		assertFalse(SettingsInfo.getSettingValueBoolean(7));
	}

	@Test
	public void versionIsReadFromInfoFile(@TempDir Path dir) {
		assertEquals("1.0", SettingsInfo.version);
		// A directory with no info.txt yields the fallback.
		assertEquals("unknown", TextFileManager.readVersionFromFile(dir + File.separator + "info.txt"));
	}
}
