/*
 * Block kinds; Main uses each constant's ordinal to pick its atlas tile.
 */
package blocks;

public enum BlockKind {
	GRASS,
	DIRT,
	STONE
}
