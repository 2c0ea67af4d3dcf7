package org.pelrotec.minstory.util;

import java.util.ArrayList;
import java.util.List;

import org.pelrotec.minstory.story.StoryPath;

/**
 * Helper to make it easier to pass along the information of any {@link StoryTreeObservable}s and {@link StoryTreeObserver}s.
 *
 * @see StoryTreeObservable
 * @see StoryTreeObserver
 */
public class StoryTreeObservableHelper implements StoryTreeObservable {
    // Observers of changes in Elements in StoryTree.
    private List<StoryTreeObserver> observers = new ArrayList<>();

    @Override
    public void removeAllStoryTreeObservers() {
        // The list is replaced rather than cleared, so a notification already streaming over the
        // old list still reaches the observers it started with.
        this.observers = new ArrayList<>();
    }

    @Override
    public boolean removeStoryTreeObserver(StoryTreeObserver observer) {
        return this.observers.remove(observer);
    }

    @Override
    public void addStoryTreeObserver(StoryTreeObserver observer) {
        // Duplicates are not rejected, so an observer added twice is notified twice; removal takes
        // out one instance at a time.
        this.observers.add(observer);
    }

    /**
     * Notifies all observers about added child.
     *
     * @param path Path to the added child
     */
    public void notifyChildAdded(StoryPath path) {
        // Observers are called in the order they were added, on the caller's thread; if one
        // throws, the rest are skipped.
        this.observers.stream().forEach(observer -> observer.childAdded(path));
    }

    /**
     * Notifies all observers about moved child.
     *
     * @param path Path to the child
     * @param oldSceneID old scene ID
     */
    public void notifyChildMoved(StoryPath path, String oldSceneID) {
        this.observers.stream().forEach(observer -> observer.childMoved(path, oldSceneID));
    }

    /**
     * Notifies all observers about removed child.
     *
     * @param path Path to the child
     */
    public void notifyChildRemoved(StoryPath path) {
        this.observers.stream().forEach(observer -> observer.childRemoved(path));
    }

    /**
     * Notifies all observers about swapped child.
     *
     * @param path Path to the child, using the old ID
     * @param newID the new ID
     */
    public void notifyChildSwapped(StoryPath path, String newID) {
        // The path still holds the old ID, so observers can find their entry before renaming it.
        this.observers.stream().forEach(observer -> observer.childSwapped(path, newID));
    }

    /**
     * Notifies all observers about a child being selected.
     *
     * @param previous path to the previously selected element
     * @param current path to the now selected element
     */
    public void childSelected(StoryPath previous, StoryPath current) {
        this.observers.stream().forEach(observer -> observer.childSelected(previous, current));
    }
}
