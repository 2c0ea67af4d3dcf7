/*
 * Shows a modal window that either collects settings for a brand-new story or shows and changes
 * the settings of the story the editor currently holds, with the newStory flag choosing the path
 * throughout. showStage sets the title and loads the FXML layout with this object as controller,
 * which injects the @FXML fields and runs initialize before the window blocks in showAndWait.
 * initialize fills the controls from the current story when editing, or puts in defaults when
 * creating. On OK, validateInfo runs first; then newStory builds an EditorStory and passes it to
 * Editor.newStory, or editStory writes only the changed values back onto the current story, and
 * both close the window.
 */
package org.pelrotec.minstory.editor.gui;

import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.Gui;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.util.I18N;

/**
 * A dialog for editing or creating a new story.
 */
class StoryEditNewDialog extends Stage {

    /**
     * Set once in the constructor; decides the window title, whether initialize reads the current
     * story, whether validateInfo asks about creating a scene, and which of newStory or editStory
     * runs on OK.
     */
    private boolean newStory;
    @SuppressWarnings("unused")
    private Window parent;

    // Fields from fxml file
    @FXML private Button btnOk;
    /**
     * These controls stay null until the loader in showStage injects them, so no method that
     * touches them may run before that load.
     */
    @FXML private Button btnCancel;
    /**
     * Holds Scene objects, but the handlers also accept a String selection, which is what a start
     * scene ID typed into the box arrives as.
     */
    @FXML private ComboBox<Scene> cmbStartScene;
    @FXML private Spinner<Integer> spnWidth;
    @FXML private Spinner<Integer> spnHeight;
    @FXML private TextArea txaGameDescription;
    @FXML private TextArea txaAuthorContact;
    @FXML private TextField txfGameTitle;
    @FXML private TextField txfGameWebsite;
    @FXML private TextField txfAuthorName;
    @FXML private TextField txfSceneCount;
    @FXML private TextField txfFile;

    /**
     * Constructor for dialog
     * @param parent parent window
     * @param newStory true if creating a new story, false if editing the current one
     */
    public StoryEditNewDialog(Window parent, boolean newStory) {
        this.newStory = newStory;
        this.parent = parent;
    }

    /**
     * Initialize the dialog
     */
    @FXML
    public void initialize() {
        // Both spinners allow 0 up to Integer.MAX_VALUE and start at 800 by 600; the edit branch
        // below then overwrites these defaults.
        Gui.initializeSpinnerFactory(spnWidth, new SpinnerValueFactory.IntegerSpinnerValueFactory(0, Integer.MAX_VALUE, 800));
        Gui.initializeSpinnerFactory(spnHeight, new SpinnerValueFactory.IntegerSpinnerValueFactory(0, Integer.MAX_VALUE, 600));

        // If we are editing we prefill the existing fields
        if (!newStory) {
            // The edit path needs a story to be open, because get() on an empty Optional throws
            // NoSuchElementException.
            EditorStory story = Editor.getCurrentStory().get();
            txfGameTitle.setText(story.getTitle());
            txaGameDescription.setText(story.getDescription());
            // A story without a URL shows an empty field, and empty text is read back as no URL by
            // the OK handlers.
            txfGameWebsite.setText(story.getURL().map(url -> url.toString()).orElse(""));
            txfAuthorName.setText(story.getAuthorName());
            txaAuthorContact.setText(story.getAuthorContact());
            txfSceneCount.setText(String.valueOf(story.getChildCount()));
            txfFile.setText(story.getStoryFile().map(file -> file.getAbsolutePath()).orElse(I18N.translate("noFile")));
            // The stored dimensions come back as doubles and are cut down to int for the integer
            // spinners.
            spnWidth.getValueFactory().setValue(Double.valueOf(story.getDimensions().getWidth()).intValue());
            spnHeight.getValueFactory().setValue(Double.valueOf(story.getDimensions().getHeight()).intValue());
            
            // The list shown is the story's own scene list; the loop selects the scene whose ID
            // equals the start scene ID, and if none matches the box is left without a value.
            cmbStartScene.setItems(FXCollections.observableList(story.getSceneList()));
            for (Scene scene: story.getSceneList()){ 
                if (story.getStartSceneID().equals(scene.getID())) {
                    cmbStartScene.setValue(scene);
                    break;
                }
            }
        } else {
            txfSceneCount.setText("0");
            // A new story has no scenes to list, so the box only preselects a Scene built from the
            // text "start", which newStory uses as the first scene unless the user types another
            // ID.
            cmbStartScene.setValue(new Scene("start"));
            txfFile.setText(I18N.translate("noFile"));
        }
        // The scene count is shown for information only in both modes.
        txfSceneCount.setEditable(false);
    }

