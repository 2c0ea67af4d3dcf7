/*
 * Runs the editor's main window. It loads the layout from FXML with itself as controller, then
 * wires menus, buttons, keys and a tree view to actions on the current story, reached through
 * Editor and MinStory.CURRENTSTORY. Story swaps, story changes and tree changes arrive through the
 * observer methods, and each one rebuilds the element tree, refreshes status labels or enables and
 * disables element actions. Tree selection and story selection mirror each other: changed() writes
 * the tree's pick into the story, while childSelected() switches the scene and selects the
 * matching tree row. The scene preview sits inside a scaled Group in a ScrollPane and is rescaled
 * whenever the scene pane resizes.
 */
package org.pelrotec.minstory.editor.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.editor.gui.element.ElementGui;
import org.pelrotec.minstory.gui.Gui;
import org.pelrotec.minstory.gui.ScenePane;
import org.pelrotec.minstory.io.FileType;
import org.pelrotec.minstory.io.InvalidStoryFileException;
import org.pelrotec.minstory.io.Storage;
import org.pelrotec.minstory.prefs.Preferences;
import org.pelrotec.minstory.story.AddElement;
import org.pelrotec.minstory.story.DrawableElement;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.ElementZCoordinateComparator;
import org.pelrotec.minstory.story.GetID;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.story.Scene.ElementMoveDirection;
import org.pelrotec.minstory.story.Story;
import org.pelrotec.minstory.story.StoryPath;
import org.pelrotec.minstory.story.StoryTree;
import org.pelrotec.minstory.util.I18N;
import org.pelrotec.minstory.util.MessageType;
import org.pelrotec.minstory.util.StoryChange;
import org.pelrotec.minstory.util.StoryObserver;
import org.pelrotec.minstory.util.StorySwappedObserver;
import org.pelrotec.minstory.util.StoryTreeObserver;

/**
 * Serves as its own FXML controller and as listener for story swaps, story changes, tree structure
 * changes and the tree view's selected item.
 */
public class MainWindow extends Stage implements StorySwappedObserver, ChangeListener<TreeItem<StoryTree>>, StoryObserver, StoryTreeObserver {

	/**
	 * Injected by the FXMLLoader by matching fx:id to field name, so these stay null until
	 * loader.load() in showStage has run.
	 */
	@FXML
	private Button btnElementAdd, btnElementMoveTop, btnElementMoveUp, btnElementMoveDown, btnElementMoveBottom,
				btnElementMove, btnElementRemove, btnElementEdit, btnOpenStory, btnNewStory;
	@FXML
	private Label lblStoryInfo;
	@FXML
	private MenuItem mniAbout, mniExport, mniOpen, mniPreferences, mniSave, mniSaveAs, mniSceneAdd, mniStoryEdit, mniStoryNew, mniQuit,
			mniElementEdit, mniElementMove, mniElementRemove, mniHotspotAdd, mniImageAdd, mniTextAdd;
	@FXML
	private Menu mnuElementAdd, mnuElement, mnuStory;
	@FXML
	private TitledPane tipElementInfo, tipScene;
	@FXML
	private TreeView<StoryTree> trvElements;

	/**
	 * The context menu for the tree and the preview is built in initialize from new items that
	 * copy the FXML items' texts. handleAction accepts either set as the event source.
	 */
	private ContextMenu elementMenu;
	private MenuItem mniElementEditContext, mniElementMoveContext, mniElementRemoveContext, mniHotspotAddContext,
			mniImageAddContext, mniTextAddContext, mniSceneAddContext;
	private Menu mnuElementAddContext;
	/**
	 * Root node loaded from FXML and placed in the window's scene.
	 */
	private Pane myPane;

	/** The Group that holds the story elements */
	private Group previewGroup;

	// -----------------------------------------------------------------
	// SETTING UP THE USER INTERFACE
	// -----------------------------------------------------------------

