package org.pelrotec.minstory.story;

import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.pelrotec.minstory.action.ChangeScene;
import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.Gui;
import org.pelrotec.minstory.util.I18N;
import org.pelrotec.minstory.util.StoryChange;
import org.pelrotec.minstory.util.StoryObserver;
import org.pelrotec.minstory.util.StoryTreeObservable;
import org.pelrotec.minstory.util.StoryTreeObservableHelper;
import org.pelrotec.minstory.util.StoryTreeObserver;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * En Story som är redigerbar.
 */
public class EditorStory implements Story, StoryTreeObservable, StoryTreeObserver {
	
	private StoryTreeObservableHelper observableHelper = new StoryTreeObservableHelper();
	private StoryData data;
	private SceneReference references;
	private List<StoryObserver> storyObservers = new ArrayList<StoryObserver>();
	
	public EditorStory(Dimension dimension, Map<String, Scene> scenes, String startSceneID) {
		this.data = new StoryData(dimension, scenes, startSceneID);
		initializeStory();
	}
	public EditorStory(PlayerStory story) {
		this.data = story.getStoryData();
		initializeStory();
	}
	
	private void initializeStory() {
		// Every scene reports its tree changes to this story, which forwards them and marks the
		// story unsaved.
		this.getSceneList().stream().forEach(scene -> scene.addStoryTreeObserver(this));
		indexReferences();
	}

	/**
	 * Builds the index of the hotspots that lead to each scene.
	 */
	private void indexReferences() {
		// Gå igenom alla scener, och lägg till att det finns en referens från mottagarens sceneID, till alla scener som har hotspots, med deas elementID.
		this.references = new SceneReference();
		// Builds the reverse index from target scene id to the hotspots that jump there, so
		// removeScene can find incoming links.
		this.getSceneList().stream().forEach(
				scene -> scene.getChildren().stream()
				.filter(Hotspot.class::isInstance)
				.map(Hotspot.class::cast)
				.forEach(hotspot -> hotspot.getMouseClickAction().filter(ChangeScene.class::isInstance).map(ChangeScene.class::cast).ifPresent(action ->	{
											String elementID = hotspot.getID();
											String sceneID = action.getSceneID();
											String ownerID = scene.getID();
											references.addReference(sceneID, new StoryPath(ownerID, elementID));
										} )));
	}
	
	@Override
	public String getStartSceneID() {
		return this.data.getStartSceneID();
	}
	
	/**
	 * Sätter startscenens ID.
	 * @param startSceneID Startscenens ID.
	 */
	public void setStartSceneID(String startSceneID) {
		this.data.setStartSceneID(startSceneID);
		// Every setter that changes story content marks it unsaved, which notifies story observers
		// with STORY_UNSAVED.
		this.setSaved(false);
	}
	
	@Override
	public Optional<Scene> getCurrentScene() {
		return this.data.getCurrentScene();
	}
	
	public Optional<Scene> getScene(String sceneID) {		
		return this.data.getScene(sceneID);
	}
	
	@Override
	public void changeScene(String sceneID) {
		this.data.changeScene(sceneID);
		// This method and removeScene notify SCENE_CHANGED; undo and redo delegate without
		// notifying anyone.
		this.notifyStoryChange(StoryChange.SCENE_CHANGED);
	}
	
	@Override
	public boolean undo() {
		return this.data.undo();
	}
	
	@Override
	public boolean redo() {
		return this.data.redo();
	}
	
	@Override
	public boolean isRedoPossible() {
		return this.data.isRedoPossible();
	}
	
	@Override
	public boolean isUndoPossible() {
		return this.data.isUndoPossible();
	}
	
	/**
	 * Hanterar att en ny scen tillkommer till berättelsen.
	 * 
	 * @param scene ny scen.
	 */
	public void addScene(Scene scene) {
		this.data.addScene(scene);
        
        // Gå igenom alla hotspots och se om de har ett ChangeScene-mouseaction, och lägg till denna referensen
        scene.getChildren().stream().filter(Hotspot.class::isInstance).map(Hotspot.class::cast).forEach(
        		hotspot -> hotspot.getMouseClickAction().filter(ChangeScene.class::isInstance).map(ChangeScene.class::cast).ifPresent(
        				a -> references.addReference(a.getSceneID(), new StoryPath(scene.getID(), hotspot.getID()))));
        
        
        // Registers after the references are indexed, so later element changes in the scene reach
        // this story's observers.
        scene.addStoryTreeObserver(this);
        
        this.observableHelper.notifyChildAdded(new StoryPath(scene.getID()));
        this.setSaved(false);
	}
	
