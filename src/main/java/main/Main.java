/*
 * Loads settings first, since they size and title the window, then creates the GL context before
 * reading the world and building its buffers. Each frame draws the world in perspective, then
 * switches to a pixel orthographic view for the hotbar. Settings are written back when the window
 * closes.
 */
package main;

import java.io.File;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.vector.Vector3f;

import com.fasterxml.jackson.databind.ObjectMapper;

import blocks.Block;
import blocks.BlockKind;
import blocks.BlockType;
import settings.SettingsInfo;

/**
 * Opens the game window, loads the world from world.json in the game directory and draws it with
 * a hotbar of one block for each kind, until the window is closed.
 */
public class Main {
	private static final String ATLAS = "textures/atlas.png";
	/**
	 * Edge length in pixels of one atlas tile; the atlas is read as four tiles per row.
	 */
	private static final int TILE = 32;

	public static void main(String[] args) throws Exception {
		SettingsInfo.loadSettings();
		Display.setDisplayMode(SettingsInfo.isFullscreen ? Display.getDesktopDisplayMode()
				: new DisplayMode(SettingsInfo.SCREEN_WIDTH, SettingsInfo.SCREEN_HEIGHT));
		Display.setFullscreen(SettingsInfo.isFullscreen);
		Display.setTitle(SettingsInfo.versiontext ? "Blocks " + SettingsInfo.version : "Blocks");
		Display.create();

		// Block.initVBO makes GL buffers, so this must come after Display.create.
		Block[] world = new ObjectMapper().readValue(new File(SettingsInfo.gameDirectory, "world.json"), Block[].class);
		for (Block block : world) {
			block.initVBO();
		}

		BlockKind[] kinds = BlockKind.values();
		Block[] hotbar = new Block[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			int index = kinds[i].ordinal();
			hotbar[i] = new Block(0, 0, 0, BlockType.SOLID, kinds[i], 15) {
				{
					textureIndex = index;
					// Tile column is index % 4 and row is index / 4: STONE, ordinal 2, takes
					// pixels 64 to 96 of the top row.
					loadTexture(ATLAS, index % 4 * TILE, index / 4 * TILE, TILE, TILE);
				}
			};
		}

		// Equal depths pass, so the highlight still lands on its block where the depth buffer is
		// too fine for its polygon offset.
		GL11.glDepthFunc(GL11.GL_LEQUAL);
		Vector3f player = new Vector3f(0.5f, 0.5f, 0.5f);
		int width = Display.getWidth();
		int height = Display.getHeight();
		while (!Display.isCloseRequested()) {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			GLU.gluPerspective(70, (float) width / height, 0.1f, 100);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			GL11.glTranslatef(-0.5f, -1, -5);
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_DEPTH_TEST);
			for (Block block : world) {
				GL11.glPushMatrix();
				GL11.glTranslatef(block.getX(), block.getY(), block.getZ());
				block.highlight(false);
				// The player point never moves, so only a solid block whose unit box holds (0.5,
				// 0.5, 0.5), the one at the origin, is highlighted.
				if (block.isSolid() && block.isCollidingWith(player)) {
					block.highlight(true);
				}
				GL11.glPopMatrix();
			}

			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			// Top at 0 and bottom at height, so y grows downward in pixels.
			GL11.glOrtho(0, width, height, 0, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			GL11.glDisable(GL11.GL_DEPTH_TEST);
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			GL11.glColor3f(1, 1, 1);
			for (int i = 0; i < hotbar.length; i++) {
				// Slots are 24 pixels apart and centred: three kinds at width 800 start at x 364,
				// 388 and 412.
				hotbar[i].renderInHotbar(width / 2 - hotbar.length * 12 + i * 24, height - 24);
			}

			Display.update();
			Display.sync(SettingsInfo.FPS_LIMIT);
		}
		SettingsInfo.saveSettings();
		Display.destroy();
	}
}
