package org.pelrotec.minstory.gui;

import javafx.scene.Node;

import org.pelrotec.minstory.story.DrawableElement;

/**
 * A GUI factory that makes a DrawableElement into a JavaFX scene graph Node.
 *
 */
@FunctionalInterface
public interface GUIFactory {
	/**
	 * Creates a graphics node based on the specified element.
	 * 
	 * @param element element to create a node for
	 * 
	 * @return graphics node based on the specified element
	 */
	Node createNode (DrawableElement element);
}
