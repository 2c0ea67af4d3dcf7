/*
 * Tests the editor's jobs through one editor that is launched once for the class, on a story that
 * Fx.writeStory puts in a temporary folder. The main window and the editor's current story are
 * static state shared by every test. Before each test the story file is written again and
 * reopened, so changes made by one test do not reach the next. The tests press buttons and choose
 * menu items with queued clicks, and answer the dialogs with Fx.answer. They read the story, the
 * status label and the preview nodes through the helpers at the end, which do their reading on the
 * JavaFX thread.
 */
package org.pelrotec.minstory.editor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelrotec.minstory.Fx.answer;
import static org.pelrotec.minstory.Fx.call;
import static org.pelrotec.minstory.Fx.choose;
import static org.pelrotec.minstory.Fx.dialog;
import static org.pelrotec.minstory.Fx.node;
import static org.pelrotec.minstory.Fx.press;
import static org.pelrotec.minstory.Fx.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.scene.transform.Scale;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pelrotec.minstory.Fx;
import org.pelrotec.minstory.action.ChangeScene;
import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.io.Storage;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.GetID;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.story.StoryPath;
import org.pelrotec.minstory.story.Text;
import org.pelrotec.minstory.util.I18N;

/**
 * The editor's jobs, with the editor started on a story file; each test opens the story anew.
 */
class EditorTest {

	@TempDir
	static File dir;

	private static MainWindow window;
	private static File storyFile;

	@BeforeAll
	static void start() throws Exception {
		// The file is written before launch, so the editor gets it as its only argument.
		storyFile = Fx.writeStory(dir);
		Fx.launch(Editor.class, storyFile.getPath());
		window = Fx.window(MainWindow.class);
	}

