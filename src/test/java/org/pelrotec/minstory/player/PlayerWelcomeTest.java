/*
 * Launches the player without an argument and checks that it shows the welcome story. It then
 * loads the same welcome file through Storage into an EditorStory, as the editor would.
 */
package org.pelrotec.minstory.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pelrotec.minstory.Fx;
import org.pelrotec.minstory.io.Storage;
import org.pelrotec.minstory.player.gui.MainWindow;
import org.pelrotec.minstory.story.EditorStory;

/**
 * The player started without an argument plays the welcome story, which the editor opens too.
 */
class PlayerWelcomeTest {

	@TempDir
	File dir;

	@Test
	void withoutAnArgumentThePlayerPlaysTheWelcomeStory() throws Exception {
		Fx.launch(Player.class);
		MainWindow window = Fx.window(MainWindow.class);
		String text = Fx.call(() -> ((TextArea) ((Pane) ((ScrollPane) window.getScene().lookup("#scrollPane")).getContent())
				.getChildren().get(0)).getText());
		// The first node of the welcome scene is a text area whose text starts with Welcome and
		// points to File > Open.
		assertTrue(text.startsWith("Welcome") && text.contains("File > Open"), text);

		// The welcome file is read with the temporary directory as the second argument, and it
		// holds one scene.
		EditorStory story = new EditorStory(Storage.getStoryFromFile(new File(Player.WELCOME_SCENE), dir));
		assertEquals(1, story.getChildCount());
	}
}
