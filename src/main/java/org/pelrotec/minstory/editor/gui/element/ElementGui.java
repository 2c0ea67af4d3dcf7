package org.pelrotec.minstory.editor.gui.element;

import java.io.IOException;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.GUIConstants;
import org.pelrotec.minstory.gui.Gui;
import org.pelrotec.minstory.story.AddElement;
import org.pelrotec.minstory.story.DrawableElement;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.Text;
import org.pelrotec.minstory.util.I18N;

/**
 * A dialog for editing or adding a new element to the current scene. This class is not used directly, 
 * it is extended by other classes which define additional behavior.
 */
public abstract class ElementGui extends Stage {

    private Window parent;
    private boolean confirmable = true;

    /*
     *  These field groupings match those from the fxml file.
     */
    @FXML private GridPane gpnOuterPane;
    @FXML private Spinner<Integer> spnX;
    @FXML private Spinner<Integer> spnY;
    @FXML private TextField txfID;
    @FXML private Spinner<Integer> spnWidth;
    @FXML private Spinner<Integer> spnHeight;
    @FXML private Button btnOk;
    @FXML private Button btnCancel;
    @FXML private TextField txfParentScene;

    /**
     * Constructor for the dialog
     * @param parent Parent window
     */
    public ElementGui(Window parent) {
        this.parent = parent;
    }