    /**
     * Shows the Stage
     */
    public void showStage() {
        Pane p = null;

        if (newStory) {
            setTitle(I18N.translate("editor.editNewDialog.new.title"));
        } else {
            setTitle(I18N.translate("editor.editNewDialog.edit.title"));
        }

        // The resource bundle lets the layout look up its texts through I18N.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/neweditstorywindow.fxml"), I18N.TEXT.getBundle());
        // Using this object as controller is what binds the @FXML fields and handleButtonClick;
        // initialize is called while load() runs, so the title above is already set by then.
        loader.setController(this);

        // If the layout cannot load, an error is printed and the method returns without ever
        // showing the window.
        try {
            p = loader.load();
        } catch (IOException e) {
            System.err.println("Error loading UI for new/edit story window");
            e.printStackTrace(System.err);
            return;
        }

        // Fully qualified because Scene in this file is the story's Scene type.
        setScene(new javafx.scene.Scene(p));
        setOnCloseRequest(e -> {
            close();
        });
        // Blocks the caller until close() is called by OK, Cancel or the window's close request.
        showAndWait();
    }

    private void newStory() {
        String startID = null;
        Object selectedItem;

        // A typed entry arrives as a String and a picked entry as a Scene; with no selection
        // startID stays null.
        selectedItem = cmbStartScene.getSelectionModel().getSelectedItem();
        if (selectedItem instanceof String) {
            startID = (String) selectedItem;
        } else if (selectedItem instanceof Scene) {
            startID = ((Scene) selectedItem).getID();
        }
        Dimension dim = new Dimension(spnWidth.getValue(), spnHeight.getValue());
        String title = txfGameTitle.getText();
        URL newUrl = null;
        // Empty text keeps the URL null; validateInfo has already parsed any non-empty text, and
        // if parsing fails here anyway the process exits with status 1.
        try {
            if (!txfGameWebsite.getText().equals("")) {
                newUrl = new URL(txfGameWebsite.getText());
            }
        } catch (MalformedURLException e) {
            System.err.println("THIS SHOULD NEVER HAPPEN!");
            e.printStackTrace();
            System.exit(1);
        }
        String description = txaGameDescription.getText();
        String author = txfAuthorName.getText();
        String contact = txaAuthorContact.getText();
        // The new story starts with exactly one scene, keyed by the start ID and holding an empty
        // element list.
        HashMap<String, Scene> scenes = new HashMap<String, Scene>();
        scenes.put(startID, new Scene(startID, new ArrayList<Element>()));
        EditorStory story = new EditorStory(dim, scenes, startID);
        story.setTitle(title);
        story.setURL(newUrl);
        story.setDescription(description);
        story.setAuthorName(author);
        story.setAuthorContact(contact);
        Editor.newStory(story);
        close();
    }

