package org.pelrotec.minstory.story;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Maps a target scene ID to the set of paths that reference it.
 */
class SceneReference{

    public SceneReference(){}

    public void addReference(String toScene, StoryPath fromScene) {
        Objects.requireNonNull(toScene,"toSceneID cannot be null!");
        Objects.requireNonNull(fromScene,"fromPath cannot be null!");

        // putIfAbsent stores the new set only when there was none. An existing set is changed in
        // place.
        Set<StoryPath> s = references.getOrDefault(toScene,new HashSet<>());
        s.add(fromScene);
        references.putIfAbsent(toScene,s);
    }

    public Iterator<StoryPath> getReferences(String toScene){
        Objects.requireNonNull(toScene,"toScene cannot be null!");

        return references.getOrDefault(toScene,Collections.emptySet()).iterator();
    }

    /**
     *
     * @param toScene scene to remove all references to.
     * @return The references that have been removed, or an empty set if there were none.
     */
    public Set<StoryPath> removeAllReferencesToScene(String toScene)
    {
        // Removing the mapping makes hasReferences false for this scene afterward.
        Set<StoryPath> oldSet = references.remove(toScene);
        return oldSet != null ? oldSet : Collections.emptySet();
    }

    /**
     *
     * @param toScene scene that the reference points towards.
     * @param fromScene path that makes the reference
     * @return True if the reference has been removed.
     */
    public boolean removeReferenceToScene(String toScene, StoryPath fromScene)
    {
        Objects.requireNonNull(toScene,"sceneID cannot be null!");
        Objects.requireNonNull(fromScene,"pathToRemove cannot be null!");

        // Removing the last path leaves an empty set behind, which hasReferences counts as none.
        return references.getOrDefault(toScene,Collections.emptySet()).remove(fromScene);
    }

    public boolean hasReferences(String sceneID){
        Objects.requireNonNull(sceneID,"sceneID cannot be null!");

        return !references.getOrDefault(sceneID, Collections.emptySet()).isEmpty();
    }

    private final Map<String, Set<StoryPath>> references = new HashMap<>();
}
