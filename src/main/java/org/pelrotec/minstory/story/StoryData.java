package org.pelrotec.minstory.story;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pelrotec.minstory.util.History;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Contains all the data for a story.
 */
class StoryData implements ToXML {

    // INFORMATION
    private String authorName = "";
    private String authorContact = "";
    private String title = "";
    private String description = "";
    private Optional<URL> website = Optional.empty();
    private Dimension dimensions;

    private String start;
    private Map<String, Scene> scenes;

    private Optional<File> storyFile = Optional.empty();

    /*
     * If the story is saved.
     */
    private boolean saved;

    private History<String> history;

    private StoryPath selectedElement;

    /**
     * Initializes all the story information needed to create a story.
     *
     * @param dimensions the dimensions of the story; cannot be {@code null}
     * @param story map of all the story's scenes, with ID as key; cannot be {@code null}
     * @param start ID of the first scene; cannot be {@code null}
     */
    public StoryData(Dimension dimensions, Map<String, Scene> story, String start) {
        Objects.requireNonNull(story, "The map of Scenes cannot be null");
        Objects.requireNonNull(start, "The start Scene cannot be null");
        Objects.requireNonNull(dimensions, "The dimensions cannot be null");
        // The check builds a new Scene from the start ID and relies on Scene equality, so it
        // passes only if some scene in the map compares equal to that placeholder; unlike the
        // other methods, it does not look up the key.
        if (!story.containsValue(new Scene(start))) {
            throw new IllegalArgumentException("The start-scene must be in the set of the Story's scenes");
        }
        this.dimensions = dimensions;
        // The map is copied, so later changes to the caller's map do not reach the story, though
        // the Scene objects themselves are shared.
        this.scenes = new HashMap<>(story);
        this.start = new String(start);
        this.saved = true;
        this.selectedElement = new StoryPath(start);
        // Undo history holds scene IDs, not Scene objects, and keeps at most UNDO_LEVELS entries;
        // seeding it with the start ID makes the start scene current from construction on.
        this.history = new History<>(History.UNDO_LEVELS);
        this.history.addMoment(new String(start));
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Checks if the story has been saved since last change.
     *
     * @return {@code true} if the story has been saved, {@code false} otherwise.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Gets the ID of the current start scene.
     *
     * @return a copy of the ID's String
     */
    public String getStartSceneID() {
        return new String(start);
    }

    /**
     * Sets the ID of the start scene.
     *
     * @param id new start scene ID; cannot be {@code null}
     */
    public void setStartSceneID(String id) {
        Objects.requireNonNull(id, "The Scene ID cannot be null");
        if (!containsScene(id)) {
            throw new IllegalArgumentException("The start-scene must be in the set of the game's scenes");
        }
        this.start = new String(id);
    }

    /**
     * Gets the current scene.
     *
     * @return the current scene, may be empty
     */
    public Optional<Scene> getCurrentScene() {
        // The current ID in history may name a scene that has since been removed or swapped out,
        // so the lookup can come back empty even when history is not.
        return Optional.ofNullable(scenes.get(history.getCurrentMoment().orElse(null)));
    }

    /**
     * Gets a scene by ID.
     *
     * @param id the ID of a scene
     * @return the Scene with the given ID
     */
    public Optional<Scene> getScene(String id) {
        return Optional.ofNullable(scenes.get(id));
    }

    /**
     * Changes the current scene.
     *
     * @param id of scene to change to; cannot be {@code null}; must exist in scenes
     */
    public void changeScene(String id) {
        Objects.requireNonNull(id, "The Scene cannot be null");
        if (!containsScene(id)) {
            throw new IllegalArgumentException("SCENE \"" + id + "\" DOES NOT EXIST");
        }
        // Every successful change adds a moment, which drops any redo entries past the current
        // point and may prune the oldest one.
        history.addMoment(new String(id));
    }

    /**
     * Undos the last scene change.
     *
     * @return {@code true} if the current scene was successfully changed, {@code false} otherwise
     */
    public boolean undo() {
        return history.moveBackward();
    }

    /**
     * Redos the last scene change.
     *
     * @return {@code true} if the current scene was successfully changed, {@code false} otherwise
     */
    public boolean redo() {
        return history.moveForward();
    }

    /**
     * Checks if it is possible to return to a future scene.
     *
     * @return {@code true} if redo can be done, {@code false} otherwise
     */
    public boolean isRedoPossible() {
        return history.isForwardPossible();
    }

    /**
     * Checks if it's possible to return to a previous scene.
     *
     * @return {@code true} if undo can be done, {@code false} otherwise
     */
    public boolean isUndoPossible() {
        return history.isBackwardPossible();
    }

    /**
     * Adds a new scene.
     *
     * @param scene the scene to be added, cannot be {@code null}
     * @throws IllegalArgumentException if a scene with the new scene's ID already exists
     */
    public void addScene(Scene scene) {
        Objects.requireNonNull(scene, "Scene cannot be null");
        if (scenes.containsKey(scene.getID())) {
            throw new IllegalArgumentException("SCENE ID IS NOT UNIQUE!");
        }
        scenes.put(scene.getID(), scene);
    }

    /**
     * Removes a scene. If a scene is removed, then change to start scene.
     *
     * @param id of the scene to be removed, cannot be {@code null}
     * @return an optional containing the removed scene, empty if no scene was removed
     * @throws NullPointerException if scene is passed as {@code null}
     */
    public Optional<Scene> removeScene(String id) {
        Objects.requireNonNull(id, "Scene cannot be null");

        // Don't remove start scene:
        if (id.equals(start)) {
            return Optional.empty();
        }

        Scene scene = scenes.remove(id);

        if (scene != null) {
            // Only after an actual removal does the current scene jump back to start, which also
            // records a new history moment.
            changeScene(getStartSceneID());
        }

        return Optional.ofNullable(scene);
    }

    /**
     * Swaps the old scene with the new scene. The new scene will then take the old scene's place in <b>scenes</b>, and
     * become the start scene if the old scene was the start scene.
     *
     * @param old ID of scene to swap out
     * @param newScene the new scene to replace the old scene
     * @return an optional holding the old scene, empty if no swap took place
     * @throws IllegalArgumentException if there is no scene with the old ID, or another scene already has the new scene's ID
     */
    public Optional<Scene> swapScene(String old, Scene newScene) {
        Objects.requireNonNull(old, "The old Scene ID can not be null");
        Objects.requireNonNull(newScene, "The new Scene can not be null");

        // If the old scene is the same, than we are done.
        if (old.equals(newScene.getID())) {
            return Optional.empty();
        }

        // If there is no scene with the old ID.
        if (!containsScene(old)) {
            throw new IllegalArgumentException("There is no Scene with the ID \"" + old + "\"!");
        }

        // The new scene cannot have the same ID as another scene.
        if (containsScene(newScene.getID())) {
            throw new IllegalArgumentException("A Scene with the ID \"" + newScene.getID() + "\" already exists!");
        }

        // Removal happens before insertion so the map never holds both IDs at once; the earlier
        // checks ensure the new key is free, so put cannot overwrite another scene.
        Scene oldScene = scenes.remove(old);
        scenes.put(newScene.getID(), newScene);

        // setStartSceneID requires the new ID to be present, so this must run after the put above.
        if (getStartSceneID().equals(old)) {
            setStartSceneID(newScene.getID());
        }

        return Optional.of(oldScene);
    }

    /**
     * Checks if there is a scene with the given ID.
     *
     * @param id ID of the scene; cannot be null
     * @return {@code true} if the scene exists in the story, {@code false} otherwise
     * @throws NullPointerException if ID is null
     */
    public boolean containsScene(String id) {
        Objects.requireNonNull(id, "Scene ID cannot be null");
        return scenes.containsKey(id);
    }

    /**
     * Gets the dimensions for the story.
     *
     * @return a copy of the dimensions for the story
     */
    public Dimension getDimensions() {
        return new Dimension(dimensions);
    }

    /**
     * Sets the dimensions for the story.
     *
     * @param dimensions the new dimensions for the story
     */
    public void setDimensions(Dimension dimensions) {
        Objects.requireNonNull(dimensions, "Dimensions cannot be null");
        this.dimensions = new Dimension(dimensions);
    }

    /**
     * Sets the storyFile. This should be the file that the story was last saved to.
     *
     * @param storyFile the file to save to
     */
    public void setStoryFile(File storyFile) {
        // The file is stored as a fresh File built from the path, so the caller's instance is not
        // kept.
        this.storyFile = Optional.ofNullable(storyFile).map(file -> new File(file.getPath()));
    }

    /**
     * Gets the storyFile.
     *
     * @return the last file that the story was saved to, may be empty
     */
    public Optional<File> getStoryFile() {
        return storyFile.map(file -> new File(file.getPath()));
    }

    /**
     * Sets the name of the author.
     *
     * @param name new author name, not {@code null}
     */
    public void setAuthorName(String name) {
        Objects.requireNonNull(name, "Author name cannot be null");
        this.authorName = new String(name);
    }

    /**
     * Gets the name of the author.
     *
     * @return a copy of the author's name
     */
    public String getAuthorName() {
        return new String(authorName);
    }

    /**
     * Sets the contact details of the author.
     *
     * @param contact new author contact details, not {@code null}
     */
    public void setAuthorContact(String contact) {
        Objects.requireNonNull(contact, "Author contact cannot be null");
        this.authorContact = new String(contact);
    }

    /**
     * Gets the contact details of the author.
     *
     * @return a copy of the author's contact details
     */
    public String getAuthorContact() {
        return new String(authorContact);
    }

    /**
     * Sets the story's title.
     *
     * @param title the new title, cannot be {@code null}
     */
    public void setTitle(String title) {
        Objects.requireNonNull(title, "Title cannot be null");
        this.title = new String(title);
    }

    /**
     * Gets the story's title.
     *
     * @return a copy of the story's title
     */
    public String getTitle() {
        return new String(title);
    }

    /**
     * Sets the story's description.
     *
     * @param description the new description, cannot be {@code null}
     */
    public void setDescription(String description) {
        Objects.requireNonNull(description, "Description cannot be null");
        this.description = new String(description);
    }

    /**
     * Gets the story's description.
     *
     * @return a copy of the story's description
     */
    public String getDescription() {
        return new String(description);
    }

    /**
     * Sets the story's website URL.
     *
     * @param url new website URL
     * @throws IllegalArgumentException if the <b>url</b> isn't a well-formed URL
     */
    public void setURL(URL url) {
        // Cleared first so that passing null leaves the story with no website.
        website = Optional.empty();

        if (url != null) {
            try {
                // The URL is copied by reparsing its string form; a URL that was already
                // constructed is not expected to fail here.
                website = Optional.of(new URL(url.toString()));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Gets the story's website URL.
     *
     * @return a copy of the story's website URL, may be empty
     * @throws IllegalArgumentException if the story's URL cannot be copied
     */
    public Optional<URL> getURL() {
        return website.map(u -> {
            try {
                return new URL(u.toString());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    @Override
    public Node toXML(Document document) {
        // A separate document is built and returned; the document parameter is not used. On any
        // failure the stack trace is printed and null is returned instead of throwing.
        try {
            Document newDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Element rootElement = newDocument.createElement("MinStory");
            rootElement.setAttribute("version", "0.1");
            newDocument.appendChild(rootElement);

            // Main:
            org.w3c.dom.Element main = newDocument.createElement("main");
            rootElement.appendChild(main);

            // Empty text fields are left out of the XML entirely, so an empty string and an absent
            // element read the same.
            if (this.getAuthorName() != null && !"".equals(this.getAuthorName())) {
                org.w3c.dom.Element authorNameElement = newDocument.createElement("authorName");
                authorNameElement.appendChild(newDocument.createTextNode(this.getAuthorName()));
                main.appendChild(authorNameElement);
            }

            if (this.getAuthorContact() != null && !"".equals(this.getAuthorContact())) {
                org.w3c.dom.Element authorContactElement = newDocument.createElement("authorContact");
                authorContactElement.appendChild(newDocument.createTextNode(this.getAuthorContact()));
                main.appendChild(authorContactElement);
            }

            if (this.getTitle() != null && !"".equals(this.getTitle())) {
                org.w3c.dom.Element titleElement = newDocument.createElement("title");
                titleElement.appendChild(newDocument.createTextNode(this.getTitle()));
                main.appendChild(titleElement);
            }

            this.getURL().map(URL::toString).ifPresent(s -> {
                org.w3c.dom.Element websiteElement = newDocument.createElement("website");
                websiteElement.appendChild(newDocument.createTextNode(s));
                main.appendChild(websiteElement);
            });

            if (this.getDescription() != null && !"".equals(this.getDescription())) {
                org.w3c.dom.Element descriptionElement = newDocument.createElement("description");
                descriptionElement.appendChild(newDocument.createTextNode(this.getDescription()));
                main.appendChild(descriptionElement);
            }

            org.w3c.dom.Element widthElement = newDocument.createElement("width");
            // Dimension stores ints, so the cast from getWidth's double does not lose anything;
            // for example, 800 is written as "800", not "800.0".
            widthElement.appendChild(newDocument.createTextNode(String.valueOf((int) this.getDimensions().getWidth())));
            main.appendChild(widthElement);
            org.w3c.dom.Element heightElement = newDocument.createElement("height");
            heightElement.appendChild(newDocument.createTextNode(String.valueOf((int) this.getDimensions().getHeight())));
            main.appendChild(heightElement);

            org.w3c.dom.Element startElement = newDocument.createElement("start");
            startElement.appendChild(newDocument.createTextNode(this.start));
            main.appendChild(startElement);


            // Scenes:
            this.scenes.values().stream().forEach(
                    s -> rootElement.appendChild(s.toXML(newDocument)));

            return newDocument;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all scenes in the story as an list, sorted by the scenes' natural ordering.
     *
     * @return a sorted unmodifiable list of scenes
     */
    public List<Scene> getSceneList() {
        List<Scene> list = new ArrayList<>(scenes.values());
        // Sorting a copy leaves the internal map unchanged; the returned list cannot be modified.
        list.sort((Scene one, Scene two) -> one.compareTo(two));
        return Collections.unmodifiableList(list);
    }

    public void restart() {
        // Restart throws away all undo and redo state, then makes the start scene the only moment.
        this.history = new History<>(History.UNDO_LEVELS);
        changeScene(getStartSceneID());
    }

    public void setSelectedElement(StoryPath path) {
        // Stored as given, with no check that the path's scene or element exists.
        this.selectedElement = Objects.requireNonNull(path);
    }

    public StoryPath getSelectedElement() {
        return this.selectedElement;
    }
}
