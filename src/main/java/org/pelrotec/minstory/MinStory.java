package org.pelrotec.minstory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.pelrotec.minstory.story.Story;
import org.pelrotec.minstory.util.StorySwappedObserver;

/**
 * Holds the currently loaded story and notifies registered observers whenever
 * a new story is set.
 */
public enum MinStory {
	/**
	 * Single enum constant, so there is exactly one shared current story across editor and player.
	 */
	CURRENTSTORY;

	/**
	 * Never null; an absent story is represented as Optional.empty().
	 */
	private Optional<Story> currentstory = Optional.empty();

	private List<StorySwappedObserver> observers = new ArrayList<>();

	public static final String AUTHOR_NAME = "Jane Doe";
	public static final String AUTHOR_CONTACT = "contact@author.example";
	public static final String AUTHOR_WEBSITE = "https://author.example";

	/**
	 * Returns the currently loaded story, or <code>Optional.empty()</code> if no
	 * story is loaded.
	 * 
	 * @return the currently loaded story
	 */
	public Optional<Story> get() {
		return this.currentstory;
	}

	/**
	 * Sets the given story as the current story and notifies all observers.
	 */
	public void set(Story story) {
		// A null story clears the current story and still notifies every observer.
		this.currentstory = Optional.ofNullable(story);
		// Observers are notified only after the new story is stored, so they can read it through
		// get().
		this.observers.stream().forEach(obs -> obs.storySwapped());
	}

	/**
	 * Adds the observer="observer" to the Observer list, so that it will be
	 * notified when a new story is set.
	 * 
	 * @param observer
	 *            The observer to be added
	 */
	public void addObserver(StorySwappedObserver observer) {
		Objects.requireNonNull(observer, "Observer cannot be null");
		this.observers.add(observer);
	}
}
