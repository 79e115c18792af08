/*
 * Checks Block's immediate-mode output by drawing into one shared window and reading single pixels
 * back. Each test starts from a cleared frame and a modelview that maps a unit square onto the
 * quad area.
 */
package blocks;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

import settings.SettingsInfo;

/**
 * Draws into a real 64 x 64 LWJGL window and reads the pixels back. A block's quad covers the
 * pixels 8 to 40 on both axes.
 */
public class BlockDrawingTest {

	@BeforeAll
	public static void openWindow() throws Exception {
		// On other architectures the assumption fails, so every test in the class is skipped
		// rather than failed.
		Assumptions.assumeTrue(System.getProperty("os.arch").matches("x86|i[3-6]86|amd64|x86_64"));
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
	}

	@AfterAll
	public static void closeWindow() {
		// Reset here too because cellShadingOutlinesTheFilledQuad leaves it true if rendering
		// throws.
		SettingsInfo.CellShading = false;
		Display.destroy();
	}

	@BeforeEach
	public void clear() {
		// A test may leave texturing on; without this, later quads would be sampled from its
		// texture.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Bottom-left origin, matching glReadPixels, so pixel coordinates equal drawing
		// coordinates.
		GL11.glOrtho(0, 64, 0, 64, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glTranslatef(8, 8, 0);
		GL11.glScalef(32, 32, 1);
	}

	private static int[] pixel(int x, int y) {
		ByteBuffer buffer = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		// Masking turns signed bytes into 0 to 255; alpha is dropped.
		return new int[] { buffer.get(0) & 0xff, buffer.get(1) & 0xff, buffer.get(2) & 0xff };
	}

	private static void assertPixel(int r, int g, int b, int x, int y) {
		int[] found = pixel(x, y);
		assertTrue(Math.abs(found[0] - r) <= 2 && Math.abs(found[1] - g) <= 2 && Math.abs(found[2] - b) <= 2,
				"pixel " + x + "," + y + ": " + found[0] + " " + found[1] + " " + found[2]);
	}

	private static Block block() {
		return new Block(0, 0, 0, BlockType.SOLID, BlockKind.STONE, 6);
	}

	@Test
	public void renderShadesByLightLevel() {
		block().render(6);
		// Level 0 still gives grey 51, not black.
		assertPixel(102, 102, 102, 24, 24);
		block().render(0);
		assertPixel(51, 51, 51, 24, 24);
	}

	@Test
	public void cellShadingOutlinesTheFilledQuad() {
		SettingsInfo.CellShading = true;
		block().render(15);
		SettingsInfo.CellShading = false;
		assertPixel(255, 255, 255, 24, 24);
		assertPixel(0, 0, 0, 8, 24);
		// Half a unit is 16 pixels, so this quad spans 24 to 56 and pixel 50 lies beyond the first
		// block, on cleared black.
		GL11.glTranslatef(0.5f, 0, 0);
		block().highlight(true);
		assertPixel(128, 128, 0, 50, 24);
	}

	@Test
	public void highlightLaysYellowOverTheBlock() {
		Block block = block();
		block.highlight(false);
		assertPixel(102, 102, 102, 24, 24);
		// The expected values match an even mix of yellow with the grey below: (102 + 255) / 2
		// rounds to 179 and 102 / 2 is 51; over black that mix gives 128, 128, 0.
		block.highlight(true);
		assertPixel(179, 179, 51, 24, 24);
	}

	@Test
	public void hotbarDrawsTheCachedAtlasTile() throws Exception {
		BufferedImage atlas = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = atlas.createGraphics();
		graphics.setColor(Color.BLUE);
		graphics.fillRect(0, 0, 128, 128);
		graphics.setColor(Color.RED);
		graphics.fillRect(32, 0, 32, 32);
		ImageIO.write(atlas, "png", new File("target/test-atlas.png"));

		Block first = block();
		first.textureIndex = 1;
		first.loadTexture("target/test-atlas.png", 32, 0, 32, 32);
		Block second = block();
		second.loadTexture("target/test-atlas.png", 32, 0, 32, 32);
		// The second block asks for the same file and region without setting textureIndex and
		// still gets the identical texture object.
		assertSame(first.texture, second.texture);

		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glColor3f(1, 1, 1);
		first.renderInHotbar(20, 20);
		// Red at 35 but black at 37 puts the icon's edge between them, and no blue from the rest
		// of the atlas shows.
		assertPixel(255, 0, 0, 21, 21);
		assertPixel(255, 0, 0, 35, 35);
		assertPixel(0, 0, 0, 37, 28);
		assertPixel(0, 0, 0, 28, 37);
	}

	@Test
	public void initVboSharesBuffersPerType() {
		int before = GL15.glGenBuffers();
		new Block(0, 0, 0, BlockType.TRANSPARENT, BlockKind.GRASS, 0).initVBO();
		new Block(1, 0, 0, BlockType.TRANSPARENT, BlockKind.DIRT, 0).initVBO();
		int after = GL15.glGenBuffers();
		// If names are handed out in order, the next being before + 3 means the two transparent
		// blocks together made exactly two buffers.
		assertEquals(before + 3, after);
		assertTrue(GL15.glIsBuffer(before + 1) && GL15.glIsBuffer(before + 2));
	}
}
