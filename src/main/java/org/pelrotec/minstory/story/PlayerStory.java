/*
 * Implements Story by forwarding every query and navigation call to one StoryData. That StoryData
 * holds the size, scene map, start scene, current scene, undo and redo history, metadata and saved
 * flag. Some calls can change the visible scene: changeScene, a successful undo or redo, and
 * restart. After each of these, every registered StoryObserver is told SCENE_CHANGED, in the order
 * the observers were added. The map-based constructor requires width, height and start, builds the
 * StoryData, and then applies optional metadata to it. Equality compares metadata and scene IDs,
 * but not scene contents.
 */
package org.pelrotec.minstory.story;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.pelrotec.minstory.util.StoryChange;
import org.pelrotec.minstory.util.StoryObserver;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PlayerStory implements Story {


    /**
     * Builds the StoryData directly from a ready size, scene map and start ID, so metadata, file
     * and saved flag stay at whatever StoryData sets by default.
     */
    public PlayerStory(Dimension size, Map<String,Scene> sceneMap, String startScene)
    {
        data = new StoryData(size,sceneMap,startScene);
    }

    public PlayerStory(Map<String,String> parameters, Map<String,Scene> sceneMap){
        // Width, height and start are all required, and a missing key throws
        // IllegalArgumentException before anything is parsed.
        if(!parameters.containsKey("width") || !parameters.containsKey("height") || !parameters.containsKey("start"))
        {
            throw new IllegalArgumentException("A story must have a height, a width, and a starting scene.");
        }

        // The zero values only satisfy definite assignment, because a parse failure throws before
        // they could be used.
        int width = 0;
        int height = 0;
        try {
            // For example, width "800" and height "600" give an 800x600 Dimension, while "800px"
            // throws NumberFormatException, which is rethrown as IllegalArgumentException;
            // negative numbers are not rejected here.
            width = Integer.parseInt(parameters.get("width"));
            height = Integer.parseInt(parameters.get("height"));
        } catch (NumberFormatException  e) {
            throw new IllegalArgumentException("A story's width and height must be " +
                    "integers.");
        }
        Dimension dim = new Dimension(width, height);

        // The StoryData must exist before the optional setters below, since each of them writes
        // into it.
        data = new StoryData(dim,sceneMap,parameters.get("start"));

        if(parameters.containsKey("authorName"))
        {
            data.setAuthorName(parameters.get("authorName"));
        }

        if(parameters.containsKey("authorContact"))
        {
            data.setAuthorContact(parameters.get("authorContact"));
        }

        if(parameters.containsKey("title"))
        {
            data.setTitle(parameters.get("title"));
        }

        if(parameters.containsKey("website"))
        {
            // An unparsable website prints its stack trace and then fails construction with
            // IllegalArgumentException, rather than leaving the URL unset.
            try {
                data.setURL(new URL(parameters.get("website")));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("The URL \""+parameters.get("website")
                        +"\" is not valid.");
            }
        }

        if(parameters.containsKey("description"))
        {
            data.setDescription(parameters.get("description"));
        }

        // A given file path also sets the saved flag, so isSaved starts out true for a story built
        // with a file.
        if(parameters.containsKey("file"))
        {
            data.setStoryFile(new File(parameters.get("file")));
            setSaved(true);
        }
    }

    /**
     * Gets the ID of the story's starting scene.
     *
     *
     * @return
     *  The ID of the starting scene.
     */
    @Override
    public String getStartSceneID(){
        return data.getStartSceneID();
    }

    /**
     * Changes the story's starting scene.
     * @param startSceneID
     *  The ID of the new starting scene.
     */
    public void setStartSceneID(String startSceneID){
        data.setStartSceneID(startSceneID);
    }

    @Override
    public Optional<Scene> getCurrentScene() {
        return data.getCurrentScene();
    }

    @Override
    public void changeScene(String id)
    {
        // Observers are notified every time, because StoryData's changeScene returns no result
        // that would show whether the scene actually changed.
        data.changeScene(id);
        storyObservers.stream().forEach(
                observer->observer.storyChange(StoryChange.SCENE_CHANGED));
    }

    @Override
    public boolean undo(){
        // Observers are notified only when StoryData reports that a step was taken, so an undo
        // with no history left stays silent.
        boolean result = data.undo();
        if(result)
        {
            storyObservers.stream().forEach(observer->observer.storyChange(StoryChange.SCENE_CHANGED));
        }
        return result;
    }

    @Override
    public boolean redo(){
        // Follows the same rule as undo: a redo that did nothing produces no notification.
        boolean result= data.redo();
        if(result) {
            storyObservers.stream().forEach(observer -> observer.storyChange(StoryChange.SCENE_CHANGED));
        }
        return result;
    }

    @Override
    public boolean isRedoPossible() {
        return data.isRedoPossible();
    }

    @Override
    public boolean isUndoPossible() {
        return data.isUndoPossible();
    }

    @Override
    public boolean containsScene(String ID)
    {
        return data.containsScene(ID);
    }

    @Override
    public Dimension getDimensions()
    {
        return data.getDimensions();
    }

    @Override
    public Optional<File> getStoryFile()
    {
        return data.getStoryFile();
    }

    /**
     * Only the constructor calls this, so no public method of this class changes the saved flag.
     */
    private void setSaved(boolean saved)
    {
        data.setSaved(saved);
    }

    @Override
    public boolean isSaved()
    {
        return data.isSaved();
    }

    @Override
    public String toString()
    {
        // Scenes "intro" and "end" give "Story contains:\n intro end": each scene gets one leading
        // space and is printed with Scene.toString, which is its ID, in StoryData's list order.
        StringBuilder stringBuilder = new StringBuilder("Story contains:\n");
        getSceneList().stream().forEach((Scene scene)-> {
            stringBuilder.append(" ");
            stringBuilder.append(scene.toString());
        });
        return stringBuilder.toString();
    }

    @Override
    public String getAuthorName()
    {
        return data.getAuthorName();
    }

    @Override
    public String getAuthorContact()
    {
        return data.getAuthorContact();
    }

    @Override
    public String getTitle()
    {
        return data.getTitle();
    }

    @Override
    public String getDescription()
    {
        return data.getDescription();
    }

    @Override
    public Optional<URL> getURL()
    {
        return data.getURL();
    }

    @Override
    public Node toXML(Document document) { return data.toXML(document); }

    private List<Scene> getSceneList(){ return data.getSceneList();    }

    @Override
    public boolean containsID(String id)
    {
        // A null ID is rejected at once. Otherwise the ID counts as present if it names a scene,
        // or if any scene's containsID matches it (the scene's own ID or one of its element IDs).
        Objects.requireNonNull(id,"ID can not be null.");

        return containsScene(id) || getSceneList().stream().anyMatch((scene)->scene.containsID(id));
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof PlayerStory))
        {
            return false;
        }
        PlayerStory playerStory = (PlayerStory)obj;
        // The XOR makes the stories unequal when only one of them has a URL; when both lack a URL,
        // the check moves on.
        if(getURL().isPresent() ^ playerStory.getURL().isPresent())
        {
            return false;
        }
        if(getURL().isPresent() && playerStory.getURL().isPresent() &&
                !getURL().get().equals(playerStory.getURL().get()))
        {
            return false;
        }
        // Story files use the same presence-then-value rule as URLs.
        if(getStoryFile().isPresent() ^ playerStory.getStoryFile().isPresent())
        {
            return false;
        }
        if(getStoryFile().isPresent() && playerStory.getStoryFile().isPresent() &&
                !getStoryFile().get().equals(playerStory.getStoryFile().get()))
        {
            return false;
        }

        // The remaining fields are compared by calling equals on this story's values.
        return getAuthorName().equals(playerStory.getAuthorName()) && getAuthorContact().equals(playerStory.getAuthorContact())
            && getTitle().equals(playerStory.getTitle()) && getDescription().equals(playerStory.getDescription())
            && getDimensions().equals(playerStory.getDimensions()) && getStartSceneID().equals(playerStory.getStartSceneID())
            && sceneEquals(playerStory);
    }

    /**
     * Scenes are compared only by count and ID, and Scene equality is also ID-based. So two
     * stories whose scenes share IDs but hold different elements count as equal; scenes {a,b}
     * against {a,c} fail on b.
     */
    private boolean sceneEquals(PlayerStory playerStory)
    {
        // Without this count check, a story whose scene IDs are a subset of the other's would pass
        // the one-way lookup below.
        if(getChildCount() != playerStory.getChildCount()) {
            return false;
        }

        return getSceneList().stream().filter(scene->!playerStory.containsScene(scene.getID())).findAny().isEmpty();
    }

    @Override
    public void restart(){
        // Observers are notified after every restart, whether or not the current scene differed
        // before.
        data.restart();
        storyObservers.stream().forEach(observer->observer.storyChange(StoryChange.SCENE_CHANGED));
    }

    @Override
    public int getChildCount() {
        return getSceneList().size();
    }

    @Override
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    @Override
    public List<Scene> getChildren() {
        // Returns a new ArrayList, so callers can add to it or remove from it without changing the
        // scenes StoryData holds.
        return new ArrayList<Scene>(getSceneList());
    }

    /**
     * This package-private accessor exposes the same StoryData instance, and changes made through
     * it send no StoryObserver notifications.
     */
    StoryData getStoryData() {
        return data;
    }

    private StoryData data;
    /**
     * Observers are only ever appended, so one observer added twice is notified twice for each
     * change.
     */
    private List<StoryObserver> storyObservers = new ArrayList<>();

    @Override
    public void addStoryObserver(StoryObserver observer)
    {
        storyObservers.add(observer);
    }
}