	/**
	 * Opens the window by loading it from FXML file
	 */
	public void showStage() {
		// set the window title
		setTitle("MinStory");
		// load the FXML
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/editormainwindow.fxml"), I18N.TEXT.getBundle());
		// With this instance as controller, the @FXML fields are filled and initialize() is called
		// during load(), before any wiring below uses them.
		loader.setController(this);
		try {
			// A failed load is only printed to standard error here.
			myPane = loader.load();
		} catch (IOException e) {
			System.err.println("Error loading UI for editor main window");
			e.printStackTrace(System.err);
		}
		// Registers for replacement of the current story, which triggers storySwapped().
		MinStory.CURRENTSTORY.addObserver(this);
		// finally show the window
		javafx.scene.Scene scene = new javafx.scene.Scene(myPane);
		// The filter consumes these keys inside the tree, so the tree's own keyboard handling does
		// not move the selection. The element actions for them come from the scene's key-released
		// handler below.
		trvElements.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			switch (event.getCode()) {
				case DELETE: case PAGE_UP: case PAGE_DOWN: case HOME: case END:
					event.consume();
			}
		});
		// Acts on release, so holding a key down triggers one action when it is let go.
		scene.setOnKeyReleased(event -> {
			switch (event.getCode()) {
				case DELETE: removeElement();
						break;
				case PAGE_UP: moveElementUpDown(ElementMoveDirection.UP);
						break;
				case PAGE_DOWN: moveElementUpDown(ElementMoveDirection.DOWN);
						break;
				case HOME: moveElementUpDown(ElementMoveDirection.TOP);
						break;
				case END: moveElementUpDown(ElementMoveDirection.BOTTOM);
			}
		});
		setScene(scene);
		// quit() returns only when the user keeps the window open.
		setOnCloseRequest(event -> {
			quit();
			// Consuming the request stops the window from closing itself; it closes only if quit()
			// reaches Editor.quit().
			event.consume();
		});
		// Fills the tree, preview and labels for whatever story is current before the window first
		// appears.
		this.storySwapped();
		show();
		// The window's size is known only after show(); if it does not fit inside the primary
		// screen's visual bounds, it is maximized instead.
		Rectangle2D windowRectangle = new Rectangle2D(getX(), getY(), getWidth(), getHeight());
		if (!Screen.getPrimary().getVisualBounds().contains(windowRectangle)) {
			setMaximized(true);
		}
	}

	/**
	 * Initializes components after they are created from FXML. (Called by the
	 * FXMLLoader, not from user code.)
	 */
	public void initialize() {

		// Each context item gets the matching menu-bar item's text and its own handler into
		// handleAction.
		mniElementEditContext = new MenuItem(mniElementEdit.getText());
		mniElementEditContext.setOnAction(e -> handleAction(e));
		mniElementMoveContext = new MenuItem(mniElementMove.getText());
		mniElementMoveContext.setOnAction(e -> handleAction(e));
		mniElementRemoveContext = new MenuItem(mniElementRemove.getText());
		mniElementRemoveContext.setOnAction(e -> handleAction(e));
		mniSceneAddContext = new MenuItem(mniSceneAdd.getText());
		mniSceneAddContext.setOnAction(e -> handleAction(e));
		mniImageAddContext = new MenuItem(mniImageAdd.getText());
		mniImageAddContext.setOnAction(e -> handleAction(e));
		mniTextAddContext = new MenuItem(mniTextAdd.getText());
		mniTextAddContext.setOnAction(e -> handleAction(e));
		mniHotspotAddContext = new MenuItem(mniHotspotAdd.getText());
		mniHotspotAddContext.setOnAction(e -> handleAction(e));
		mnuElementAddContext = new Menu(mnuElementAdd.getText(), null, mniSceneAddContext, new SeparatorMenuItem(), mniHotspotAddContext,
				mniImageAddContext, mniTextAddContext);
		elementMenu = new ContextMenu(mnuElementAddContext, mniElementEditContext, mniElementMoveContext, mniElementRemoveContext);
		// The enablement is recomputed every time the menu opens. With no story, all items are
		// off. With only a scene selected (no element ID), only Move is off, since just elements
		// move between scenes. With an element selected, all items are on.
		elementMenu.setOnShowing(e -> {
			if (!Editor.getCurrentStory().isPresent()) {
				mniElementEditContext.setDisable(true);
				mniElementMoveContext.setDisable(true);
				mniElementRemoveContext.setDisable(true);
				mnuElementAddContext.setDisable(true);
			} else if (!Editor.getCurrentStory().get().getSelectedElement().getElementID().isPresent()) {
				mniElementEditContext.setDisable(false);
				mniElementMoveContext.setDisable(true);
				mniElementRemoveContext.setDisable(false);
				mnuElementAddContext.setDisable(false);
			} else {
				mniElementEditContext.setDisable(false);
				mniElementMoveContext.setDisable(false);
				mniElementRemoveContext.setDisable(false);
				mnuElementAddContext.setDisable(false);
			}
		});
		// Tree selection changes go to changed(), which copies them into the story's selection.
		trvElements.getSelectionModel().selectedItemProperty().addListener(this);
		// A change in either height or width rescales the preview to the new viewport.
		tipScene.heightProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				changePreviewScale();
			}
		});
		tipScene.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				changePreviewScale();
			}
		});
		// A primary double-click edits the selected element or scene; a secondary click opens the
		// context menu at the pointer's screen position.
		trvElements.setOnMouseClicked(e -> {
			switch (e.getButton()) {
				case PRIMARY:
					if (e.getClickCount() == 2) {
						editElement();
					}
					break;
				case SECONDARY:
					showElementContextMenu(trvElements, e.getScreenX(), e.getScreenY());
					break;
				default: break;
			}
		});
		// Opens a temporary menu of the menu bar's add items at the click point.
		btnElementAdd.setOnMouseClicked(e -> {
			ContextMenu mnuTemp = new ContextMenu(mniSceneAdd, new SeparatorMenuItem(), mniHotspotAdd, mniImageAdd, mniTextAdd);
			mnuTemp.show(btnElementAdd, e.getScreenX(), e.getScreenY());
		});
		// The story items need a loaded story, so their state is refreshed each time the Story
		// menu opens.
		mnuStory.setOnShowing(e -> {
			mniStoryEdit.setDisable(!Editor.getCurrentStory().isPresent());
			mniSave.setDisable(!Editor.getCurrentStory().isPresent());
			mniSaveAs.setDisable(!Editor.getCurrentStory().isPresent());
			mniExport.setDisable(!Editor.getCurrentStory().isPresent());
		});
	}

	/**
	 * Method to catch all UI events in the main window.
	 * 
	 * @param e the event
	 */
	public void handleAction(ActionEvent e) {
		// Dispatches by the identity of the event source, so one action serves its menu-bar item,
		// its context item and its button alike.
		if (e.getSource() == mniQuit) {
			quit();
		} else if (e.getSource() == mniAbout) {
			Gui.showAbout(this, I18N.translate("editor.aboutDialog.title"),
					String.format(I18N.translate("editor.aboutDialog.text"), Editor.VERSION, Editor.COPYRIGHT_DURATION, "Alex Example",
							"author@mail.example", "https://author.example"));
		} else if (e.getSource() == mniOpen || e.getSource() == btnOpenStory) {
			open();
		} else if (e.getSource() == mniSave) {
			save();
		} else if (e.getSource() == mniSaveAs) {
			saveAs(false);
		} else if (e.getSource() == mniExport) {
			saveAs(true);
		} else if (e.getSource() == mniPreferences) {
			Gui.showPreferencesDialog(this);
		} else if (e.getSource() == mniStoryEdit) {
			editStory();
		} else if (e.getSource() == mniStoryNew || e.getSource() == btnNewStory) {
			newStory();
		} else if (e.getSource() == mniElementEdit || e.getSource() == mniElementEditContext || e.getSource() == btnElementEdit) {
			editElement();
		} else if (e.getSource() == mniSceneAdd || e.getSource() == mniSceneAddContext) {
			// Passing null asks for a new scene, while editElement passes an existing scene to
			// edit it.
			org.pelrotec.minstory.editor.gui.Gui.showEditNewScene(this, null);
		} else if (e.getSource() == mniHotspotAdd || e.getSource() == mniHotspotAddContext) {
			ElementGui.createAddElement(this, AddElement.HOTSPOT).showStage();
		} else if (e.getSource() == mniTextAdd || e.getSource() == mniTextAddContext) {
			ElementGui.createAddElement(this, AddElement.TEXT).showStage();
		} else if (e.getSource() == mniImageAdd || e.getSource() == mniImageAddContext) {
			ElementGui.createAddElement(this, AddElement.IMAGE).showStage();
		} else if (e.getSource() == mniElementRemove || e.getSource() == mniElementRemoveContext || e.getSource() == btnElementRemove) {
			removeElement();
		} else if (e.getSource() == btnElementMoveDown) {
			moveElementUpDown(ElementMoveDirection.DOWN);
		} else if (e.getSource() == btnElementMoveUp) {
			moveElementUpDown(ElementMoveDirection.UP);
		} else if (e.getSource() == btnElementMoveBottom) {
			moveElementUpDown(ElementMoveDirection.BOTTOM);
		} else if (e.getSource() == btnElementMoveTop) {
			moveElementUpDown(ElementMoveDirection.TOP);
		} else if (e.getSource() == mniElementMove || e.getSource() == btnElementMove || e.getSource() == mniElementMoveContext) {
			// Relies on a story and a selected element being present. childSelected and the
			// context menu's onShowing disable the move controls when only a scene is selected.
			EditorStory story = Editor.getCurrentStory().get();
			StoryPath selectedElement = story.getSelectedElement();
			Scene scene = story.getScene(selectedElement.getSceneID()).get();
			org.pelrotec.minstory.editor.gui.Gui.showMoveElementDialog(null, scene,
					scene.getElement(selectedElement.getElementID().get()).get());
		}
	}

	/**
	 * Opens the editor for the selected element, cast to DrawableElement, or the scene editor when
	 * the selection names only a scene.
	 */
	void editElement() {
		if (!Editor.getCurrentStory().isPresent()) return;
		StoryPath selected = Editor.getCurrentStory().get().getSelectedElement();
		if (selected.getElementID().isPresent()) {
			ElementGui.createEditElement(this,
					(DrawableElement) Editor.getCurrentStory().get().getScene(selected.getSceneID()).get().getElement(selected.getElementID().get()).get())
					.showStage();
		} else {
			org.pelrotec.minstory.editor.gui.Gui.showEditNewScene(this,
					Editor.getCurrentStory().get().getScene(selected.getSceneID()).get());
		}
	}

	/**
	 * Moves the selected element in the current editor scene's stacking order
	 * 
	 * @param direction The direction in which the element should be moved
	 *                  (UP, DOWN, TOP or BOTTOM)
	 */
	private void moveElementUpDown(ElementMoveDirection direction) {
		// Does nothing without a story or a current scene. The check below also skips selections
		// that name only a scene, since scenes have no stacking position.
		if (!Editor.getCurrentStory().isPresent() || !Editor.getCurrentStory().get().getCurrentScene().isPresent()) return;
		StoryPath selectedStoryPath = Editor.getCurrentStory().get().getSelectedElement();
		Scene currentScene = Editor.getCurrentStory().get().getScene(selectedStoryPath.getSceneID()).get();
		if (!selectedStoryPath.getElementID().isPresent()) return;
		currentScene.moveElement(currentScene.getElement(selectedStoryPath.getElementID().get()).get(), direction);
		// The same path is set again after the move, so that if the story reports the selection,
		// childSelected recomputes which move buttons apply at the new position.
		Editor.getCurrentStory().get().setSelectedElement(selectedStoryPath);
	}

	/**
	 * Asks for confirmation only when a story is loaded and unsaved; answering no returns and
	 * keeps the window open.
	 */
	private void quit() {
		Optional<EditorStory> currentStory = Editor.getCurrentStory();
		if (currentStory.isPresent() && !currentStory.get().isSaved()) {
			if (!Gui.askBooleanQuestion(this, I18N.translate("quitQuestionDialog.title", I18N.ERROR),
					I18N.translate("quitQuestionDialog.text", I18N.ERROR), I18N.translate("yes", I18N.TEXT), I18N.translate("no", I18N.TEXT)))
				return;
		}
		Editor.quit();
	}

	/**
	 * Uses the unnamed-story text when the title is empty, otherwise the title, with the story's
	 * child count as argument. A trailing "*" marks unsaved changes; for a story titled "Cave"
	 * with 3 children, the formatted text gets "*" appended.
	 */
	private void updateStatusLabel() {
		if (Editor.getCurrentStory().isPresent()) {
			EditorStory story = Editor.getCurrentStory().get();
			if (story.getTitle().equals(""))
				lblStoryInfo.setText(
						String.format(I18N.translate("editor.mainWindow.lblStoryInfo.unnamedStory.title"), story.getChildCount()));
			else
				lblStoryInfo.setText(String.format(I18N.translate("editor.mainWindow.lblStoryInfo.namedStory.title"), story.getTitle(),
						story.getChildCount()));
			if (!story.isSaved()) {
				lblStoryInfo.setText(lblStoryInfo.getText() + "*");
			}
		} else {
			lblStoryInfo.setText(I18N.translate("editor.mainWindow.lblStoryInfo.noStory.title"));
		}
	}

	/**
	 * Shows the current scene's ID and element count, or the no-scene text when there is no story
	 * or no current scene.
	 */
	private void updateSceneStatusLabel() {
		if (Editor.getCurrentStory().isPresent()) {
			EditorStory story = Editor.getCurrentStory().get();
			tipScene.setText(story.getCurrentScene().map(s -> String.format(I18N.translate("editor.mainWindow.tboPreviewInfo.scene.title"),
					s.getID(), s.getChildCount())).orElse(I18N.translate("editor.mainWindow.tboPreviewInfo.noScene.title")));
		} else {
			tipScene.setText(I18N.translate("editor.mainWindow.tboPreviewInfo.noScene.title"));
		}
	}

	/**
	 * Names the selected element's ID. The default heading is used when there is no story or only
	 * a scene is selected.
	 */
	private void updateElementStatusLabel() {
		String elementTitle = Editor.getCurrentStory()
				.flatMap(s -> s.getSelectedElement().getElementID())
				.map(e -> String.format(I18N.translate("editor.mainwindow.elementPanel.selected"), e))
				.orElse(I18N.translate("editor.mainWindow.elementPanel.title"));
		tipElementInfo.setText(elementTitle);
	}

	/**
	 * Refreshes all three labels and disables the add button and element menus when no story is
	 * loaded.
	 */
	private void updateStoryStatus() {
		updateStatusLabel();
		updateSceneStatusLabel();
		updateElementStatusLabel();
		boolean disable = !Editor.getCurrentStory().isPresent();
		btnElementAdd.setDisable(disable);
		mnuElementAdd.setDisable(disable);
		mnuElement.setDisable(disable);
	}

	// -----------------------------------------------------------------
	// SETTING UP THE FILE HANDLING
	// -----------------------------------------------------------------

	@Override
	public void storySwapped() {
		// Shows the editing panes for a loaded story or the placeholder pane when there is none.
		if (Editor.getCurrentStory().isPresent()) {
			showNewStory(Editor.getCurrentStory().get());
		} else {
			showMissingStory();
		}
	}

	/**
	 * Builds a two-level tree below the story: one item per scene, with that scene's elements
	 * under it in the reverse of ElementZCoordinateComparator's order. Only the current scene's
	 * item starts expanded.
	 */
	private void rebuildElementTree() {
		if (!Editor.getCurrentStory().isPresent()) {
			trvElements.setRoot(null);
			return;
		}
		TreeItem<StoryTree> rootItem = new TreeItem<>(Editor.getCurrentStory().get());
		rootItem.setExpanded(true);
		for (Scene s : Editor.getCurrentStory().get().getSceneList()) {
			TreeItem<StoryTree> sceneItem = new TreeItem<>(s);
			s.getChildren().stream().sorted(new ElementZCoordinateComparator().reversed())
					.forEach(e -> sceneItem.getChildren().add(new TreeItem<StoryTree>(e)));
			if (s.equals(Editor.getCurrentStory().get().getCurrentScene().get()))
				sceneItem.setExpanded(true);
			rootItem.getChildren().add(sceneItem);
		}
		trvElements.setRoot(rootItem);
		// The story root is hidden, so scenes appear as top-level rows. changed() recognises a
		// scene row by its parent holding a Story.
		trvElements.setShowRoot(false);
	}

	/**
	 * Confirms before discarding unsaved changes, then lets the user pick one file and opens it
	 * through Editor.open.
	 */
	private void open() {
		Optional<EditorStory> currentStory = Editor.getCurrentStory();
		if (currentStory.isPresent() && !currentStory.get().isSaved()) {
			if (!Gui.askBooleanQuestion(this, I18N.translate("openQuestionDialog.title", I18N.ERROR),
					I18N.translate("openQuestionDialog.text", I18N.ERROR), I18N.translate("yes", I18N.TEXT), I18N.translate("no", I18N.TEXT)))
				return;
		}
		// One extension filter for each FileType marked openable.
		List<FileChooser.ExtensionFilter> openableTypes = Arrays.stream(FileType.values())
				.filter(t -> t.isOpenable())
				.map(FileType::getExtensionFilter)
				.collect(Collectors.toList());
		// The combined filter holds the union of all openable extensions; it is added last and
		// passed as the preselected filter.
		FileChooser.ExtensionFilter allFiles = new FileChooser.ExtensionFilter(I18N.translate("fileType.all.openable"), openableTypes.stream()
				.map(FileChooser.ExtensionFilter::getExtensions)
				.flatMap(Collection::stream)
				.collect(Collectors.toCollection(ArrayList::new)));
		openableTypes.add(allFiles);
		List<File> selectedFiles = Gui.showOpen(null, I18N.translate("openDialog.title"), null, allFiles, openableTypes, false);
		// An empty list (cancelled) or more than one file ends the method without opening
		// anything.
		if (selectedFiles.size() != 1) {
			return;
		}
		File f = selectedFiles.get(0);
		File decompressionDirectory = null;
		// For ZIP files, the unzip preference decides: YES and NO are fixed, and ASK shows a
		// question. A null decompressionDirectory opens the file without unzipping.
		if (FileType.ZIP.accept(f)) {
			boolean unzipFile = false;
			switch (Preferences.getUnzipFiles()) {
				case YES:
					unzipFile = true;
					break;
				case NO:
					unzipFile = false;
					break;
				case ASK:
					unzipFile = Gui.askBooleanQuestion(this, I18N.translate("openZipFile.title", I18N.ERROR), //$NON-NLS-1$
							I18N.translate("openZipFile.text", I18N.ERROR), //$NON-NLS-1$
							I18N.translate("yes"), I18N.translate("no")); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			}
			if (unzipFile) {
				decompressionDirectory = Gui.showSelectDirectory(this, I18N.translate("decompressionDirectory.title"),
						f.getParentFile());
				// Cancelling the directory choice cancels the whole open.
				if (decompressionDirectory == null)
					return;
			}
		}
		try {
			// Each failure shows a message naming the file and clears the current story.
			Editor.open(f, decompressionDirectory);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Gui.showErrorMessage(this, String.format(I18N.translate("fileNotFound", I18N.ERROR), selectedFiles.get(0).getName()),
					I18N.translate("error", I18N.ERROR));
			MinStory.CURRENTSTORY.set(null);
		} catch (InvalidStoryFileException e1) {
			e1.printStackTrace();
			Gui.showErrorMessage(this, String.format(I18N.translate("parseError", I18N.ERROR), selectedFiles.get(0).getName()),
					I18N.translate("error", I18N.ERROR));
			MinStory.CURRENTSTORY.set(null);
		} catch (IOException e1) {
			e1.printStackTrace();
			Gui.showErrorMessage(this, String.format(I18N.translate("ioError", I18N.ERROR), selectedFiles.get(0).getName()),
					I18N.translate("error", I18N.ERROR));
			MinStory.CURRENTSTORY.set(null);
		}
	}

	/**
	 * Writes the current story to the given file; on failure an error message names the file.
	 */
	private void save(File f) {
		try {
			Storage.saveStoryToFile(MinStory.CURRENTSTORY.get().get(), f, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Gui.showErrorMessage(this, String.format(I18N.translate("save.fileNotFound", I18N.ERROR), f.getName()),
					I18N.translate("error", I18N.ERROR));
		} catch (IOException e) {
			e.printStackTrace();
			Gui.showErrorMessage(this, String.format(I18N.translate("save.ioError", I18N.ERROR), f.getName()),
					I18N.translate("error", I18N.ERROR));
		}
	}

	/**
	 * A story without a file yet goes through Save As so the user can pick one.
	 */
	private void save() {
		EditorStory story = Editor.getCurrentStory().get();
		Optional<File> saveFile = story.getStoryFile();
		if (!saveFile.isPresent()) {
			saveAs(false);
		} else {
			save(saveFile.get());
		}
	}

	/**
	 * With export false, the chosen file is saved as the story file. With export true, the story
	 * is exported to it and a success message is shown. Cancelling the file chooser does nothing.
	 */
	private void saveAs(boolean export) {
		EditorStory story = Editor.getCurrentStory().get();
		Optional<File> chosenFile = org.pelrotec.minstory.editor.gui.Gui.showSaveAs(this, null, export);
		if (!chosenFile.isPresent())
			return;
		if (export) {
			try {
				Storage.exportStoryToFile(MinStory.CURRENTSTORY.get().get(), chosenFile.get());
				Gui.showMessage(this, I18N.translate("editor.mainWindow.exportSuccess.text"),
						I18N.translate("editor.mainWindow.exportSuccess.title"), MessageType.INFORMATION);
			} catch (IOException e) {
				Gui.showErrorMessage(this, e.getMessage(), I18N.translate("error", I18N.ERROR));
				e.printStackTrace();
			}
		} else {
			save(chosenFile.get());
		}
	}

	/**
	 * The false flag opens the story dialog on the loaded story, where newStory passes true for a
	 * new one.
	 */
	private void editStory() {
		org.pelrotec.minstory.editor.gui.Gui.showEditNewStory(this, false);
	}

	/**
	 * Confirms before discarding unsaved changes, then opens the dialog for a new story.
	 */
	private void newStory() {
		Optional<EditorStory> currentStory = Editor.getCurrentStory();
		if (currentStory.isPresent() && !currentStory.get().isSaved()) {
			if (!Gui.askBooleanQuestion(this, I18N.translate("newQuestionDialog.title", I18N.ERROR),
					I18N.translate("newQuestionDialog.text", I18N.ERROR), I18N.translate("yes", I18N.TEXT), I18N.translate("no", I18N.TEXT)))
				return;
		}
		org.pelrotec.minstory.editor.gui.Gui.showEditNewStory(this, true);
	}

	@Override
	public void changed(ObservableValue<? extends TreeItem<StoryTree>> observable, TreeItem<StoryTree> oldValue,
			TreeItem<StoryTree> newValue) {
		// A null item comes from a cleared selection, for instance while the tree is rebuilt, and
		// is ignored.
		if (newValue == null)
			return;
		StoryPath selectedPath = Editor.getCurrentStory().get().getSelectedElement();
		String newID = ((GetID) newValue.getValue()).getID();
		// Writes the selection into the story only when the new row's ID differs from the selected
		// element ID, or from the scene ID when no element is selected. This check stops the echo
		// from childSelected selecting the same row.
		if (!selectedPath.getElementID().orElse(selectedPath.getSceneID()).equals(newID)) {
			// A row under the story is a scene and gets a scene-only path. Any other row is an
			// element, giving for example StoryPath("hall", "door") for element "door" in scene
			// "hall".
			if (newValue.getParent().getValue() instanceof Story) {
				Editor.getCurrentStory().get().setSelectedElement(new StoryPath(newID));
			} else {
				String parentID = ((GetID) newValue.getParent().getValue()).getID();
				Editor.getCurrentStory().get().setSelectedElement(new StoryPath(parentID, newID));
			}
		}

	}

	/**
	 * Asks before removing the selected element, or the selected scene when no element is chosen,
	 * naming that ID in the question.
	 */
	private void removeElement() {
		if (!Editor.getCurrentStory().isPresent()) return;
		EditorStory story = Editor.getCurrentStory().get();
		StoryPath path = story.getSelectedElement();
		if (Gui.askBooleanQuestion(this, I18N.translate("editor.mainWindow.removeElementQuestion.title", I18N.ERROR),
				String.format(I18N.translate("editor.mainWindow.removeElementQuestion.text", I18N.ERROR),
						path.getElementID().orElse(path.getSceneID())),
				I18N.translate("yes", I18N.TEXT), I18N.translate("no", I18N.TEXT))) {
			if (!path.getElementID().isPresent()) {
				// The start scene cannot be removed. Removing another scene moves the selection to
				// the start scene.
				if (story.getStartSceneID().equals(path.getSceneID())) {
					Gui.showErrorMessage(this, I18N.translate("editor.mainWindow.removeElement.removeStartScene.text", I18N.ERROR),
							I18N.translate("editor.mainWindow.removeElement.removeStartScene.title", I18N.ERROR));
					return;
				}
				story.removeScene(path.getSceneID());
				story.setSelectedElement(new StoryPath(story.getStartSceneID()));
			} else {
				Scene scene = story.getScene(path.getSceneID()).get();
				scene.removeElement(scene.getElement(path.getElementID().get()).get());
				// After an element is removed, its scene becomes the selection.
				story.setSelectedElement(new StoryPath(scene.getID()));
			}
		}
	}

	/**
	 * Scales the preview down, so that the scene fits the scroll pane in the scene pane.
	 */
	private void changePreviewScale() {
		if (!Editor.getCurrentStory().isPresent())
			return;
		// Lays the pane out first, since the size listeners run before its content follows the new size,
		// and the scroll pane of a story just shown has no skin yet.
		tipScene.applyCss();
		tipScene.layout();
		// The scale is computed from the ScrollPane's visible viewport, and setAll replaces the
		// previous scale so transforms do not pile up.
		Bounds area = ((ScrollPane) tipScene.getContent()).getViewportBounds();
		previewGroup.getTransforms().setAll(Gui.calculateSceneScale(area.getWidth(), area.getHeight()));
	}

	@Override
	public void storyChange(StoryChange s) {
		// SCENE_CHANGED refreshes everything and then falls through to updateStatusLabel. Saved
		// and unsaved changes only refresh the story label to add or drop the "*".
		switch (s) {
			case SCENE_CHANGED:
				updateStoryStatus();
			case STORY_SAVED:
			case STORY_UNSAVED:
				updateStatusLabel();
		}
	}

	@Override
	public void childMoved(StoryPath sp, String oldSceneID) {
		// The scene label is refreshed when either the source or the target scene is current,
		// since both element counts change.
		rebuildElementTree();
		if (sp.getSceneID().equals(Editor.getCurrentStory().get().getCurrentScene().get().getID()) ||
				oldSceneID.equals(Editor.getCurrentStory().get().getCurrentScene().get().getID()))
			updateSceneStatusLabel();
	}

	@Override
	public void childAdded(StoryPath sp) {
		// A path without an element ID is a scene, which changes the story's child count. An
		// element added to the current scene changes only the scene label's count.
		rebuildElementTree();
		if (!sp.getElementID().isPresent())
			updateStoryStatus();
		else if (sp.getSceneID().equals(Editor.getCurrentStory().get().getCurrentScene().get().getID()))
			updateSceneStatusLabel();
	}

	@Override
	public void childRemoved(StoryPath sp) {
		// Follows the same rule as childAdded: scene removals refresh the story status, while
		// element removals in the current scene refresh the scene label.
		rebuildElementTree();
		if (!sp.getElementID().isPresent())
			updateStoryStatus();
		else if (sp.getSceneID().equals(Editor.getCurrentStory().get().getCurrentScene().get().getID()))
			updateSceneStatusLabel();
	}

	@Override
	public void childSwapped(StoryPath sp, String newID) {
		// Rebuilt so the tree shows the child's new ID.
		rebuildElementTree();
	}

	/**
	 * Keeps the controls and the tree in step with the story's selection. With no story, every
	 * element action is disabled; showMissingStory calls it with null paths for this.
	 */
	@Override
	public void childSelected(StoryPath oldChild, StoryPath newChild) {
		if (!Editor.getCurrentStory().isPresent()) {
			mniElementEdit.setDisable(true);
			btnElementMove.setDisable(true);
			mniElementMove.setDisable(true);
			mniElementRemove.setDisable(true);
			btnElementMoveTop.setDisable(true);
			btnElementMoveUp.setDisable(true);
			btnElementMoveDown.setDisable(true);
			btnElementMoveBottom.setDisable(true);
			btnElementEdit.setDisable(true);
			btnElementRemove.setDisable(true);
		} else {
			EditorStory story = Editor.getCurrentStory().get();
			// Selecting something in another scene makes that scene the current one.
			if (!story.getCurrentScene().get().getID().equals(newChild.getSceneID()))
				story.changeScene(newChild.getSceneID());
			btnElementEdit.setDisable(false);
			btnElementRemove.setDisable(false);
			btnElementAdd.setDisable(false);
			// A scene-only selection can be edited or removed but not moved. For an element, top
			// and up follow canMoveElementUp, and down and bottom follow canMoveElementDown.
			if (!newChild.getElementID().isPresent()) {
				mniElementEdit.setDisable(false);
				mniElementMove.setDisable(true);
				mniElementRemove.setDisable(false);
				btnElementMoveTop.setDisable(true);
				btnElementMoveUp.setDisable(true);
				btnElementMoveDown.setDisable(true);
				btnElementMoveBottom.setDisable(true);
				btnElementMove.setDisable(true);
			} else {
				Scene scene = story.getCurrentScene().get();
				boolean elementCanMoveUp = scene.canMoveElementUp(scene.getElement(newChild.getElementID().get()).get());
				boolean elementCanMoveDown = scene.canMoveElementDown(scene.getElement(newChild.getElementID().get()).get());
				mniElementEdit.setDisable(false);
				mniElementMove.setDisable(false);
				mniElementRemove.setDisable(false);
				btnElementMoveTop.setDisable(!elementCanMoveUp);
				btnElementMoveUp.setDisable(!elementCanMoveUp);
				btnElementMoveDown.setDisable(!elementCanMoveDown);
				btnElementMoveBottom.setDisable(!elementCanMoveDown);
				btnElementMove.setDisable(false);
			}
			// Resolves the selected story object: the element when an element ID is set, otherwise
			// the scene.
			StoryTree o = story.getSelectedElement().getElementID()
					.map(e -> (StoryTree) story.getScene(story.getSelectedElement().getSceneID()).get().getElement(e).get())
					.orElse(story.getScene(story.getSelectedElement().getSceneID()).get());
			// The tree item that holds the selected story object is selected, so its row is highlighted.
			// The selection event reaches changed(), which returns early as the IDs already match, so
			// the two listeners do not loop.
			trvElements.getSelectionModel().select(trvElements.getRoot().getChildren().stream()
					.flatMap(s -> Stream.concat(Stream.of(s), s.getChildren().stream()))
					.filter(i -> i.getValue().equals(o)).findFirst().orElse(null));
		}
		// Runs in both branches, so the element heading also resets when no story is loaded.
		updateElementStatusLabel();
	}

	void showElementContextMenu(Node node, double x, double y) {
		elementMenu.show(node, x, y);
	}

	/**
	 * Shows a placeholder pane holding the new-story and open-story buttons, then refreshes the
	 * labels and the tree for the empty state.
	 */
	void showMissingStory() {
		List<Node> buttons = new ArrayList<>();
		buttons.add(btnNewStory);
		buttons.add(btnOpenStory);
		Pane missingStory = Gui.createMissingStoryPane(buttons);
		previewGroup = new Group();
		previewGroup.getChildren().add(missingStory);
		tipScene.setContent(missingStory);
		updateStoryStatus();
		rebuildElementTree();
		// Disables the element actions.
		childSelected(null, null);
	}

	/**
	 * Builds the preview for a newly current story and registers this window as its story and tree
	 * observer.
	 */
	void showNewStory(Story s) {
		previewGroup = new Group();
		// The scaled previewGroup sits inside an unscaled outer Group. A Group's layout bounds
		// include its children's transforms, so the ScrollPane sizes its content to the scaled
		// preview.
		Group preservePreviewGroup = new Group();
		previewGroup.getChildren().add(new ScenePane(new EditorGUIFactory(this)));
		preservePreviewGroup.getChildren().add(previewGroup);
		ScrollPane p = new ScrollPane(preservePreviewGroup);
		p.setOnMouseClicked(e -> {
			// Clicks whose target is an ImageView do not open the context menu; other secondary
			// clicks open it at the pointer.
			if (e.getTarget() instanceof ImageView)
				return;
			if (e.getButton() == MouseButton.SECONDARY) {
				showElementContextMenu(p, e.getScreenX(), e.getScreenY());
			}
		});
		tipScene.setContent(p);
		s.addStoryObserver(this);
		((EditorStory) s).addStoryTreeObserver(this);
		// Scaling runs after the ScrollPane is set as the scene pane's content, since
		// changePreviewScale reads that content's viewport.
		changePreviewScale();
		rebuildElementTree();
		updateStoryStatus();
		// Sets the element actions for the story's selection.
		childSelected(null, ((EditorStory) s).getSelectedElement());
	}
}
