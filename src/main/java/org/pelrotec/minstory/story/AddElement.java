package org.pelrotec.minstory.story;

/**
 * The kinds of element that can be added to a scene.
 */
public enum AddElement {
	/**
	 * Matches the three element kinds that a scene holds in a story file: text, image and hotspot.
	 */
	HOTSPOT, IMAGE, TEXT
}
