/*
 * Solidity of a block; Main highlights collisions only for SOLID blocks.
 */
package blocks;

public enum BlockType {
	SOLID,
	TRANSPARENT
}
