/*
 * Tests Block without a window: Jackson and Java deserialisation, its bounding box and point
 * collision, solidity, and the BlockInfo it reports.
 */
package blocks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector3f;

import com.fasterxml.jackson.databind.ObjectMapper;

import player.AABB;

public class BlockTest {

	@Test
	public void jacksonBuildsBlockFromSaveData() throws Exception {
		// Keys typet and typek feed the type and kind; the unknown key extra must be ignored, not
		// rejected.
		String json = "{\"x\":1,\"y\":-2,\"z\":3,\"typet\":\"TRANSPARENT\",\"typek\":\"STONE\",\"lightLevel\":7,\"extra\":true}";
		Block block = new ObjectMapper().readValue(json, Block.class);
		assertEquals(1, block.getX());
		assertEquals(-2, block.getY());
		assertEquals(3, block.getZ());
		assertEquals(BlockType.TRANSPARENT, block.getType());
		assertEquals(BlockKind.STONE, block.getKind());
		assertEquals(7, block.getLightLevel());
	}

	@Test
	public void blockAnswersForPlayerAndWorld() {
		Block block = new Block(-1, 0, 2, BlockType.SOLID, BlockKind.DIRT, 15);
		AABB box = block.getBoundingBox();
		assertArrayEquals(new float[] { -1, 0, 2, 0, 1, 3 },
				new float[] { box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ });
		// The box runs from -1 to 0 on x, so x = -0.5 is inside.
		assertTrue(block.isCollidingWith(new Vector3f(-0.5f, 0.5f, 2.5f)));
		// The same point lies left of a block at x 0, whose box starts at 0.
		assertFalse(new Block(0, 0, 2, BlockType.SOLID, BlockKind.DIRT, 15).isCollidingWith(new Vector3f(-0.5f, 0.5f, 2.5f)));
		// y = 1.5 is above maxY 1.
		assertFalse(block.isCollidingWith(new Vector3f(-0.5f, 1.5f, 2.5f)));
		assertTrue(block.isSolid());
		assertFalse(new Block(-1, 0, 2, BlockType.TRANSPARENT, BlockKind.DIRT, 15).isSolid());
		BlockInfo info = block.getBlockInfo();
		assertArrayEquals(new int[] { -1, 0, 2 }, new int[] { info.x, info.y, info.z });
		assertEquals(BlockKind.DIRT, info.kind);
	}

	@Test
	public void javaSerializedBlockKeepsItsType() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Round trip through Java serialisation, which needs Block to be Serializable and to
			// keep its type and kind.
			out.writeObject(new Block(1, 2, 3, BlockType.SOLID, BlockKind.GRASS, 4));
		}
		Block block = (Block) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(block.isSolid());
		assertEquals(BlockKind.GRASS, block.getKind());
	}
}
