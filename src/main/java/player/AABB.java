/*
 * Immutable box; Block.getBoundingBox gives a block at (x, y, z) one spanning to (x+1, y+1, z+1).
 */
package player;

/**
 * An axis-aligned bounding box, given by its lower and upper corners.
 */
public class AABB {
	public final float minX, minY, minZ;
	public final float maxX, maxY, maxZ;

	public AABB(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}
}
