package org.pelrotec.minstory.story;

import java.util.List;

/**
 * Interface to a tree showing a structure of a story.
 *
 * @param <T> the type of the nodes
 */
public interface StoryTree<T extends StoryTree> {
    /**
     * Gets the node's children.
     *
     * @return a list of the node's children, and empty list if none
     */
    List<T> getChildren();

    /**
     * How many children the node has.
     *
     * @return number of children, or 0 if none
     */
    int getChildCount();

    /**
     * Checks if the node is a leaf, i.e. it doesn't have any children.
     *
     * @return {@code true} if this node is a leaf, {@code false} otherwise.
     */
    boolean isLeaf();
}
