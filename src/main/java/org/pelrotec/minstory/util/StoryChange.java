package org.pelrotec.minstory.util;

/**
 * Different kinds of changes possible in a story.
 */
public enum StoryChange {
    /**
     * A story has been saved to file.
     */
    STORY_SAVED,
    /**
     * A story has been changed and must be saved.
     */
    STORY_UNSAVED,
    /**
     * The current scene has been changed.
     */
    SCENE_CHANGED,
    /**
     * The start scene has been changed.
     */
    START_SCENE_CHANGED
}
