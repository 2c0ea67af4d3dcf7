package org.pelrotec.minstory.editor.gui;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.control.ChoiceDialog;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.io.FileType;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.story.StoryPath;
import org.pelrotec.minstory.util.I18N;

/**
 * The graphical user interface for the editor. It uses the JavaFX toolkit.
 */
public class Gui implements UI {
	private Stage main;

	public Gui(Stage primaryStage) {
		MainWindow mainWindow = new MainWindow();
		// The MainWindow itself is the Stage returned by getCurrentStage().
		this.main = mainWindow;
		mainWindow.showStage();
	}

	/**
	 * @return the stage (window) currently being displayed
	 */
	@Override
	public Stage getCurrentStage() {
		return this.main;
	}

	@Override
	public void showMain() {
		this.main.show();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Shows a file dialog, allowing the user to choose a file to save the story, or
	 * to export the story to. Optionally the parent component, and default/initial
	 * file to display may be given. If no "defaultFile" parameter is given, the
	 * dialog will default to the current working directory.
	 * 
	 * @param parent
	 *            The parent window on top of which the dialog should be displayed
	 * @param defaultFile
	 *            The default/initial file to display
	 * @param export
	 *            Whether the dialog is to be used for exporting the story, instead
	 *            of saving it
	 * @return Returns the chosen file/path of the user, or Optional.empty() if the
	 *         choice was cancelled
	 */
	static Optional<File> showSaveAs(Window parent, File defaultFile, boolean export) {
		FileChooser saveFileDialog = new FileChooser();
		if (defaultFile != null) {
			// getAbsoluteFile() makes sure a bare file name still has a parent directory to start
			// in.
			saveFileDialog.setInitialDirectory(defaultFile.getAbsoluteFile().getParentFile());
			saveFileDialog.setInitialFileName(defaultFile.getName());
		} else {
			saveFileDialog.setInitialDirectory(new File(System.getProperty("user.dir")));
		}

		String title = null;
		FileType saveType = null;
		if (export) {
			title = "editor.exportDialog.title";
			Arrays.stream(FileType.values()).filter(FileType::isExportable)
					.forEach((fileType) -> saveFileDialog.getExtensionFilters().add(fileType.getExtensionFilter()));
			saveType = FileType.getDefaultExportFileType();
		} else {
			title = "editor.saveAsDialog.title";
			Arrays.stream(FileType.values()).filter(FileType::isSaveable)
					.forEach((fileType) -> saveFileDialog.getExtensionFilters().add(fileType.getExtensionFilter()));
			saveType = FileType.getDefaultSaveFileType();
		}
		// The default type's filter is selected; it is assumed to be among the filters added
		// above.
		saveFileDialog.setSelectedExtensionFilter(saveType.getExtensionFilter());
		saveFileDialog.setTitle(I18N.translate(title, I18N.TEXT));
		Optional<File> chosenFile = Optional.ofNullable(saveFileDialog.showSaveDialog(parent));

		// If no suffix given, ask user if they wish to add it:
		if (chosenFile.filter(f -> f.getName().lastIndexOf(".") < 1).isPresent()) {
			// The first extension pattern, e.g. "*.xml", minus the asterisk gives ".xml", dot
			// included.
			String chosenSuffix = saveFileDialog.getSelectedExtensionFilter().getExtensions().get(0).substring(1);
			if (org.pelrotec.minstory.gui.Gui.askBooleanQuestion(parent,
					I18N.translate("addSuffix.title", I18N.ERROR),
					String.format(I18N.translate("addSuffix.text", I18N.ERROR), chosenSuffix),
					I18N.translate("yes"), I18N.translate("no"))) {
				String newFileName = chosenFile.get().getName() + chosenSuffix;
				// Keeps the chosen directory and only appends the suffix to the name.
				chosenFile = Optional.of(new File(chosenFile.get().getParent(), newFileName));
			}
		}
		return chosenFile;
	}

	/**
	 * Brings up a dialog for entering information about a new or existing story
	 */
	static void showEditNewStory(Window parent, boolean isEdit) {
		new StoryEditNewDialog(parent, isEdit).showStage();
	}

	/**
	 * Brings up a dialog for entering information about a new or existing scene
	 */
	static void showEditNewScene(Window parent, Scene s) {
		new SceneEditNewDialog(parent, s).showStage();
	}

	/**
	 * Brings up a dialog for moving the selected scene element to a chosen other
	 * scene
	 */
	static void showMoveElementDialog(Window parent, Scene fromScene, Element element) {
		List<Scene> otherScenes = Editor.getCurrentStory().get().getChildren().stream()
				.filter(scene -> !scene.equals(fromScene)).sorted().collect(Collectors.toList());
		// A null default leaves no scene preselected; if there are no other scenes, the list is
		// empty.
		ChoiceDialog<Scene> dialog = new ChoiceDialog<>(null, otherScenes);
		dialog.setTitle(I18N.translate("editor.moveElement.title"));
		dialog.setContentText(String.format(I18N.translate("editor.moveElement.text"), element.getID(), fromScene.getID()));
		dialog.initOwner(parent);
		// Remove header and set top image to null, such that the content text is
		// entirely visible:
		dialog.setHeaderText(null);
		dialog.setGraphic(null);
		dialog.showAndWait().ifPresent((sceneSelection) -> {
			// An empty result from a cancelled dialog skips this. After a move, the selection goes
			// back to the source scene, because the element path there is no longer valid.
			if (Editor.moveElement(element, fromScene, dialog.getSelectedItem())) {
				Editor.getCurrentStory().get().setSelectedElement(new StoryPath(fromScene.getID()));
			}
		});
	}

}
