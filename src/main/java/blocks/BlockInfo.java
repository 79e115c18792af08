/*
 * Immutable value that Block.getBlockInfo returns, holding a block's integer coordinates and its
 * kind.
 */
package blocks;

/**
 * What a block hands out about itself: its position and its kind.
 */
public class BlockInfo {
	public final int x, y, z;
	public final BlockKind kind;

	public BlockInfo(int x, int y, int z, BlockKind kind) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.kind = kind;
	}
}
