/*
 * Defines what a story offers: scene navigation with undo, redo and restart, observer
 * registration, and read-only size, file, saved flag and metadata. As a StoryTree, its children
 * are its Scenes.
 */
package org.pelrotec.minstory.story;

import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.Optional;

import org.pelrotec.minstory.util.StoryObserver;

public interface Story extends ContainsID, StoryTree<Scene>, ToXML {
    void changeScene(String destination);
    String getStartSceneID();
    Optional<Scene> getCurrentScene();
    void addStoryObserver(StoryObserver storyObserver);
    boolean undo();
    boolean redo();
    boolean isRedoPossible();
    boolean isUndoPossible();

    boolean containsScene(String ID);
    Dimension getDimensions();
    Optional<File> getStoryFile();
    boolean isSaved();
    String getAuthorName();
    String getAuthorContact();
    String getTitle();
    String getDescription();
    Optional<URL> getURL();
    /**
     * Restarts the player's current story.
     */
    void restart();
}