	@BeforeEach
	void open() throws Exception {
		// The file is written again because the save test overwrites story.xml with a changed
		// title.
		Fx.writeStory(dir);
		Fx.run(() -> {
			try {
				// No folder is given here; the ZIP test below passes the folder to unpack into.
				Editor.open(storyFile, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The first preview node only has a scene once the preview has been rebuilt for the
		// reopened story.
		waitFor(() -> preview().get(0).getScene() != null);
	}

	@Test
	void showsTheOpenStoryAndItsStatus() {
		TreeView<?> tree = node(window, "trvElements");
		assertEquals(2, call(() -> tree.getRoot().getChildren().size()));
		// Scene one shows three nodes, one each for t1, i1 and h1.
		assertEquals(3, preview().size());
		// The start scene is selected, so only scene actions are enabled.
		assertTrue(call(() -> node(window, "btnElementMove").isDisabled() && !node(window, "btnElementEdit").isDisabled()));
		// The status label gets the title "Test" and the scene count 2.
		assertEquals(String.format(I18N.translate("editor.mainWindow.lblStoryInfo.namedStory.title"), "Test", 2), status());
		assertEquals(String.format(I18N.translate("editor.mainWindow.tboPreviewInfo.scene.title"), "one", 3),
				call(() -> ((TitledPane) node(window, "tipScene")).getText()));
	}

	@Test
	void editStoryCreatesATypedStartSceneAfterAsking() {
		choose(window, "mniStoryEdit");
		Window edit = dialog("cmbStartScene");
		Fx.run(() -> {
			ComboBox<?> start = node(edit, "cmbStartScene");
			// "extra" names no existing scene, so confirming asks whether to create it, and yes
			// raises the scene count from 2 to 3.
			start.getEditor().setText("extra");
			start.commitValue();
		});
		press(edit, "btnOk");
		assertEquals(String.format(I18N.translate("editor.storyEditNewDialog.createSceneQuestion.text", I18N.ERROR), "extra"),
				answer(I18N.translate("yes")));
		waitFor(() -> !edit.isShowing());
		assertEquals("extra", story().getStartSceneID());
		assertEquals(3, story().getChildCount());
	}

	@Test
	void openAsksFirstWhenTheStoryIsUnsaved() throws Exception {
		// Changing the title marks the story unsaved, so opening asks first.
		Fx.run(() -> story().setTitle("Changed"));
		EditorStory before = story();
		choose(window, "mniOpen");
		assertEquals(I18N.translate("openQuestionDialog.text", I18N.ERROR), answer(I18N.translate("no")));
		// Answering no keeps the same story object, and the identity is compared on the JavaFX
		// thread.
		assertTrue(call(() -> before == story()));

		// A ZIP file is unpacked into the folder that the user chose.
		File zip = new File(dir, "story.zip");
		// The export packs red.png as the entry images/0_red.png, since it is the first image, and
		// points the XML's src at that entry.
		Storage.exportStoryToFile(before, zip);
		File folder = Files.createDirectory(new File(dir, "unpacked").toPath()).toFile();
		Fx.run(() -> {
			try {
				Editor.open(zip, folder);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The story file becomes the story.xml unpacked into the chosen folder, not the ZIP file.
		assertEquals(new File(folder, "story.xml"), story().getStoryFile().get());
		// Index 1 is the image, because the preview keeps the z order, which is 0, 1 and 2 for t1,
		// i1 and h1.
		assertFalse(call(() -> ((ImageView) preview().get(1)).getImage().isError()));
	}

	@Test
	void saveWritesTheStoryFileAndMarksItSaved() throws Exception {
		Fx.run(() -> story().setTitle("Changed"));
		// A trailing "*" in the status marks unsaved changes.
		assertTrue(status().endsWith("*"));
		choose(window, "mniSave");
		// The save is queued with the menu click, so the test polls until the story reports that
		// it is saved.
		waitFor(() -> story().isSaved());
		assertFalse(status().endsWith("*"));
		assertTrue(Files.readString(storyFile.toPath()).contains("<title>Changed</title>"));
	}

	@Test
	void addSceneRefusesAnEmptyOrTakenID() {
		choose(window, "mniSceneAdd");
		Window add = dialog("txfSceneID");
		String refused = I18N.translate("editor.sceneEditNewDialog.invalidSceneIDMessage.text", I18N.ERROR);
		press(add, "btnOk");
		assertEquals(refused, answer("OK"));
		Fx.run(() -> ((TextField) node(add, "txfSceneID")).setText("t1"));
		// "t1" belongs to a text element, so a new scene ID is checked against element IDs as well
		// as scene IDs.
		press(add, "btnOk");
		assertEquals(refused, answer("OK"));
		Fx.run(() -> ((TextField) node(add, "txfSceneID")).setText("three"));
		press(add, "btnOk");
		waitFor(() -> story().containsScene("three"));
	}

	@Test
	void editSceneRenamesIt() {
		// Selecting through the story model is enough for the edit menu item to act on scene two.
		Fx.run(() -> story().setSelectedElement(new StoryPath("two")));
		choose(window, "mniElementEdit");
		Window edit = dialog("txfSceneID");
		Fx.run(() -> ((TextField) node(edit, "txfSceneID")).setText("second"));
		press(edit, "btnOk");
		waitFor(() -> story().containsScene("second") && !story().containsScene("two"));
		assertTrue(status().endsWith("*"));
		// The links into the scene and the selection follow the new ID.
		assertEquals("second", ((ChangeScene) ((Hotspot) scene("one").getElement("h1").get()).getMouseClickAction().get()).getSceneID());
		assertEquals(new StoryPath("second"), story().getSelectedElement());

		Fx.run(() -> scene("second").addElement(new Text("t2", 0, 0, 0, 10, 10, "In the renamed scene")));
		// The renamed scene's tree row now lists h2 and the new t2, which shows that the tree
		// still follows the scene after its rename.
		assertEquals(2, call(() -> ((TreeView<?>) node(window, "trvElements")).getRoot().getChildren().get(1).getChildren().size()));
	}

	@Test
	void addTextRefusesATakenIDOrABadNumber() {
		choose(window, "mniTextAdd");
		// All the element dialogs share the gpnOuterPane id, so the test waits for that id.
		Window add = dialog("gpnOuterPane");
		Fx.run(() -> {
			((TextField) node(add, "txfID")).setText("h1");
			((TextArea) add.getScene().lookup(".text-area")).setText("New text");
		});
		// "h1" is already used by a hotspot, so the ID is refused; after that, -5 and an empty X
		// are refused as numbers.
		press(add, "btnOk");
		assertEquals(I18N.translate("editor.elementDialog.invalidId.message", I18N.ERROR), answer("OK"));
		Fx.run(() -> {
			((TextField) node(add, "txfID")).setText("t2");
			((Spinner<?>) node(add, "spnX")).getEditor().setText("-5");
		});
		press(add, "btnOk");
		assertEquals(I18N.translate("editor.elementDialog.invalidSpinner.message", I18N.ERROR), answer("OK"));
		Fx.run(() -> ((Spinner<?>) node(add, "spnX")).getEditor().setText(""));
		press(add, "btnOk");
		assertEquals(I18N.translate("editor.elementDialog.invalidSpinner.message", I18N.ERROR), answer("OK"));
		Fx.run(() -> ((Spinner<?>) node(add, "spnX")).getEditor().setText("5"));
		press(add, "btnOk");
		Text text = (Text) waitFor(() -> scene("one").getElement("t2").orElse(null));
		assertEquals("New text", text.getText());
		assertEquals(5, text.getX());
		// The new text goes above the existing z values 0 to 2 of scene one, the scene selected at
		// start, so its z is 3.
		assertEquals(3, text.getZ());
	}

	@Test
	void addHotspotLeadsToTheChosenScene() {
		choose(window, "mniHotspotAdd");
		Window add = dialog("gpnOuterPane");
		Fx.run(() -> {
			((TextField) node(add, "txfID")).setText("h3");
			@SuppressWarnings("unchecked")
			ComboBox<Scene> scenes = (ComboBox<Scene>) add.getScene().lookup(".combo-box");
			scenes.setValue(story().getScene("two").get());
			((TextArea) add.getScene().lookup(".text-area")).setText("Tip");
		});
		press(add, "btnOk");
		Hotspot hotspot = (Hotspot) waitFor(() -> scene("one").getElement("h3").orElse(null));
		assertEquals("two", ((ChangeScene) hotspot.getMouseClickAction().get()).getSceneID());
		assertEquals("Tip", hotspot.getToolTip().get());
	}

	@Test
	void doubleClickInThePreviewEditsTheElement() {
		// Preview index 0 is t1, the lowest in z, and a double click opens its edit dialog.
		Fx.click(preview().get(0), MouseButton.PRIMARY, 2);
		Window edit = dialog("gpnOuterPane");
		Fx.run(() -> ((TextArea) edit.getScene().lookup(".text-area")).setText("Edited"));
		press(edit, "btnOk");
		waitFor(() -> ((Text) scene("one").getElement("t1").get()).getText().equals("Edited"));
		assertEquals("Edited", call(() -> ((TextArea) preview().get(0)).getText()));
	}

	@Test
	void editImageShowsItsPreviewAndSize() {
		Fx.run(() -> story().setSelectedElement(new StoryPath("one", "i1")));
		press(window, "btnElementEdit");
		Window edit = dialog("gpnOuterPane");
		assertTrue(call(() -> edit.getScene().getRoot().lookupAll(".label").stream()
				.anyMatch(l -> ((Label) l).getText().equals(String.format(I18N.translate("editor.element.image.dimensions"), 40, 30)))));
		Fx.run(() -> ((Spinner<?>) node(edit, "spnWidth")).getEditor().setText("90"));
		press(edit, "btnOk");
		waitFor(() -> ((Image) scene("one").getElement("i1").get()).getWidth() == 90);
	}

	@Test
	void editHotspotWithoutTooltipOpensItsDialog() {
		Fx.run(() -> story().setSelectedElement(new StoryPath("two", "h2")));
		press(window, "btnElementEdit");
		Window edit = dialog("gpnOuterPane");
		// A hotspot without a tooltip shows an empty text area.
		assertEquals("", call(() -> ((TextArea) edit.getScene().lookup(".text-area")).getText()));
		press(edit, "btnCancel");
		waitFor(() -> !edit.isShowing());
	}

	@Test
	void removeAsksAndKeepsTheStartSceneAndRedirectsHotspots() {
		Fx.run(() -> story().setSelectedElement(new StoryPath("one", "t1")));
		press(window, "btnElementRemove");
		answer(I18N.translate("yes"));
		waitFor(() -> scene("one").getElement("t1").isEmpty());

		Fx.run(() -> story().setSelectedElement(new StoryPath("one")));
		press(window, "btnElementRemove");
		answer(I18N.translate("yes"));
		// After the removal is confirmed, removing the start scene "one" is refused with a
		// message.
		assertEquals(I18N.translate("editor.mainWindow.removeElement.removeStartScene.text", I18N.ERROR), answer("OK"));
		assertTrue(story().containsScene("one"));

		// The preview of a removed scene gives way to the start scene's.
		Fx.run(() -> {
			story().addScene(new Scene("three", List.of(new Text("t3", 0, 0, 0, 10, 10, "Three"))));
			story().setSelectedElement(new StoryPath("three"));
		});
		press(window, "btnElementRemove");
		answer(I18N.translate("yes"));
		waitFor(() -> !story().containsScene("three"));
		// With t1 gone and scene three removed, the preview shows scene one again: the image and
		// the hotspot, which is drawn as a hyperlink.
		assertEquals(List.of(ImageView.class, Hyperlink.class), preview().stream().map(Object::getClass).toList());

		// A hotspot added since the story was opened is redirected too.
		Fx.run(() -> scene("one").addElement(new Hotspot("h3", 0, 0, 0, 10, 10, null, new ChangeScene("two"))));
		Fx.run(() -> story().setSelectedElement(new StoryPath("two")));
		press(window, "btnElementRemove");
		answer(I18N.translate("yes"));
		// Scene two is still the destination of h1 and h3, so the editor asks again; answering yes
		// points both at scene one.
		assertEquals(I18N.translate("editor.mainWindow.removeSceneWithReferencesQuestion.text", I18N.ERROR), answer(I18N.translate("yes")));
		waitFor(() -> !story().containsScene("two"));
		for (String hotspot : new String[] { "h1", "h3" }) {
			assertEquals("one", ((ChangeScene) ((Hotspot) scene("one").getElement(hotspot).get()).getMouseClickAction().get()).getSceneID());
		}
		assertTrue(status().endsWith("*"));
	}

	@Test
	void stackingOrderFollowsTheButtonsAndKeys() {
		Fx.run(() -> story().setSelectedElement(new StoryPath("one", "t1")));
		press(window, "btnElementMoveTop");
		// Moving to the top gives t1 the z value 2, the highest of the three elements in scene
		// one.
		waitFor(() -> scene("one").getElement("t1").get().getZ() == 2);
		Fx.run(() -> window.getScene().getOnKeyReleased().handle(
				new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.PAGE_DOWN, false, false, false, false)));
		// PAGE_DOWN lowers t1 one step, from 2 to 1.
		assertEquals(1, scene("one").getElement("t1").get().getZ());
		// The moved element's row in the tree stays selected.
		TreeView<?> tree = node(window, "trvElements");
		assertEquals("t1", call(() -> ((GetID) tree.getTreeItem(tree.getSelectionModel().getSelectedIndex()).getValue()).getID()));
		// t1 now sits at index 1 of the preview. Its stored text holds entities escaped one level
		// deep, and the preview shows them decoded.
		assertEquals("a < b & c", call(() -> ((TextArea) preview().get(1)).getText()));
	}

	@Test
	void moveElementToAnotherScene() {
		Fx.run(() -> story().setSelectedElement(new StoryPath("one", "t1")));
		press(window, "btnElementMove");
		ComboBox<Scene> choice = waitFor(() -> {
			Window d = Fx.window(w -> w.getScene().lookup(".combo-box") != null);
			return d == null ? null : (ComboBox<Scene>) d.getScene().lookup(".combo-box");
		});
		// Index 0 is scene two, as the assertion below expects.
		Fx.run(() -> choice.getSelectionModel().select(0));
		answer("OK");
		waitFor(() -> scene("two").getElement("t1").isPresent() && scene("one").getElement("t1").isEmpty());
	}

	@Test
	void selectingInTheTreeSelectsTheElementAndRightClickShowsTheMenu() {
		TreeView<?> tree = node(window, "trvElements");
		Fx.run(() -> {
			// The second child of scene one's row is i1, and selecting it in the tree selects it
			// in the story.
			TreeItem<?> image = tree.getRoot().getChildren().get(0).getChildren().get(1);
			((TreeView<Object>) tree).getSelectionModel().select((TreeItem<Object>) image);
		});
		assertEquals(new StoryPath("one", "i1"), story().getSelectedElement());
		assertEquals(String.format(I18N.translate("editor.mainwindow.elementPanel.selected"), "i1"),
				call(() -> ((TitledPane) node(window, "tipElementInfo")).getText()));

		// A right click on t1's preview node selects t1 and shows a context menu.
		Fx.click(preview().get(0), MouseButton.SECONDARY, 1);
		assertEquals(new StoryPath("one", "t1"), story().getSelectedElement());
		assertTrue(call(() -> Window.getWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing())));
		// The windows are copied into a list first, because hiding a menu changes
		// Window.getWindows while it is being streamed.
		Fx.run(() -> List.copyOf(Window.getWindows()).stream().filter(ContextMenu.class::isInstance).forEach(w -> ((ContextMenu) w).hide()));
	}

	@Test
	void thePreviewScalesDownToFitItsPane() {
		// The story is 800 by 600; it is scaled down at the start and at a width of 500, and at a
		// width of 1400 it is shown at exactly 1.0, never scaled up.
		assertTrue(call(() -> previewScale() < 1.0));
		Fx.run(() -> window.setWidth(500));
		waitFor(() -> previewScale() < 1.0);
		Fx.run(() -> window.setWidth(1400));
		waitFor(() -> previewScale() == 1.0);
	}

	@Test
	void aboutShowsTheVersion() {
		choose(window, "mniAbout");
		Window about = dialog("txaAbout");
		assertTrue(call(() -> ((TextArea) node(about, "txaAbout")).getText().contains(Editor.VERSION)));
		press(about, "btnOk");
		waitFor(() -> !about.isShowing());
	}

	@Test
	void quitAsksWhenUnsavedAndNoKeepsTheWindowOpen() {
		Fx.run(() -> story().setTitle("Changed"));
		// The close request is handled directly, and answering no consumes the event, so the
		// window stays open.
		WindowEvent close = new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST);
		Fx.later(() -> window.getOnCloseRequest().handle(close));
		assertEquals(I18N.translate("quitQuestionDialog.text", I18N.ERROR), answer(I18N.translate("no")));
		waitFor(close::isConsumed);
		assertTrue(window.isShowing());

		// exitStatus catches the System.exit call from quitting and returns its status, or -1 if
		// the call does not come within the timeout.
		assertEquals(0, Fx.exitStatus(() -> {
			choose(window, "mniQuit");
			answer(I18N.translate("yes"));
		}));
	}

	/**
	 * Each helper reads on the JavaFX thread through call; previewScale is only used inside call.
	 */
	private static EditorStory story() {
		return call(() -> Editor.getCurrentStory().get());
	}

	private static Scene scene(String id) {
		return story().getScene(id).get();
	}

	private static String status() {
		return call(() -> ((Label) node(window, "lblStoryInfo")).getText());
	}

	private static Group previewGroup() {
		// The preview sits in a ScrollPane whose Group holds a scaled Group, and that Group holds
		// the Pane of element nodes.
		ScrollPane pane = (ScrollPane) ((TitledPane) node(window, "tipScene")).getContent();
		return (Group) ((Group) pane.getContent()).getChildren().get(0);
	}

	private static List<Node> preview() {
		return call(() -> List.copyOf(((Pane) previewGroup().getChildren().get(0)).getChildren()));
	}

	private static double previewScale() {
		// The Scale is the scaled Group's first transform, and its X factor stands for the whole
		// preview scale.
		return ((Scale) previewGroup().getTransforms().get(0)).getX();
	}
}
