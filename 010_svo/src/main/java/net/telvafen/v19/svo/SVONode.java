/*
 * Holds one node's child bitmask, first-child index and block state; bit i of the mask marks child
 * octant i, and a node with an empty mask counts as a leaf.
 */
package net.telvafen.v19.svo;

/**
 * Single node in the Sparse Voxel Octree.
 */
public final class SVONode {

    public int childMask;
    public int firstChildIndex;
    public int blockStateId;

    public SVONode() {
        this.childMask = 0;
        this.firstChildIndex = -1;
        this.blockStateId = 0;
    }

    public boolean isLeaf() {
        return childMask == 0;
    }

    public boolean hasChild(final int index) {
        // Index is taken from 0 to 31 here, since Java masks int shift counts to five bits.
        return (childMask & (1 << index)) != 0;
    }

    public void setChild(final int index) {
        childMask |= (1 << index);
    }

    public void clearChild(final int index) {
        childMask &= ~(1 << index);
    }
}