    private void editStory() {
        EditorStory story = Editor.getCurrentStory().get();
        String startID = null;

        Object selectedItem = cmbStartScene.getSelectionModel().getSelectedItem();
        if (selectedItem instanceof String) {
            startID = (String) selectedItem;
        } else if (selectedItem instanceof Scene) {
            startID = ((Scene) selectedItem).getID();
        }

        Dimension dim = new Dimension(spnWidth.getValue(), spnHeight.getValue());
        String title = txfGameTitle.getText();
        URL newUrl = null;
        try {
            if (!txfGameWebsite.getText().equals("")) {
                newUrl = new URL(txfGameWebsite.getText());
            }
        } catch (MalformedURLException e) {
            System.err.println("THIS SHOULD NEVER HAPPEN!");
            e.printStackTrace();
            System.exit(1);
        }
        String description = txaGameDescription.getText();
        String author = txfAuthorName.getText();
        String contact = txaAuthorContact.getText();

        // Each setter here is called only when the value differs, e.g. an unchanged 800 by 600
        // leaves setDimensions uncalled.
        if (!story.getDimensions().equals(dim)) {
            story.setDimensions(dim);
        }
        // A changed start ID that names no existing scene first gets a new scene with that ID, so
        // the story never points its start at a missing scene; validateInfo has already asked the
        // user to allow this.
        if (!story.getStartSceneID().equals(startID)) {
            if (!story.containsScene(startID)) {
                story.addScene(new Scene(startID));
            }
            story.setStartSceneID(startID);
        }
        if (!story.getTitle().equals(title)) {
            story.setTitle(title);
        }
        // Values are compared only when both the old and the new URL exist; otherwise the new
        // value is set directly, so clearing the field removes a stored URL and filling an empty
        // one adds it.
        if (story.getURL().isPresent() && newUrl != null) {
            if (!story.getURL().get().equals(newUrl)) {
                story.setURL(newUrl);
            }
        } else {
            story.setURL(newUrl);
        }
        if (!story.getDescription().equals(description)) {
            story.setDescription(description);
        }
        if (!story.getAuthorName().equals(author)) {
            story.setAuthorName(author);
        }
        if (!story.getAuthorContact().equals(contact)) {
            story.setAuthorContact(contact);
        }
        close();
    }

    /**
     * Turns a typed String into a Scene so that callers deal with a single type.
     */
    private Scene getStartScene() {
        // A start scene ID typed into the editable combo box is a String.
        Object selectedItem = cmbStartScene.getSelectionModel().getSelectedItem();
        return selectedItem instanceof String ? new Scene((String) selectedItem) : (Scene) selectedItem;
    }

    /*
     *  Validate the information input into the dialog.
     *  Returns true if the information is valid, if not 
     *  false and displays a warning to the user.
     */
    private boolean validateInfo() {
        Scene s = getStartScene();
        String url = txfGameWebsite.getText();

        Optional<EditorStory> story = Editor.getCurrentStory();
        if (story.isPresent()) {
            // Only when editing, and only when the chosen ID is not yet a scene of the story, is
            // the user asked whether to create it; a no answer keeps the dialog open.
            if (!newStory && !story.get().containsScene(s.getID())) {
                String title = I18N.translate("editor.storyEditNewDialog.createSceneQuestion.title", I18N.ERROR);
                String message = String.format(
                        I18N.translate("editor.storyEditNewDialog.createSceneQuestion.text", I18N.ERROR), s.getID());
                String yesOption = I18N.translate("yes", I18N.TEXT);
                String noOption = I18N.translate("no", I18N.TEXT);
                boolean buttonPressed = Gui.askBooleanQuestion(null, title, message, yesOption, noOption);
                if (!buttonPressed) {
                    return false;
                }
            }
        }

        // Empty text counts as valid and means no URL; any other text must parse as a URL or an
        // error message is shown and OK is refused.
        try {
            if (!url.equals("")) {
                new URL(url);
            }
            return true;
        } catch (MalformedURLException e) {
            Gui.showErrorMessage(this, I18N.translate("editor.storyEditNewDialog.invalidURLMessage.text", I18N.ERROR),
                    I18N.translate("editor.storyEditNewDialog.invalidURLMessage.title", I18N.ERROR));
            return false;
        }
    }

    /**
     * Handler for buttons
     * @param event Event that triggered the handler
     */
    @FXML
    public void handleButtonClick(ActionEvent event) {
        // The source is compared by reference with the injected buttons, and an event from any
        // other source does nothing.
        if (event.getSource() == btnCancel) {
            close();
        } else if (event.getSource() == btnOk) {
            // When validation fails, the message has already been shown and the dialog stays open
            // for correction.
            if (validateInfo()) {
                if (newStory) {
                    newStory();
                } else {
                    editStory();
                }
            }
        }
    }
}
