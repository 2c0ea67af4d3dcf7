package org.pelrotec.minstory.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.transform.Scale;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.prefs.Preferences;
import org.pelrotec.minstory.prefs.UnzipPreference;
import org.pelrotec.minstory.util.I18N;
import org.pelrotec.minstory.util.MessageType;

/**
 * Graphical user interface class.
 * 
 */
public class Gui {

	public Gui () {

	}

	/**
	 * Shows a native file open dialog.
	 * 
	 * @param owner                 owner window for this dialog
	 * @param title                 title for this dialog
	 * @param startingDirectory     intial directory from which to open the dialog.
	 *                              If null, the current users directory will be
	 *                              used.
	 * @param startingExtensionFilter the extension filter to use when viewing files by default 
	 * @param extensionFilters      list of possible extension filters when selecting files
	 * @param multiFile             if more than one file can be selected.
	 * @return a list with all the chosen files, or empty list if no files were
	 *         chosen
	 */
	public static List<File> showOpen (Window owner, String title, File startingDirectory, FileChooser.ExtensionFilter startingExtensionFilter, List<FileChooser.ExtensionFilter> extensionFilters, boolean multiFile) {
		List<File> result = new ArrayList<>();
		FileChooser fc = new FileChooser();
		// A null starting directory falls back to the working directory of the process.
		fc.setInitialDirectory(Optional.ofNullable(startingDirectory).orElse(new File(System.getProperty("user.dir"))));
		for (FileChooser.ExtensionFilter filter : extensionFilters) {
			fc.getExtensionFilters().add(filter);
			// The starting filter is matched by its list of extensions rather than by identity, so
			// an equal filter in the list becomes the selected one.
			if (filter.getExtensions().equals(startingExtensionFilter.getExtensions()))
				fc.setSelectedExtensionFilter(filter);
		}

		fc.setTitle(title);
		// Both dialog calls return null when cancelled. That case leaves the result list empty
		// instead of returning null.
		if (!multiFile) {
			File file = fc.showOpenDialog(owner);
			if (file != null)
				result.add(file);
		} else {
			List<File> files = fc.showOpenMultipleDialog(owner);
			if (files != null)
				result.addAll(files);
		}

		return result;
	}

	/**
	 * Shows a native directory selection dialog.
	 * 
	 * @param owner            owner window for this dialog
	 * @param title            title of this dialog
	 * @param initialDirectory intial directory from which to open the dialog, or
	 *                         null for the default directory
	 * @return the selected directory
	 */
	public static File showSelectDirectory (Window owner, String title, File initialDirectory) {
		DirectoryChooser fc = new DirectoryChooser();
		fc.setTitle(Objects.requireNonNull(title, "title cannot be null"));

		if (initialDirectory != null)
			fc.setInitialDirectory(initialDirectory);

		// Returns null if the user cancels the dialog.
		return fc.showDialog(owner);
	}

