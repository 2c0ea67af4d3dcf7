/*
 * Starts the player on a story file that does not exist and checks how it recovers. The error
 * dialog appears first and reports the missing file. Only after the dialog is answered does the
 * main window appear, showing an Open button and no current story.
 */
package org.pelrotec.minstory.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;
import org.pelrotec.minstory.Fx;
import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.player.gui.MainWindow;
import org.pelrotec.minstory.util.I18N;

/**
 * The player started on a file that it cannot open.
 */
class PlayerStartTest {

	@Test
	void aMissingFileShowsItsErrorThenTheOpenButton() {
		File missing = new File("no-such-story.zip");
		Fx.launch(Player.class, missing.getPath());
		// The window is built after the error dialog is answered.
		String message = Fx.answer("OK");
		// The expected text is the translated fileNotFound message, formatted with the file.
		assertEquals(String.format(I18N.translate("fileNotFound", I18N.ERROR), missing), message);
		MainWindow window = Fx.window(MainWindow.class);

		Pane pane = Fx.call(() -> (Pane) ((ScrollPane) window.getScene().lookup("#scrollPane")).getContent());
		// The first child of the scene pane is the Open button, since no story scene is drawn.
		Button open = (Button) Fx.call(() -> pane.getChildren().get(0));
		assertEquals(I18N.translate("mainWindow.mniOpen.title"), open.getText());
		assertTrue(Fx.call(() -> MinStory.CURRENTSTORY.get().isEmpty()));
	}
}
