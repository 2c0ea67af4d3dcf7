/*
 * Starts the editor inside the test JVM without a story and checks its empty main window, then
 * builds a new story through the new-story dialog. The second test runs the editor as a separate
 * process, so that command-line errors can end it with a status. Buttons and dialogs are driven
 * from the test thread through the Fx helpers, which hand the work to the JavaFX thread.
 */
package org.pelrotec.minstory.editor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelrotec.minstory.Fx.call;
import static org.pelrotec.minstory.Fx.node;
import static org.pelrotec.minstory.Fx.waitFor;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.pelrotec.minstory.Fx;
import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.util.I18N;

/**
 * The editor started without a story, and with arguments that it refuses.
 */
class EditorStartTest {

	@Test
	void startsWithTheNoStoryPaneAndNewStoryRefusesAMalformedWebsite() {
		// Fx.launch returns at once because JavaFX starts on a daemon thread, so Fx.window waits,
		// up to its timeout, for the main window to show.
		Fx.launch(Editor.class);
		MainWindow window = Fx.window(MainWindow.class);
		List<Node> buttons = call(() -> List.copyOf(((Pane) ((TitledPane) node(window, "tipScene")).getContent()).getChildren()));
		assertEquals(List.of("btnNewStory", "btnOpenStory"), buttons.stream().map(Node::getId).toList());
		assertTrue(call(() -> node(window, "btnElementEdit").isDisabled()));
		// Delete and a double click in the empty tree do nothing.
		Fx.run(() -> {
			// The handlers are called directly instead of through real input; the test passes as
			// long as neither throws while there is no story.
			window.getScene().getOnKeyReleased().handle(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DELETE, false, false, false, false));
			node(window, "trvElements").getOnMouseClicked().handle(Fx.clicked(MouseButton.PRIMARY, 2));
		});

		// press only queues the click, because the dialog is modal and Fx.run would block until
		// the dialog closed.
		Fx.press(window, "btnNewStory");
		Window dialog = Fx.dialog("txfGameTitle");
		Fx.run(() -> {
			((TextField) node(dialog, "txfGameTitle")).setText("Mine");
			((TextField) node(dialog, "txfGameWebsite")).setText("no website");
			ComboBox<?> start = node(dialog, "cmbStartScene");
			start.getEditor().setText("intro");
			// An editable combo box only takes typed text as its value once it is committed.
			start.commitValue();
		});
		Fx.press(dialog, "btnOk");
		// The refused website keeps the dialog open, so the same dialog gets a valid address and
		// is confirmed again.
		assertEquals(I18N.translate("editor.storyEditNewDialog.invalidURLMessage.text", I18N.ERROR), Fx.answer("OK"));
		Fx.run(() -> ((TextField) node(dialog, "txfGameWebsite")).setText("https://example.com/mine"));
		Fx.press(dialog, "btnOk");

		EditorStory story = waitFor(() -> Editor.getCurrentStory().orElse(null));
		assertEquals("Mine", story.getTitle());
		assertEquals("intro", story.getStartSceneID());
		assertEquals("https://example.com/mine", story.getURL().get().toString());
		assertEquals(1, story.getChildCount());
	}

	@Test
	void moreThanOneArgumentOrAnUnreadableFileIsAnError() throws Exception {
		// runProgram puts the exit status first and then the output, so "1\n" is the status, and
		// the whole result is the failure message.
		String result = Fx.runProgram(Editor.class, "a.xml", "b.xml");
		assertTrue(result.startsWith("1\n") && result.contains(I18N.translate("tooManyParameters", I18N.ERROR)), result);
		result = Fx.runProgram(Editor.class, "no-such-story.xml");
		assertTrue(result.startsWith("1\n") && result.contains(String.format(I18N.translate("fileNotFound", I18N.ERROR), "no-such-story.xml")), result);
	}
}