	/**
	 * Hanterar att den valda scenen ska tas bort från berättelsen.
	 * 
	 * @param sceneID valda scenens ID.
	 */
	public boolean removeScene(String sceneID) {
		// Hotspots may have been added, changed or removed since the index was built.
		indexReferences();
		boolean removeReferences = false;
		// Incoming links exist, so the user must confirm. Answering no leaves the story untouched
		// and returns false.
		if (this.references.hasReferences(sceneID)) {
			removeReferences = true;
			if (!Gui.askBooleanQuestion(null, I18N.translate("editor.mainWindow.removeSceneWithReferencesQuestion.title", I18N.ERROR), I18N.translate("editor.mainWindow.removeSceneWithReferencesQuestion.text", I18N.ERROR), I18N.translate("yes"), I18N.translate("no"))) { 
				return false;
			}
		}
		Optional<Scene> scene = this.data.removeScene(sceneID);

		if (scene.isPresent()) {
        	/* Gå igenom alla hotspots med en action i den borttagna scenen och ta bort deras referenser. */
        	scene.get().getChildren().stream().
        		filter(Hotspot.class::isInstance).
        		map(Hotspot.class::cast).
        		filter(element -> element.getMouseClickAction().filter(ChangeScene.class::isInstance).isPresent()).
        		forEach(hotspot -> {
        			String sID = hotspot.getMouseClickAction().map(ChangeScene.class::cast).map(ChangeScene::getSceneID).get();
        			this.references.removeReferenceToScene(sID, new StoryPath(sceneID, hotspot.getID()));
        		});
        
        	if (removeReferences) {
        		// Hotspots som pekade på den borttagna scenen pekar istället på startscenen.
        		this.redirectReferences(sceneID, this.getStartSceneID());
        	}
        	// The story changed to the start scene when the scene was removed.
        	this.notifyStoryChange(StoryChange.SCENE_CHANGED);
        	// Observers are told only when a scene was actually removed.
        	this.observableHelper.notifyChildRemoved(new StoryPath(sceneID));
        	this.setSaved(false);}
		return scene.isPresent();
	}

	/**
	 * Makes the indexed hotspots that lead to a scene lead to another scene.
	 *
	 * @param sceneID ID of the scene that the hotspots lead to.
	 * @param newSceneID ID of the scene that they lead to instead.
	 */
	private void redirectReferences(String sceneID, String newSceneID) {
		// Reads the scene list through Editor's current story rather than this instance,
		// which assumes this story is the current one.
		List<Scene> list = Editor.getCurrentStory().get().getSceneList();
		
		this.references.getReferences(sceneID).forEachRemaining(a -> 
				{
					// Finds the owning scene by building a Scene with only the id, which
					// relies on Scene equality going by id.
					Scene s = list.get(list.indexOf(new Scene(a.getSceneID())));
					Hotspot h = a.getElementID().flatMap(s::getElement).map(Hotspot.class::cast).get();
					
					// Hotspots are immutable, so the link is redirected by replacing the
					// hotspot with a copy that points at the new scene.
					s.swapElements(h, new Hotspot(h.getID(), h.getX(), h.getY(), h.getZ(), h.getWidth(), h.getHeight(), h.getToolTip().orElse(null), new ChangeScene(newSceneID)));
				});
	}
	
