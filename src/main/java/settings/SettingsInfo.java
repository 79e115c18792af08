/*
 * Holds game settings as global static fields that other code reads directly; ConfigManager loads
 * and saves them. A settings list uses indices 0 to 6, and three lookups give the label, the
 * boolean value and the text value for each index. Index 3 is the integer loading distance.
 */
package settings;

import files.GameDirectoryManager;
import files.TextFileManager;

import java.io.File;

public class SettingsInfo {

	public static void loadSettings() {
		ConfigManager.loadConfig();
	}
	
	public static void saveSettings() {
		ConfigManager.saveConfig();
	}
	
	public static boolean versiontext = true;
	public static boolean debugfeatures = true;
	public static boolean isFullscreen = false;
	public static boolean forcedOpenGL2 = false;
	
	/**
	 * Block.render reads this on each draw.
	 */
	public static boolean CellShading = false;
	
	public static int LOADING_DISTANCE   = 1;
	public static int UNLOADING_DISTANCE = 2;
	public static int RENDER_DISTANCE    = 6;
	
	public static int SCREEN_HEIGHT = 600;
	public static int SCREEN_WIDTH  = 800;

	public static int CHUNK_SIZE = 32;
	public static int RENDER_SIZE = 16;
	
	public static int FPS_LIMIT = 180;
	
	public static boolean TESS = true;
	
	/**
	 * Static fields initialize in order, so gameDirectory is resolved before version reads
	 * info.txt inside it; both run once, when the class loads.
	 */
	public static String gameDirectory = GameDirectoryManager.getGameDirectory();
	public static String version = TextFileManager.readVersionFromFile(gameDirectory + File.separator + "info.txt");
	
	public static boolean TexturedSkyBox = false;
	
    /**
     * Valid indices are 0 to 6. Any other index gives an empty string here, or false in the
     * boolean lookup below, as does index 3, whose value is an int.
     */
    public static String getSettingText(int index) {
        switch (index) {
            case 0: return "Version Text";
            case 1: return "Debug Features";
            case 2: return "Fullscreen";
            case 3: return "Loading Distance";
            case 4: return "Forced OpenGL2";
            case 5: return "TESS";
            case 6: return "TexturedSkyBox";
            default: return "";
        }
    }

    public static boolean getSettingValueBoolean(int index) {
        switch (index) {
            case 0: return versiontext;
            case 1: return debugfeatures;
            case 2: return isFullscreen;
            case 3: return false;
            case 4: return forcedOpenGL2;
            case 5: return TESS;
            case 6: return TexturedSkyBox;
            default: return false;
        }
    }

    /**
     * Booleans come back as "true" or "false", and index 3 as its number, "1" by default; any
     * other index gives "".
     */
    public static String getSettingValue(int index) {
        switch (index) {
            case 0: return String.valueOf(versiontext);
            case 1: return String.valueOf(debugfeatures);
            case 2: return String.valueOf(isFullscreen);
            case 3: return String.valueOf(LOADING_DISTANCE);
            case 4: return String.valueOf(forcedOpenGL2); 
            case 5: return String.valueOf(TESS); 
            case 6: return String.valueOf(TexturedSkyBox); 
            default: return "";
        }
    }
}
