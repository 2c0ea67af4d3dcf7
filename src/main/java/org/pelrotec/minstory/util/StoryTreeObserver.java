package org.pelrotec.minstory.util;

import org.pelrotec.minstory.story.StoryPath;

/**
 * An observer of changes in a {@link org.pelrotec.minstory.story.StoryTree}.
 *
 * @see StoryTreeObservable
 * @see StoryTreeObservableHelper
 */
public interface StoryTreeObserver {

    /**
     * Will be called when a child has been added to the {@link org.pelrotec.minstory.story.StoryTree}.
     *
     * @param path path with ID to the new child
     */
    void childAdded(StoryPath path);

    /**
     * Will be called when a child has been removed from the {@link org.pelrotec.minstory.story.StoryTree}.
     *
     * @param path path to the removed child
     */
    void childRemoved(StoryPath path);

    /**
     * Will be called when a child in the {@link org.pelrotec.minstory.story.StoryTree} has been swapped.
     *
     * @param path path to the swapped child, using the old ID
     * @param newID the new ID
     */
    void childSwapped(StoryPath path, String newID);

    /**
     * Will be called when a child in the {@link org.pelrotec.minstory.story.StoryTree} has been moved to another parent.
     *
     * @param path path to the moved child
     * @param oldID old scene ID
     */
    void childMoved(StoryPath path, String oldID);

    /**
     * Will be called when a child in the {@link org.pelrotec.minstory.story.StoryTree} has been selected/deselected.
     *
     * @param previous path to the previously selected element
     * @param current path to the now selected element
     */
    void childSelected(StoryPath previous, StoryPath current);
}