	/**
	 * Shows an about dialog.
	 * 
	 * @param owner owner window of this dialog
	 * @param title title of this dialog
	 * @param about about message
	 */
	public static void showAbout (Window owner, String title, String about) {
		@SuppressWarnings("unused")
		class AboutDialogController {
			@FXML
			private Button		btnOk;
			@FXML
			private TextArea	txaAbout;
			private Stage		dialogStage;
			private String		about;

			/**
			 * Initializes the Gui elements of this controller using the internal content.
			 */
			@FXML
			public void initialize () {
				btnOk.requestFocus();
				txaAbout.setOnKeyPressed((e) -> {
					if (e.getCode() == KeyCode.ENTER)
						btnOk.fire();
				});
			}

			/**
			 * Method handling when the ok button is pressed.
			 * 
			 * @param e {@link ActionEvent} produced when the button is pressed
			 */
			@FXML
			public void okClick (ActionEvent e) {
				this.dialogStage.close();
			}

			/**
			 * Sets the stage of this controller.
			 * 
			 * @param dialogStage the stage to be set
			 */
			public void setDialogStage (Stage dialogStage) {
				this.dialogStage = dialogStage;
			}

			/**
			 * Sets the about text.
			 * 
			 * @param about the about text to be set
			 */
			public void setAbout (String about) {
				this.about = about;
				this.txaAbout.setText(about);
			}

		}

		AboutDialogController controller = new AboutDialogController();
		try {
			FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/fxml/about.fxml"),
					I18N.TEXT.getBundle());
			loader.setController(controller);
			Pane root = loader.load();
			Stage stage = new Stage();
			stage.setTitle(title);
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(owner);
			Scene scene = new Scene(root);
			stage.setScene(scene);

			controller.setDialogStage(stage);
			// The text is set only after load, because the text area is injected by the loader and
			// is null before that.
			controller.setAbout(about);

			stage.showAndWait();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prompts user for a boolean question with yes or no buttons.
	 * 
	 * @param owner   owner window for this dialog
	 * @param title   title for this dialog
	 * @param message message to prompt the user with
	 * @param yesText text to display on yes button
	 * @param noText  text to display on no button
	 * @return {@code true} if yes is chosen, otherwise {@code false}
	 */
	public static boolean askBooleanQuestion (Window owner, String title, String message, String yesText,
			String noText) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message,
				new ButtonType(yesText, ButtonBar.ButtonData.YES), new ButtonType(noText,
						ButtonBar.ButtonData.NO));
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.initOwner(owner);
		// Fix for resizing
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);

		Optional<ButtonType> result = alert.showAndWait();
		// Closing the alert without a button yields an empty result, which counts as no.
		return result.map((btnT) -> btnT.getButtonData()).map((btnTData) -> (btnTData == ButtonBar.ButtonData.YES))
				.orElse(false);
	}

	/**
	 * Displays an error message with the given message and title.
	 * 
	 * @param owner   owner window for this error message
	 * @param message message to display in the error message
	 * @param title   title of this errormessage
	 */
	public static void showErrorMessage (Window owner, String message, String title) {
		showMessage(owner, message, title, MessageType.ERROR);
	}
	
	/**
	 * Displays a message of the specified type to the user.
	 * 
	 * @param owner   owner window for the message
	 * @param message the message that is to be shown
	 * @param title   title of the message
	 * @param type    type of message
	 */
	public static void showMessage (Window owner, String message, String title, MessageType type) {
		// A single OK button is shown, and showAndWait blocks until the user dismisses it.
		Alert alert = new Alert(type.getType(), message, new ButtonType[] { ButtonType.OK });
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.initOwner(owner);
		// Fix for resizing
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.showAndWait();
	}

	/**
	 * Shows a dialog for changing the preferences of the application.
	 * @param owner owner window of the dialog
	 */
	public static void showPreferencesDialog (Window owner) {
		@SuppressWarnings("unused")
		class PreferencesDialogController {
			@FXML
			private CheckBox chkAllowInternet;
			@FXML
			private ChoiceBox<UnzipPreference> chbUnzipFiles;
			@FXML
			private Button btnOk;
			@FXML
			private Button btnCancel;

			private Stage dialogStage;

			/**
			 * Creates a new PreferencesDialogController.
			 */
			public PreferencesDialogController () {

			}

			/**
			 * Initializes the Gui elements of this controller using the internal content.
			 */
			public void initialize () {
				this.chkAllowInternet.setSelected(Preferences.isInternetAllowed());
				this.chbUnzipFiles.getItems().setAll(UnzipPreference.values());
				this.chbUnzipFiles.setValue(Preferences.getUnzipFiles());
				this.btnOk.requestFocus();
			}

			/**
			 * Method handling when the ok button is pressed.
			 * 
			 * @param e {@link ActionEvent} produced when the button is pressed
			 */
			@FXML
			public void okClick (ActionEvent e) {
				Preferences.setInternetAllowed(this.chkAllowInternet.isSelected());
				Preferences.setUnzipFiles(this.chbUnzipFiles.getValue());
				dialogStage.close();
			}

			/**
			 * Method handling when the cancel button is pressed.
			 * 
			 * @param e {@link ActionEvent} produced when the button is pressed
			 */
			@FXML
			public void cancelClick (ActionEvent e) {
				dialogStage.close();
			}

			/**
			 * Sets the stage of this controller.
			 * 
			 * @param dialogStage the stage to be set
			 */
			public void setDialogStage (Stage dialogStage) {
				this.dialogStage = dialogStage;
			}
		}

		PreferencesDialogController controller = new PreferencesDialogController();
		try {
			FXMLLoader loader = new FXMLLoader(Gui.class.getResource("/fxml/preferences.fxml"),
					I18N.TEXT.getBundle());
			loader.setController(controller);
			Pane root = loader.load();
			Stage stage = new Stage();
			stage.setTitle(I18N.translate("preferencesDialog.title"));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(owner);
			Scene scene = new Scene(root);
			stage.setScene(scene);

			controller.setDialogStage(stage);
			// Called explicitly after load, so the injected controls exist and show the stored
			// preferences before the dialog opens.
			controller.initialize();

			stage.sizeToScene();
			stage.showAndWait();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calculates the scale to apply to a scene in order to fit within a region.
	 * 
	 * @param width  the width of the region
	 * @param height the height of the region
	 * @return the scale to apply to the scene for fitting it within the region
	 */
	public static Scale calculateSceneScale (double width, double height) {
		// Reads the dimensions of the current story; a story must be loaded before calling this.
		double sceneWidth = MinStory.CURRENTSTORY.get().get().getDimensions().getWidth();
		double sceneHeight = MinStory.CURRENTSTORY.get().get().getDimensions().getHeight();

		// Only scales down, when the scene does not fit the region
		Scale scale = new Scale(1.0, 1.0, 0, 0);
		if (sceneWidth > width || sceneHeight > height) {
			// The smaller ratio keeps both axes inside the region. For example, an 800 × 600 scene
			// in a 400 × 400 region gives min(0.5, 0.667) = 0.5.
			double factor = Math.min(width / sceneWidth, height / sceneHeight);
			// A zero width or height would give a zero factor, which collapses the scene, so the
			// unscaled 1.0 is kept instead.
			if (factor != 0.0)
				scale = new Scale(factor, factor, 0, 0);
		}
		return scale;
	}
	

	/**
	 * Creates a Pane to display when the story is missing.
	 * 
	 * @param buttons  the buttons to add to the Pane
	 * @return a pane for when the story is missing
	 */
	public static Pane createMissingStoryPane (Iterable<? extends Node> buttons) {
		FlowPane pane = new FlowPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(GUIConstants.INNER_SPACING);

		buttons.forEach((button) -> pane.getChildren().add(button));

		return pane;
	}
	
	/**
	 * Initializes the provided spinner with the provided factory. The editor of
	 * the spinner gets a text formatter using the converter of the factory, and
	 * its value is kept in sync with the value of the factory.
	 * 
	 * @param <T>     type of factory
	 * @param spinner the spinner to initialize
	 * @param factory the factory to use for the spinner
	 */
	public static <T> void initializeSpinnerFactory (Spinner<T> spinner, SpinnerValueFactory<T> factory) {
		spinner.setValueFactory(factory);
		// Formatter converting the editor text with the converter of the factory
		TextFormatter<T> formatter = new TextFormatter<>(factory.getConverter(), factory.getValue());
		spinner.getEditor().setTextFormatter(formatter);

		// Keep the values of the formatter and the factory in sync
		factory.valueProperty().bindBidirectional(formatter.valueProperty());
		
		// Commit the typed value when enter is pressed
		spinner.getEditor().setOnKeyPressed((event) -> {
			if (event.getCode() == KeyCode.ENTER)
				spinner.getEditor().commitValue();
		});
	}
}
