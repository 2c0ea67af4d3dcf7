/*
 * Drives one player window through its menus against a story that Fx.writeStory creates. The
 * player is launched once for the whole class, and the window and its scroll pane are kept in
 * static fields. Before each test, Player.restart returns the story to its start scene, so the
 * tests need not run in any order, except quitEndsTheProgram. That test carries the highest @Order
 * so that JUnit runs it after the unannotated tests, because it ends the program the other tests
 * run in. Reads of JavaFX state go through Fx.call, and changes that finish later are awaited with
 * waitFor.
 */
package org.pelrotec.minstory.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelrotec.minstory.Fx.call;
import static org.pelrotec.minstory.Fx.choose;
import static org.pelrotec.minstory.Fx.dialog;
import static org.pelrotec.minstory.Fx.node;
import static org.pelrotec.minstory.Fx.press;
import static org.pelrotec.minstory.Fx.waitFor;

import java.io.File;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.transform.Scale;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.pelrotec.minstory.Fx;
import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.player.gui.MainWindow;
import org.pelrotec.minstory.prefs.Preferences;
import org.pelrotec.minstory.prefs.UnzipPreference;
import org.pelrotec.minstory.util.I18N;

/**
 * The player's jobs, with the player started on a story file.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerTest {

	@TempDir
	static File dir;

	private static MainWindow window;
	private static ScrollPane scrollPane;

	@BeforeAll
	static void start() throws Exception {
		Fx.launch(Player.class, Fx.writeStory(dir).getPath());
		window = Fx.window(MainWindow.class);
		scrollPane = node(window, "scrollPane");
	}

	@BeforeEach
	void restart() {
		// Without this reset, a test that clicked the hotspot would leave the next test on scene
		// two with undo history.
		Fx.run(() -> Player.restart());
	}

	@Test
	void showsTheStartScene() {
		List<Node> nodes = sceneNodes();
		// The start scene draws its text, image and hotspot as nodes in that order: a text area,
		// an image view and a hyperlink.
		assertEquals(3, nodes.size());
		assertEquals("a < b & c", ((TextArea) nodes.get(0)).getText());
		// An image that loaded without error shows that its path was resolved from the story
		// file's directory.
		assertFalse(call(() -> ((ImageView) nodes.get(1)).getImage().isError()));
		assertEquals("Go\nnext", call(() -> ((Hyperlink) nodes.get(2)).getTooltip().getText()));
	}

	@Test
	void clickingAHotspotChangesTheScene() {
		// Index 2 is the hotspot, whose click action changes the scene to two.
		Fx.click(sceneNodes().get(2), MouseButton.PRIMARY, 1);
		assertEquals("two", currentScene());
		assertEquals(1, sceneNodes().size());
	}

	@Test
	void undoAndRedoFollowTheSceneChanges() {
		Fx.click(sceneNodes().get(2), MouseButton.PRIMARY, 1);
		choose(window, "mniUndo");
		// The menu action does not take effect at once, so the test polls instead of asserting
		// directly.
		waitFor(() -> currentSceneNow().equals("one"));
		choose(window, "mniRedo");
		waitFor(() -> currentSceneNow().equals("two"));
		assertEquals(1, sceneNodes().size());
	}

	@Test
	void restartGoesBackToTheStartSceneAndClearsTheHistory() {
		Fx.click(sceneNodes().get(2), MouseButton.PRIMARY, 1);
		choose(window, "mniRestart");
		waitFor(() -> currentSceneNow().equals("one"));
		// Restart also empties the undo history, not only the current scene.
		assertFalse(call(() -> Player.getCurrentStory().get().isUndoPossible()));
	}

	@Test
	void theViewScalesDownToFitAndResetSizeSetsItBack() {
		Fx.run(() -> {
			// The window size minus the viewport size is the space taken by the frame and menus.
			// Adding 400 by 300 leaves a viewport of exactly 400 by 300.
			Bounds area = scrollPane.getViewportBounds();
			window.setWidth(window.getWidth() - area.getWidth() + 400);
			window.setHeight(window.getHeight() - area.getHeight() + 300);
		});
		// The story is 800 by 600, so fitting a 400 by 300 viewport gives a scale of 400 / 800 =
		// 300 / 600 = 0.5. The comparison allows rounding.
		waitFor(() -> Math.abs(scale() - 0.5) < 0.001);

		choose(window, "mniResetSize");
		// Reset size goes back to scale 1 and enlarges the window until the full 800 pixel width
		// fits.
		waitFor(() -> scale() == 1.0 && scrollPane.getViewportBounds().getWidth() >= 800);
	}

	@Test
	void aboutGameAndAboutShowTheirTexts() {
		choose(window, "mniAboutGame");
		Window about = dialog("txfGameTitle");
		assertEquals("Test", call(() -> ((TextField) node(about, "txfGameTitle")).getText()));
		assertEquals("800x600", call(() -> ((TextField) node(about, "txfGameDimension")).getText()));
		// The count is 2 because the written story has scenes one and two.
		assertEquals("2", call(() -> ((TextField) node(about, "txfSceneCount")).getText()));
		assertEquals("Ann", call(() -> ((TextField) node(about, "txfAuthorName")).getText()));
		press(about, "btnOk");
		waitFor(() -> !about.isShowing());

		choose(window, "mniAbout");
		Window aboutPlayer = dialog("txaAbout");
		assertTrue(call(() -> ((TextArea) node(aboutPlayer, "txaAbout")).getText().contains(Player.VERSION)));
		press(aboutPlayer, "btnOk");
		waitFor(() -> !aboutPlayer.isShowing());
	}

	@Test
	void preferencesAreKept() {
		// Preferences last beyond the test, so the old values are saved here and restored in the
		// finally block.
		boolean internet = Preferences.isInternetAllowed();
		UnzipPreference unzip = Preferences.getUnzipFiles();
		try {
			choose(window, "mniPreferences");
			Window preferences = dialog("chkAllowInternet");
			Fx.run(() -> {
				((CheckBox) node(preferences, "chkAllowInternet")).setSelected(!internet);
				((ChoiceBox<UnzipPreference>) node(preferences, "chbUnzipFiles")).setValue(UnzipPreference.NO);
			});
			press(preferences, "btnOk");
			waitFor(() -> !preferences.isShowing());
			assertEquals(!internet, Preferences.isInternetAllowed());
			assertEquals(UnzipPreference.NO, Preferences.getUnzipFiles());
		} finally {
			Preferences.setInternetAllowed(internet);
			Preferences.setUnzipFiles(unzip);
		}
	}

	@Test
	void moreThanOneArgumentIsAnError() throws Exception {
		// A second process is run, so this window is not affected. The result starts with 1 on its
		// own line and includes the tooManyParameters error text.
		String result = Fx.runProgram(Player.class, "a.zip", "b.zip");
		assertTrue(result.startsWith("1\n"), result);
		assertTrue(result.contains(I18N.translate("tooManyParameters", I18N.ERROR)), result);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void quitEndsTheProgram() {
		// Quit must end the program with exit status 0.
		assertEquals(0, Fx.exitStatus(() -> choose(window, "mniQuit")));
	}

	private static List<Node> sceneNodes() {
		// The children are copied on the JavaFX thread, so later reads do not race with scene
		// changes.
		return call(() -> List.copyOf(((javafx.scene.layout.Pane) scrollPane.getContent()).getChildren()));
	}

	private static String currentScene() {
		// currentSceneNow does the read itself; this wrapper runs it through Fx.call for direct
		// assertions, while waitFor calls currentSceneNow as it is.
		return call(PlayerTest::currentSceneNow);
	}

	private static String currentSceneNow() {
		return MinStory.CURRENTSTORY.get().get().getCurrentScene().get().getID();
	}

	private static double scale() {
		// The scene pane's first transform is a Scale, and its x factor is the view's current
		// zoom.
		return ((Scale) scrollPane.getContent().getTransforms().get(0)).getX();
	}
}
