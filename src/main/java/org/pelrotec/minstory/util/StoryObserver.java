package org.pelrotec.minstory.util;

/**
 * An observer of changes in a story.
 */
@FunctionalInterface
public interface StoryObserver {
    /**
     * Will be called when the story has been changed.
     *
     * @param change The kind of change.
     */
    void storyChange(StoryChange change);
}
