package org.pelrotec.minstory.util;

/**
 * An object whose changes to the {@link org.pelrotec.minstory.story.StoryTree} can be observed.
 *
 * @see StoryTreeObserver
 * @see StoryTreeObservableHelper
 */
public interface StoryTreeObservable {

    /**
     * Adds a new StoryTreeObserver to be notified of any changes in the {@link org.pelrotec.minstory.story.StoryTree}.
     *
     * @param observer new observer to add
     */
    void addStoryTreeObserver(StoryTreeObserver observer);

    /**
     * Removes an observer from the observer list.
     *
     * @param observer observer to remove
     * @return {@code true} if the observer was successfully removed, {@code false} otherwise.
     */
    boolean removeStoryTreeObserver(StoryTreeObserver observer);

    /**
     * Removes all StoryTreeObservers.
     */
    void removeAllStoryTreeObservers();
}
