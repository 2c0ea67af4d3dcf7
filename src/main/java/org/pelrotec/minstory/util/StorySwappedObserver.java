package org.pelrotec.minstory.util;

/**
 * An observer of the story being swapped for another.
 */
@FunctionalInterface
public interface StorySwappedObserver {

    /**
     * Will be called when the story has been swapped.
     */
    void storySwapped();
}
