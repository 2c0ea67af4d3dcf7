package org.pelrotec.minstory.gui;

import java.util.Iterator;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.story.DrawableElement;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.StoryPath;
import org.pelrotec.minstory.util.StoryChange;
import org.pelrotec.minstory.util.StoryObserver;
import org.pelrotec.minstory.util.StoryTreeObservable;
import org.pelrotec.minstory.util.StoryTreeObserver;

/**
 * The GUI pane for a story scene. Makes it so changes of the scene is
 * reflected in the pane, such as moving, deleting and creating new elements.
 * 
 */
public class ScenePane extends Pane implements StoryObserver, StoryTreeObserver {

	private GUIFactory guifactory;

	/**
	 * Creates a new pane for displaying and organizing drawables.
	 * 
	 * @param guifactory factory for creating graphical nodes for drawables
	 */
	public ScenePane (GUIFactory guifactory) {
		super();
		this.guifactory = guifactory;

		// The pane's preferred size equals the story dimensions, so the nodes are laid out at
		// story coordinates.
		setPrefSize(MinStory.CURRENTSTORY.get().get().getDimensions().getWidth(),
				MinStory.CURRENTSTORY.get().get().getDimensions().getHeight());

		// The pane is filled before registering as an observer, so it starts with the current
		// scene's elements.
		this.changeScene();
		MinStory.CURRENTSTORY.get().get().addStoryObserver(this);
		// Tree events such as added, removed or moved children are only received when the story
		// supports them.
		if (MinStory.CURRENTSTORY.get().get() instanceof StoryTreeObservable)
			((StoryTreeObservable) MinStory.CURRENTSTORY.get().get()).addStoryTreeObserver(this);
	}

	/**
	 * Changes the scene of this scene pane to the current scene of the currently
	 * active story.
	 */
	public void changeScene () {
		// Every change rebuilds all nodes from the scene. Nodes are added in iterator order, so
		// later elements are drawn above earlier ones.
		this.getChildren().clear();
		for (Iterator<Element> it = MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getElementIterator(); it.hasNext();) {
			Element e = it.next();

			if (!(e instanceof DrawableElement))
				continue;

			DrawableElement element = (DrawableElement) e;

			// If the node is null then it is not to be drawn.
			Node node = guifactory.createNode(element);
			if (node != null)
				this.getChildren().add(node);
		}
	}

	@Override
	public void storyChange (StoryChange change) {
		if (change == StoryChange.SCENE_CHANGED) {
			this.changeScene();
		}
	}

	@Override
	public void childMoved (StoryPath path, String oldSceneID) {
		// A move affects this pane if either the source or the target scene is the one shown.
		if (path.getSceneID().equals(MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getID())
				|| oldSceneID.equals(MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getID()))
			this.changeScene();
	}

	@Override
	public void childAdded (StoryPath path) {
		// Changes in scenes other than the shown one are ignored.
		if (!path.getSceneID().equals(MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getID()))
			return;

		this.changeScene();
	}

	@Override
	public void childRemoved (StoryPath path) {
		if (!path.getSceneID().equals(MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getID()))
			return;

		this.changeScene();
	}

	@Override
	public void childSwapped (StoryPath path, String newID) {
		// A swap replaces an element with a new one, so the nodes are rebuilt to show it.
		if (!path.getSceneID().equals(MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getID()))
			return;

		this.changeScene();
	}

	@Override
	public void childSelected (StoryPath previous, StoryPath current) {
	}

}