	/**
	 * Hanterar att den valda scenen ska bytas ut mot en annan scen.
	 * 
	 * @param oldSceneID ID för scenen som ska bytas ut.
	 * @param newScene scenen som ska ersätta gamla scenen.
	 * @return {@code Optional<Scene>} med den ersatta scenen, annars {@code Optional.empty()}.
	 */
	public Optional<Scene> swapScene(String oldSceneID, Scene newScene) {

		Optional<Scene> scene = this.data.swapScene(oldSceneID, newScene);
		
        // Switches to the new scene when no scene is current or the current one was replaced;
        // otherwise the view keeps its scene.
        if ( (!this.getCurrentScene().isPresent() || this.getCurrentScene().get().getID().equals(oldSceneID)) && scene.isPresent() ) {
            this.changeScene(newScene.getID());
        }
        
        // The new scene reports its element changes to this story, as an added scene does.
        newScene.addStoryTreeObserver(this);
        // Hotspots that led to the old scene id, the new scene's own too, lead to the new id. The
        // index is built first, as hotspots may have been added since; removeScene builds it again
        // before it next reads it.
        indexReferences();
        this.redirectReferences(oldSceneID, newScene.getID());
        // Observers get the old path plus the new id so they can re-key tree nodes.
        this.observableHelper.notifyChildSwapped(new StoryPath(oldSceneID), newScene.getID());
        // The selection follows the renamed scene, as it follows a swapped element.
        if (new StoryPath(oldSceneID).equals(this.getSelectedElement())) this.setSelectedElement(new StoryPath(newScene.getID()));
        this.setSaved(false);
        return scene;
	}
	
	@Override
	public boolean containsScene(String sceneID) {
		return this.data.containsScene(sceneID);
	}
	
	@Override
	public Dimension getDimensions() {
		return this.data.getDimensions();
	}
	
	public void setDimensions(Dimension dimension) {
		this.data.setDimensions(dimension);
		this.setSaved(false);
	}
	
	public void setStoryFile(File file) {
		this.data.setStoryFile(file);
	}
	
	@Override
	public Optional<File> getStoryFile() {
		return this.data.getStoryFile();
	}
	
	public void setSaved(boolean saved) {
		this.data.setSaved(saved);	
		
		if (saved) {
			this.notifyStoryChange(StoryChange.STORY_SAVED);
		} else {
			this.notifyStoryChange(StoryChange.STORY_UNSAVED);
		}
		
	}
	
	@Override
	public boolean isSaved() {
		return this.data.isSaved();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Story contains:\n");
		this.getSceneList().stream().forEach(s -> {
			builder.append(" ");
			builder.append(s.toString());
		});
		return builder.toString();
	}

	public void setAuthorName(String authorName) {
		this.data.setAuthorName(authorName);
		setSaved(false);
	}
	
	@Override
	public String getAuthorName() {
		return this.data.getAuthorName();
	}

	public void setAuthorContact(String authorInfo) {
		this.data.setAuthorContact(authorInfo);
		setSaved(false);
	}
	
	@Override
	public String getAuthorContact() {
		return this.data.getAuthorContact();
	}

	public void setTitle(String title) {
		this.data.setTitle(title);
		setSaved(false);
	}
	
	@Override
	public String getTitle() {
		return this.data.getTitle();
	}

	public void setDescription(String description) {
		this.data.setDescription(description);
		setSaved(false);
	}

	@Override
	public String getDescription() {
		return this.data.getDescription();
	}

	public void setURL(URL url) {
		this.data.setURL(url);
		setSaved(false);
	}
	
	@Override
	public Optional<URL> getURL() {
		return this.data.getURL();
	}
	
	@Override
	public Node toXML(Document doc) {
		return this.data.toXML(doc);
	}
	
	public List<Scene> getSceneList() {
		return this.data.getSceneList();
	}
	
