/*
 * Returns the user.dir system property, so the result follows wherever the JVM was launched.
 */
package files;

/**
 * The game directory is the working directory the game starts in. It holds info.txt, the config
 * file and the world.
 */
public class GameDirectoryManager {

	public static String getGameDirectory() {
		return System.getProperty("user.dir");
	}
}
