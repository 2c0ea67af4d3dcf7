package org.pelrotec.minstory.editor.gui;

import java.io.IOException;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.util.I18N;

/**
 * A dialog for adding a new scene to, or editing an existing scene in, the
 * current story
 */
class SceneEditNewDialog extends Stage {
	private Window parent;
	private Scene scene;

	@FXML
	private Button btnOk;
	@FXML
	private Button btnCancel;
	@FXML
	private TextField txfSceneID;
	@FXML
	private TextField txfSceneCount;

	/**
	 * @param parent
	 *            the parent owner window for this dialog
	 * @param scene
	 *            the Scene whose information to edit, or null if a new scene is to
	 *            be added
	 */
	public SceneEditNewDialog(Window parent, Scene scene) {
		this.parent = parent;
		this.scene = scene;
	}

	@FXML
	public void initialize() {
		if (this.scene != null) {
			// Set values of input fields to values of this.scene:
			this.txfSceneID.setText(this.scene.getID());
			this.txfSceneCount.setText(String.valueOf(this.scene.getChildCount()));
		} else {
			// A new scene starts with zero elements.
			this.txfSceneCount.setText("0");
		}
	}

	/**
	 * Displays the modal dialog window
	 */
	public void showStage() {
		if (this.scene == null) {
			this.setTitle(I18N.translate("editor.sceneEditNewDialog.new.title"));
		} else {
			this.setTitle(I18N.translate("editor.sceneEditNewDialog.edit.title"));
		}
		// Both title and labels come from the TEXT bundle; this Stage acts as its own FXML
		// controller.
		FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/neweditscenewindow.fxml"),
				I18N.TEXT.getBundle());
		loader.setController(this);
		Pane node;
		try {
			node = loader.load();
		} catch (IOException e) {
			System.err.println("Error loading UI for new/edit scene window");
			e.printStackTrace(System.err);
			// If loading fails, the dialog is simply not shown.
			return;
		}
		javafx.scene.Scene scene = new javafx.scene.Scene(node);
		this.setScene(scene);

		/*
		 * Closing the window through the X button closes the dialog:
		 */
		this.setOnCloseRequest((event) -> {
			this.close();
		});
		// Blocks until the dialog closes, so callers see the story changes once it returns.
		this.showAndWait();
	}

	private boolean validateInfo() {
		String sceneID = this.txfSceneID.getText();
		if (this.scene != null) {
			// Keeping the same ID when editing is valid even though the story already contains it.
			if (this.scene.getID().equals(sceneID)) {
				return true;
			}
		}
		if (sceneID.equals("")) {
			return false;
		}
		// Any other ID must be non-empty and not already used in the story.
		return !Editor.getCurrentStory().get().containsID(sceneID);
	}

	private void pressOk() {
		if (!this.validateInfo()) {
			org.pelrotec.minstory.gui.Gui.showErrorMessage(this,
					I18N.translate("editor.sceneEditNewDialog.invalidSceneIDMessage.text", I18N.ERROR),
					I18N.translate("editor.sceneEditNewDialog.invalidSceneIDMessage.title", I18N.ERROR));
			return;
		}
		// Create a new scene object with the given information:
		if (this.scene == null) {
			Scene s = new Scene(this.txfSceneID.getText(), new ArrayList<>());
			Editor.getCurrentStory().get().addScene(s);
		} else {
			Editor.getCurrentStory().get().swapScene(this.scene.getID(),
					this.scene.createRenamedScene(this.txfSceneID.getText()));
		}
		this.close();
	}

	@FXML
	public void handleButtonClick(ActionEvent event) {
		if (event.getSource() == this.btnCancel) {
			this.close();
		} else if (event.getSource() == this.btnOk) {
			this.pressOk();
		}
	}
}
