/*
 * Names a scene, and optionally one element inside it, by their IDs; a path without an element ID
 * points at the scene itself. Paths cannot change once built.
 */
package org.pelrotec.minstory.story;

import java.util.Objects;
import java.util.Optional;

/**
 * A path to an StoryElement.
 */
public class StoryPath {
    private final String sceneID;
    private final String elementID;

    public StoryPath(String sceneID) {
        Objects.requireNonNull(sceneID, "SceneID cannot be null!");
        this.sceneID = sceneID;
        this.elementID = null;
    }

    public StoryPath(String sceneID, String elementID) {
        Objects.requireNonNull(sceneID, "SceneID cannot be null!");
        this.sceneID = sceneID;
        this.elementID = elementID;
    }

    public String getSceneID() {
        return this.sceneID;
    }

    public Optional<String> getElementID() {
        return Optional.ofNullable(this.elementID);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StoryPath)) {
            return false;
        }
        StoryPath path = (StoryPath) obj;
        // Element IDs are compared as Optionals, so two scene-only paths are equal exactly when
        // their scene IDs match.
        return this.getSceneID().equals(path.getSceneID())
                && this.getElementID().equals(path.getElementID());
    }

    @Override
    public int hashCode() {
        return this.getElementID().hashCode() + this.getElementID().hashCode();
    }

    @Override
    public String toString() {
        // For scene "s1" and element "e" this gives Path to Element "e" in Scene "s1"; with no
        // element it gives Path to Scene "s1".
        String s = "Path to " + this.getElementID().map(s1 -> "Element \"" + s1 + "\" in ").orElse("");
        return s + "Scene \"" + this.getSceneID() + "\"";
    }
}