    /**
     * Initializes the added elements GUI
     */
    @FXML
    public void initialize() {
        // The subclass-specific controls go into row 1 of the outer grid, between the common
        // fields; getSpecialNode() runs here, so subclass fields it creates exist only after the
        // FXML load.
        Node n = getSpecialNode();
        gpnOuterPane.add(n, 0, 1);
        GridPane.setMargin(n, new Insets(0, GUIConstants.OUTER_SPACING, 0, GUIConstants.OUTER_SPACING));
        GridPane.setHgrow(n, Priority.ALWAYS);
        GridPane.setVgrow(n, Priority.ALWAYS);

        // X and Y use the full int range, but validateData() later rejects values below 0.
        Gui.initializeSpinnerFactory(spnX, new SpinnerValueFactory.IntegerSpinnerValueFactory(Integer.MIN_VALUE, Integer.MAX_VALUE, 0));
        spnX.setEditable(true);
        Gui.initializeSpinnerFactory(spnY, new SpinnerValueFactory.IntegerSpinnerValueFactory(Integer.MIN_VALUE, Integer.MAX_VALUE, 0));
        spnY.setEditable(true); // Allows for the manual entry of spinner values.
        // Width and height default to the story's dimensions, so a new element covers the whole
        // story area unless changed.
        Gui.initializeSpinnerFactory(spnWidth, new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 
                (int) Editor.getCurrentStory().get().getDimensions().getWidth()));
        spnWidth.setEditable(true);
        Gui.initializeSpinnerFactory(spnHeight, new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 
                (int) Editor.getCurrentStory().get().getDimensions().getHeight()));
        spnHeight.setEditable(true);
        txfParentScene.setText(Editor.getCurrentStory().get().getCurrentScene().get().getID());
        // A fresh ID is generated for every dialog; for an existing element it is replaced by the
        // element's own ID below.
        txfID.setText(Element.generateID());

        /*
         * If the element being edited already exists, default values are updated accordingly 
         * so that the user can easily see what was the original setup of the element.
         * The ID, positioning, and dimensions of the element are valid for ALL types of elements.
         */
        if (getElement().isPresent()) {
            // Every element edited here must be a DrawableElement, since position and size are
            // read from it.
            DrawableElement e = (DrawableElement) getElement().get();

            // Sets the parent scene of the element
            txfParentScene.setText(Editor.getCurrentStory().get().getSceneIDContainingElementID(e.getID()).get());
            // Set the element's ID
            txfID.setText(e.getID());
            // Set the element's x position.
            spnX.getValueFactory().setValue(e.getX());
            // Set the element's y position.
            spnY.getValueFactory().setValue(e.getY());
            // Set the element's width.
            spnWidth.getValueFactory().setValue(e.getWidth());
            // Set the element's height.
            spnHeight.getValueFactory().setValue(e.getHeight());
        }
        // setConfirmable() may have been called before the FXML created btnOk, so the stored flag
        // is applied once the button exists.
        btnOk.setDisable(!confirmable);
    }

    /**
     * Shows the Stage
     */
    public void showStage() {
        Pane p = null;
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/generalelement.fxml"), I18N.TEXT.getBundle());
        loader.setController(this);

        try {
            p = loader.load();
        } catch (IOException e) {
            System.err.println("Error loading UI for add/edit element window");
            e.printStackTrace(System.err);
            return;
        }
        setScene(new Scene(p));
        String title = "";
        if (getElement().isPresent()) {
            title = I18N.translate("editor.editElement.title");
        } else {
            title = I18N.translate("editor.addElement.title");
        }
        setTitle(title + " " + getElementTitle());
        setOnCloseRequest(e -> {
            close();
        });
        showAndWait();
    }

    /**
     * Creates a GUI for editing an existing DrawableElement
     * @param window Parent window of the GUI
     * @param e Element to edit
     * @return An ElementGUI for the parameter element type
     */
    public static ElementGui createEditElement(Window window, DrawableElement e) {
        if (e instanceof Image) {
            return new ImageGui(window, e);
        } else if (e instanceof Text) { 
            return new TextGui(window, e);
        } else if (e instanceof Hotspot) {
            return new HotspotGui(window, e);
        } else {
            // Returns null for any other element type; callers must check before calling
            // showStage().
            return null;
        }
    }

    /**
     * Creates a GUI for adding a new element given the parent window and the type of the new element
     * @param window Parent window
     * @param e Type of the element
     * @return A new ElementGUI for the element
     */
    public static ElementGui createAddElement(Window window, AddElement e) {
        switch (e) {
        case IMAGE:
            return new ImageGui(window, null);
        case TEXT:
            return new TextGui(window, null);
        case HOTSPOT:
            return new HotspotGui(window, null);
        }
        return null;
    }

    /**
     * @return the ID specified by the user
     */
    protected String getID() {
        return txfID.getText();
    }

    /**
     * @return the x position of the element
     */
    protected int getElementX() {
        // Reads the editor text rather than the spinner value, so typed text not yet committed is
        // included; unparsable text throws NumberFormatException, which validateData() rules out
        // before confirmAction() runs.
        return spnX.getValueFactory().getConverter()
                .fromString(spnX.getEditor().getText());
    }

    /**
     * @return the y position of the element
     */
    protected int getElementY() {
        return spnY.getValueFactory().getConverter()
                .fromString(spnY.getEditor().getText());
    }

    /**
     * @return the width of the element
     */
    protected int getElementWidth() {
        return spnWidth.getValueFactory().getConverter()
                .fromString(spnWidth.getEditor().getText());
    }

    /**
     * @return the height of the element
     */
    protected int getElementHeight() {
        return spnHeight.getValueFactory().getConverter()
                .fromString(spnHeight.getEditor().getText());
    }

    protected abstract Optional<Element> getElement();

    protected abstract String getElementTitle();

    protected abstract Node getSpecialNode();

    protected abstract void confirmAction();

    protected abstract void actionPassedOn(ActionEvent e);

    protected void closeDialog() {
        close();
    }

    private boolean validateData() {
        if (getID().equals("")) {
            showInvalidIDError();
            return false;
        }
        // A new element's ID must not already be in the story; an edited element may keep its own
        // ID, and only a changed ID is checked against the story.
        if (!getElement().isPresent()) {
            if (Editor.getCurrentStory().get().containsID(getID())) {
                showInvalidIDError();
                return false;
            }
        } else if (!getElement().get().getID().equals(getID())) {
            if (Editor.getCurrentStory().get().containsID(getID())) {
                showInvalidIDError();
                return false;
            }
        }

        boolean valid = true;
        // All four spinners are checked before reporting, so a single error message covers every
        // invalid field.
        if (!validateSpinner(spnX, 0)) {
            valid = false;
        }
        if (!validateSpinner(spnY, 0)) {
            valid = false;
        }
        if (!validateSpinner(spnWidth, 1)) {
            valid = false;
        }
        if (!validateSpinner(spnHeight, 1)) {
            valid = false;
        }

        if (!valid) {
            Gui.showErrorMessage(null, I18N.translate("editor.elementDialog.invalidSpinner.message", I18N.ERROR),
                    I18N.translate("editor.elementDialog.invalidSpinner.title", I18N.ERROR));
        }

        return valid;
    }

    @SuppressWarnings("rawtypes")
    private boolean validateSpinner(Spinner spinner, int startValue) {
        try {
            Integer value = (Integer) spinner.getValueFactory().getConverter()
                    .fromString(spinner.getEditor().getText());
            // Empty text, which converts to null, and values below startValue are rejected, e.g. a
            // width of 0 fails because width starts at 1.
            if (value != null && value >= startValue) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Handler for buttons
     * @param event Event that triggered the handler
     */
    public void handleAction(ActionEvent event) {
        if (event.getSource() == btnCancel) {
            closeDialog();
        } else if (event.getSource() == btnOk) {
            if (validateData()) {
                confirmAction();
            }
        } else { // For use by any clickable elements on the GUI other than the OK and Cancel buttons
            actionPassedOn(event);
        }
    }

    private void showInvalidIDError() {
        Gui.showErrorMessage(null, I18N.translate("editor.elementDialog.invalidId.message", I18N.ERROR),
                I18N.translate("editor.elementDialog.invalidId.title", I18N.ERROR));
    }

    protected Window getParent() {
        return parent;
    }

    /**
     * @param confirmable Set whether user can press the 'ok' button.
     */
    protected void setConfirmable(boolean confirmable) {
        this.confirmable = confirmable;
        // btnOk is null until the FXML is loaded; initialize() applies the stored flag then.
        if (btnOk != null) {
            btnOk.setDisable(!confirmable);
        }
    }
}
