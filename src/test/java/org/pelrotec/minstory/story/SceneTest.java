/*
 * Tests the stacking order within a scene, along with equality and scene references. Each test
 * gets a new scene s holding texts a to d, added in that order. The order helper reads the
 * elements bottom up and fails unless their z values run 0, 1, 2 and so on without gaps. Each call
 * returns the IDs as a string such as abcd.
 */
package org.pelrotec.minstory.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.pelrotec.minstory.story.Scene.ElementMoveDirection;

class SceneTest {

	private final Scene scene = new Scene("s");

	SceneTest() {
		// Every text is built with the same values apart from its ID, so only the adding order
		// sets the start order abcd.
		for (String id : new String[] { "a", "b", "c", "d" }) {
			scene.addElement(new Text(id, 0, 0, 99, 1, 1, id));
		}
	}

	@Test
	void movingKeepsTheStackingOrderDense() {
		// Top moves a to the end, giving bcda. Up at the top changes nothing. Down swaps a with
		// the element just above it, giving bcad. Bottom gives abcd again, and down at the bottom
		// changes nothing.
		scene.moveElement(element("a"), ElementMoveDirection.TOP);
		assertEquals("bcda", order());
		scene.moveElement(element("a"), ElementMoveDirection.UP);
		assertEquals("bcda", order());
		scene.moveElement(element("a"), ElementMoveDirection.DOWN);
		assertEquals("bcad", order());
		scene.moveElement(element("a"), ElementMoveDirection.BOTTOM);
		assertEquals("abcd", order());
		scene.moveElement(element("a"), ElementMoveDirection.DOWN);
		assertEquals("abcd", order());
		assertFalse(scene.canMoveElementDown(element("a")));
		assertTrue(scene.canMoveElementUp(element("a")));
		assertFalse(scene.canMoveElementUp(element("d")));
	}

	@Test
	void removingClosesTheGap() {
		// Removing b must renumber c and d, so the z values stay 0, 1, 2.
		assertTrue(scene.removeElement(element("b")));
		assertEquals("acd", order());
		// A new text with the already removed ID b is not found, so removeElement returns false
		// and the order is unchanged.
		assertFalse(scene.removeElement(new Text("b", 0, 0, 0, 1, 1, "")));
		assertEquals("acd", order());
	}

	@Test
	void equalScenesAndElementsAreOneInAHashSet() {
		// Scenes with the same ID count as equal, and so do texts with the same ID, even when
		// their position and text differ.
		assertEquals(1, new HashSet<>(List.of(new Scene("s"), scene)).size());
		assertEquals(1, new HashSet<>(List.of(new Text("a", 5, 5, 0, 1, 1, "other"), element("a"))).size());
	}

	@Test
	void aSceneWhoseLastReferenceIsRemovedHasNone() {
		SceneReference references = new SceneReference();
		// The reference records that element h in scene s points at scene t. Removing that one
		// reference leaves t with none.
		references.addReference("t", new StoryPath("s", "h"));
		assertTrue(references.hasReferences("t"));
		references.removeReferenceToScene("t", new StoryPath("s", "h"));
		assertFalse(references.hasReferences("t"));
	}

	private Element element(String id) {
		return scene.getElement(id).get();
	}

	/**
	 * @return the IDs from the bottom up, after checking that the z values are 0 to size - 1
	 */
	private String order() {
		StringBuilder order = new StringBuilder();
		List<Integer> zs = new ArrayList<>();
		for (Iterator<Element> it = scene.getElementIterator(); it.hasNext();) {
			Element e = it.next();
			order.append(e.getID());
			zs.add(e.getZ());
		}
		// A z value that differs from its position fails here, with the order string as the
		// message.
		for (int z = 0; z < zs.size(); z++) {
			assertEquals(z, zs.get(z), order.toString());
		}
		return order.toString();
	}
}
