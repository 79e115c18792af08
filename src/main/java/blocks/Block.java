/*
 * Models one unit-cube block at integer coordinates with a type, a kind and a light level, built
 * by Jackson through the annotated constructor. Textures are cut from an atlas image and kept in a
 * static cache keyed by path and rectangle. GL vertex and index buffers are created once per
 * BlockType name and their ids kept in static maps, so blocks of one type share them. Drawing uses
 * one quad with brightness from the light level, plus an optional black outline pass when cell
 * shading is on. highlight either overlays translucent yellow or falls back to a normal render.
 */
package blocks;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.vector.Vector3f;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.util.BufferedImageUtil;
import org.newdawn.slick.util.ResourceLoader;

import player.AABB;

import settings.SettingsInfo;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so saved data carrying extra
 * fields still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Block implements Serializable {
	private static final long serialVersionUID = -6144932773426762943L;

	/**
	 * Shared by every block: each atlas region is decoded and uploaded once, keyed by atlas path
	 * plus the cut rectangle.
	 */
	private static Map<String, Texture> textureCache = new HashMap<>();
	/**
	 * GL buffer ids keyed by BlockType name, so every block of one type reuses the same vertex and
	 * index buffer.
	 */
	private static Map<String, Integer> sharedVboMap = new HashMap<>();
	private static Map<String, Integer> sharedIboMap = new HashMap<>();
	
	protected int x, y, z;

    private BlockType typet;
    private BlockKind typek;

	private transient int vboID;
	private transient int iboID;
	
	private static final transient int ATLAS_WIDTH  = 128; 
	private static final transient int TEXTURE_SIZE = 32;
	
	private int lightLevel;
	
	protected transient float[] textureCoords;
	protected transient Texture texture 	 = null;
	protected transient int textureIndex;
	
	/**
	 * Jackson matches each argument to the JSON key of the same name; texture, textureIndex and
	 * textureCoords are left at null or zero here.
	 */
	@JsonCreator
	public Block(@JsonProperty("x") int x, 
				 @JsonProperty("y") int y, 
				 @JsonProperty("z") int z, 
				 @JsonProperty("typet") BlockType typet, 
				 @JsonProperty("typek") BlockKind typek, 
				 @JsonProperty("lightLevel") int lightLevel) 
	{
		this.x = x;
	    this.y = y;
	    this.lightLevel = lightLevel;
	    this.z = z;
	    this.typet = typet;
	    this.typek = typek;
	}
	
	public BlockInfo getBlockInfo() {
		return new BlockInfo(x, y, z, typek);
	}
	
	/**
	 * On an upload failure the stack trace is printed and null is returned, and loadTexture stores
	 * that result as it is.
	 */
	private Texture convertToTexture(BufferedImage image) {
	    try {
	        return BufferedImageUtil.getTexture("", image);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	protected static final Vector3f[] faceNormals = {
			new Vector3f( 0,  0,  1), // Front
			new Vector3f( 0,  0, -1), // Back
			new Vector3f( 0,  1,  0), // Top
			new Vector3f( 0, -1,  0), // Bottom
			new Vector3f(-1,  0,  0), // Left
			new Vector3f( 1,  0,  0)  // Right
	};
	
	/**
	 * Cuts the atlasWidth by atlasHeight region at (atlasX, atlasY) from the image at texturePath.
	 * Set textureIndex before the first call for a key, since coordinates are computed only on a
	 * cache miss; a hit only assigns texture. Read failures surface as UncheckedIOException.
	 */
	protected void loadTexture(String texturePath, float atlasX, float atlasY, float atlasWidth, float atlasHeight) {
	    try {				
	        // Floats print with a decimal part, so path p with rectangle (0, 32, 32, 32) gives the
	        // key p_0.0_32.0_32.0_32.0.
	        String cacheKey = texturePath + "_" + atlasX + "_" + atlasY + "_" + atlasWidth + "_" + atlasHeight;
	        if (!textureCache.containsKey(cacheKey)) {
	            BufferedImage atlasImage;
	            try (InputStream atlasStream = ResourceLoader.getResourceAsStream(texturePath)) {
	                atlasImage = ImageIO.read(atlasStream);
	            }
	            // getSubimage throws RasterFormatException if the rectangle reaches past the image
	            // edge.
	            BufferedImage blockImage = atlasImage.getSubimage((int) atlasX, (int) atlasY, (int) atlasWidth, (int) atlasHeight);
	            Texture newTexture = convertToTexture(blockImage);
	            textureCache.put(cacheKey, newTexture);
	            this.texture = newTexture;
				
	            setupTextureCoords(atlasWidth, atlasHeight);
	        } else {
	            this.texture = textureCache.get(cacheKey);
	        }
	    } catch (IOException e) {
	        throw new UncheckedIOException(e);
	    }
	}
	
	/**
	 * Reads textureIndex row by row in a grid four cells wide, each cell TEXTURE_SIZE pixels, with
	 * rows counted down from v = 1. Example: index 5 in a 128 by 128 atlas gives row 1, col 1 and
	 * cell 0.25, so u runs 0.25 to 0.5 and v runs 0.5 to 0.75.
	 */
	private void setupTextureCoords(float atlasWidth, float atlasHeight) {
	    int row = textureIndex / 4;
	    int col = textureIndex % 4;
	    float startX = col * (1.0f / (atlasWidth / TEXTURE_SIZE));
	    float startY = 1.0f - (row + 1) * (1.0f / (atlasHeight / TEXTURE_SIZE));
	    float endX = startX + 1.0f / (atlasWidth / TEXTURE_SIZE);
	    float endY = startY + 1.0f / (atlasHeight / TEXTURE_SIZE);

	    // Corners follow the vertices order: bottom-left, bottom-right, top-right, top-left.
	    this.textureCoords = new float[] { startX, startY, endX, startY, endX, endY, startX, endY };
	}

	/**
	 * One unit quad in the z = 0 plane, local to the block; nothing in this class moves it to x,
	 * y, z.
	 */
	private float[] vertices = { 
			0, 0, 0,
			1, 0, 0, 
			1, 1, 0, 
			0, 1, 0 
	};
	
	private int vbo;
	
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockType getType() {
		return typet;
	}
	
	public BlockKind getKind() {
		return typek;
	}
	
	/**
	 * Returns the same value as getKind.
	 */
	public BlockKind getBlockKind() {
		return typek;
	}
	
	/**
	 * JsonIgnore keeps this derived box out of JSON. The box spans the block's cell, so a block at
	 * (2, -1, 0) gives (2, -1, 0) to (3, 0, 1).
	 */
	@JsonIgnore
	public AABB getBoundingBox() {
	    float minX = x;
	    float minY = y;
	    float minZ = z;
	    float maxX = x + 1.0f;
	    float maxY = y + 1.0f;
	    float maxZ = z + 1.0f;

	    return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
	}
	
	public boolean isCollidingWith(Vector3f playerPosition) {
	    // The position is floored to its cell, so negative coordinates fall in the right block.
	    int playerX = (int) Math.floor(playerPosition.x);
	    // Example: (-0.5, 2.3, 4.9) maps to cell (-1, 2, 4), whereas a plain int cast would give 0
	    // for x.
	    int playerY = (int) Math.floor(playerPosition.y);
	    int playerZ = (int) Math.floor(playerPosition.z);

	    if (playerX == x && playerY == y && playerZ == z) {
	        return true;
	    }

	    return false;
	}
	
	public int getLightLevel() {
		return this.lightLevel;
	}
	
	/**
	 * Needs a current GL context. The first block of each BlockType uploads the buffers and later
	 * blocks of that type find the key and skip it; typet must not be null.
	 */
	public void initVBO() {
	    String vboKey = typet.name();
	    if (!sharedVboMap.containsKey(vboKey)) {
	        FloatBuffer buffer = BufferUtils.createFloatBuffer(vertices.length);
	        buffer.put(vertices);
	        // flip puts the position back to 0 and the limit at the end of the written floats, so
	        // glBufferData uploads exactly these values.
	        buffer.flip();

	        int vboID = GL15.glGenBuffers();
	        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboID);
	        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
	        // Unbinding after the upload keeps later calls from writing to this buffer by
	        // accident.
	        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
	        sharedVboMap.put(vboKey, vboID);
	    }

	    String iboKey = typet.name();
	    if (!sharedIboMap.containsKey(iboKey)) {
	        // Four indices, one per corner of the single quad.
	        int[] indices = {0, 1, 2, 3};

	        IntBuffer indicesBuffer = BufferUtils.createIntBuffer(indices.length);
	        indicesBuffer.put(indices);
	        indicesBuffer.flip();

	        int iboID = GL15.glGenBuffers();
	        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, iboID);
	        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indicesBuffer, GL15.GL_STATIC_DRAW);
	        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
	        sharedIboMap.put(iboKey, iboID);
	    }
	}
	
	/**
	 * Only BlockType.SOLID counts as solid.
	 */
	public boolean isSolid() {
		if (this.typet == BlockType.SOLID) {
			return true;
		}else {
			return false;
		}
	}
	
	public Vector3f getPosition() {
        return new Vector3f(x, y, z);
    }

	/**
	 * Draws a 16 by 16 quad at (x, y) in the current 2D coordinates using the whole bound texture.
	 * texture is null until loadTexture has run, so call that first; push and pop keep the
	 * translation from leaking.
	 */
	public void renderInHotbar(float x, float y) {
	    GL11.glPushMatrix();
	    GL11.glTranslatef(x, y, 0);

	    texture.bind();

	    final float size = 16;

	    GL11.glBegin(GL11.GL_QUADS);

	    GL11.glTexCoord2f(0, 0);
	    GL11.glVertex2f(0, 0);

	    GL11.glTexCoord2f(1, 0);
	    GL11.glVertex2f(size, 0);

	    GL11.glTexCoord2f(1, 1);
	    GL11.glVertex2f(size, size);

	    GL11.glTexCoord2f(0, 1);
	    GL11.glVertex2f(0, size);

	    GL11.glEnd();
	    GL11.glPopMatrix();
	}
	
	/**
	 * The argument, not the stored lightLevel, sets brightness, with 0.2 as the floor: level 15
	 * gives 1.0, level 6 gives 0.4, level 0 gives 0.2.
	 */
	public void render(int lightLevel) {
	    GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);

	    final int SIZE_OF_FLOAT = 4;
	    final int VERTEX_SIZE = 3;
	    final int STRIDE = VERTEX_SIZE * SIZE_OF_FLOAT;

	    float ambientColor  = 0.2f;
	    float lightIntensity = Math.max(ambientColor, lightLevel / 15.0f);
	    GL11.glColor3f(lightIntensity, lightIntensity, lightIntensity);
	    FloatBuffer verticesBuffer = BufferUtils.createFloatBuffer(vertices.length);
	    verticesBuffer.put(vertices).flip();

	    // A stride of 12 bytes means three tightly packed floats; this client array feeds
	    // glDrawArrays in the outline pass.
	    GL11.glVertexPointer(VERTEX_SIZE, STRIDE, verticesBuffer);

	    GL11.glBegin(GL11.GL_QUADS);
	    for (int i = 0; i < vertices.length; i += VERTEX_SIZE) {
	        GL11.glVertex3f(vertices[i], vertices[i + 1], vertices[i + 2]);
	    }
	    GL11.glEnd();

	    // With cell shading the quad is drawn again as a black outline, then polygons go back to
	    // being filled for whatever is drawn next.
	    if (SettingsInfo.CellShading == true) {
	    	// CellShading is read on every call, so changing the setting takes effect on the next
	    	// draw.
	    	GL11.glColor3f(0, 0, 0);
		    GL11.glLineWidth(2.0f);
		    GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_LINE);
		    GL11.glDrawArrays(GL11.GL_QUADS, 0, vertices.length / VERTEX_SIZE);
	    	GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
	    }else {
	    	GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
	    }

	    // Turned off so later array draws do not read this short-lived buffer.
	    GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	}


	/**
	 * true blends a half-transparent yellow quad over the block; false resets the colour to white
	 * and redraws with the stored light level.
	 */
	public void highlight(boolean enable) {
	    if (enable) {
	        GL11.glEnable(GL11.GL_BLEND);
	        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

	        GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
	        // The negative offset pulls the overlay's depth toward the viewer, so it passes the
	        // depth test over a face at the same depth.
	        GL11.glPolygonOffset(-1.0f, -1.0f);

	        GL11.glColor4f(1.0f, 1.0f, 0.0f, 0.5f);

	        GL11.glBegin(GL11.GL_QUADS);
	        for (int i = 0; i < vertices.length; i += 3) {
	            GL11.glVertex3f(vertices[i], vertices[i + 1], vertices[i + 2]);
	        }
	        GL11.glEnd();

	        // Blend and offset are switched off again so later draws are opaque and unshifted.
	        GL11.glDisable(GL11.GL_BLEND);
	        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
	    } else {
	        GL11.glColor3f(1.0f, 1.0f, 1.0f);
	        render(lightLevel);
	    }
    }
}