	@Override
	public boolean containsID(String id) {
		Objects.requireNonNull(id, "ID can not be null.");
		// An id is taken if it names a scene or any element in any scene, so scene and element ids
		// share one namespace.
		return this.containsScene(id) || this.getSceneList().stream().anyMatch( s -> s.containsID(id));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!( obj instanceof EditorStory )) return false;
		EditorStory other = (EditorStory) obj;
		// XOR is true when exactly one story has a URL, which makes the two unequal; two absent
		// URLs count as equal.
		if (this.getURL().isPresent() ^ other.getURL().isPresent()) {
			return false;
		} else {
			if (this.getURL().isPresent() && other.getURL().isPresent()) {
				if (!this.getURL().get().equals(other.getURL().get())) return false;
			}
		}
		if (this.getStoryFile().isPresent() ^ other.getStoryFile().isPresent()) {
			return false;
		} else {
			if (this.getStoryFile().isPresent() && other.getStoryFile().isPresent()) {
				if (!this.getStoryFile().get().equals(other.getStoryFile().get())) return false;
			}
		}
		return this.getAuthorName().equals(other.getAuthorName()) && this.getAuthorContact().equals(other.getAuthorContact()) && this.getTitle().equals(other.getTitle()) && this.getDescription().equals(other.getDescription())
				&& this.getDimensions().equals(other.getDimensions()) && this.getStartSceneID().equals(other.getStartSceneID()) && this.sceneEquals(other);
	}
	
    /**
     * Compares scene count and scene ids only, not scene contents.
     */
    private boolean sceneEquals(EditorStory story) {
        if (this.getChildCount() != story.getChildCount()) {
            return false;
        }
        return !this.getSceneList().stream().anyMatch(element -> !story.containsScene(element.getID()));
    }
    
	/**
	 * Hanterar att spelaren startar om berättelsen. 
	 */
	@Override
	public void restart() {
		this.data.restart();
	}
	
	@Override
	public int getChildCount() {
		return this.getSceneList().size();
	}

	@Override
	public boolean isLeaf() {
		return this.getChildCount() == 0;
	}
	
	@Override
	public List<Scene> getChildren() {
		return new ArrayList<Scene>(this.getSceneList());
	}
	
	@Override
	public void childMoved(StoryPath s, String oldSceneID) {
		this.observableHelper.notifyChildMoved(s, oldSceneID);
		this.setSaved(false);
	}

	@Override
	public void childSwapped(StoryPath id, String newElementID) {
		this.observableHelper.notifyChildSwapped(id, newElementID);
		// If the selected element was swapped, the selection follows it to the new id so it never
		// points at a vanished element.
		if (id.equals(this.getSelectedElement())) this.setSelectedElement(new StoryPath(id.getSceneID(), newElementID));
		this.setSaved(false);
	}
	
	@Override
	public void childRemoved(StoryPath id) {
		this.observableHelper.notifyChildRemoved(id);
		this.setSaved(false);
	}
	
	@Override
	public void childAdded(StoryPath id) {
		this.observableHelper.notifyChildAdded(id);
		this.setSaved(false);
	}
	@Override
	public void removeAllStoryTreeObservers() {
		this.observableHelper.removeAllStoryTreeObservers();
	}
	
	@Override
	public boolean removeStoryTreeObserver(StoryTreeObserver observer) {
		return this.observableHelper.removeStoryTreeObserver(observer);
	}
	
	@Override
	public void addStoryTreeObserver(StoryTreeObserver observer) {
		this.observableHelper.addStoryTreeObserver(observer);
	}
	
	@Override
	public void addStoryObserver(StoryObserver observer) {
		this.storyObservers.add(observer);
	}

	/**
	 * Selection events are raised by this story itself in setSelectedElement, so incoming ones are
	 * ignored.
	 */
	@Override
	public void childSelected(StoryPath oldPath, StoryPath newPath) {
		// Do nothing
	}
	
	public Optional<String> getSceneIDContainingElementID(String elementID) {
		// Returns the first scene in list order if more than one scene contains the id.
		return this.data.getSceneList().stream().filter(s -> s.containsID(elementID)).map(s -> s.getID()).findFirst();
	}
	
	/**
	 * Sätter det valda elementets path som det valda elementet.
	 * 
	 * @param path Path till elementet.
	 */
	public void setSelectedElement(StoryPath path) {
		StoryPath old = this.data.getSelectedElement();
		this.data.setSelectedElement(path);
		// Observers receive both old and new path, so the old selection can be un-highlighted.
		this.observableHelper.childSelected(old, path);
	}
	
	public StoryPath getSelectedElement() {
		return this.data.getSelectedElement();
	}
	
	private void notifyStoryChange(StoryChange storyChange) {
		this.storyObservers.stream().forEach(s -> s.storyChange(storyChange));
	}
	
	
}
