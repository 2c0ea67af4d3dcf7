/*
 * Supplies the hotspot part of the element dialog: a target-scene picker and a tooltip area that
 * ElementGui places into its shared layout through getSpecialNode, and the confirm step that
 * builds a Hotspot whose click action changes scene. ID, position and size come from the
 * ElementGui getters. Built with an existing Hotspot, it fills both controls from it and on
 * confirm replaces it in the current scene; built with null, it adds a new hotspot there.
 */
package org.pelrotec.minstory.editor.gui.element;

import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Window;

import org.pelrotec.minstory.action.ChangeScene;
import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.GUIConstants;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.util.I18N;

/**
 * A dialog for editing or adding new hotspots to the current scene. This class extends ElementGui.
 */
public class HotspotGui extends ElementGui {

    /**
     * Null means a new hotspot is being added; otherwise this is the hotspot being edited.
     */
    private Hotspot hotspot = null;
    /**
     * Both controls are created in getSpecialNode, which ElementGui.initialize calls while the
     * layout loads.
     */
    private ComboBox<Scene> chosenScene;
    private TextArea txaTooltip;

    /**
     * Constructor for the GUI
     * @param window Parent window
     * @param element Element being edited, or null for a new element
     */
    public HotspotGui(Window window, Element element) {
        super(window);
        if (element != null) {
            hotspot = (Hotspot) element;
        }
    }

    @Override
    protected void confirmAction() {
        EditorStory story = Editor.getCurrentStory().get();
        Scene currentScene = story.getCurrentScene().get();

        ChangeScene a = new ChangeScene(chosenScene.getSelectionModel().getSelectedItem().getID());
        // An edited hotspot keeps its z value; a new one takes the current scene's child count,
        // e.g. a scene with 3 elements gives z 3.
        Hotspot h = new Hotspot(super.getID(), super.getElementX(), super.getElementY(), 
                hotspot != null ? hotspot.getZ() : currentScene.getChildCount(), super.getElementWidth(), 
                super.getElementHeight(), txaTooltip.getText(), a);
        if (hotspot == null) {
            currentScene.addElement(h);
        } else {
            // The old hotspot is not changed in place; the old and new objects are both passed to
            // swapElements.
            currentScene.swapElements(hotspot, h);
        }
        super.closeDialog();
    }

    @Override
    protected Node getSpecialNode() {
        GridPane pane = new GridPane();
        txaTooltip = new TextArea();
        chosenScene = new ComboBox<Scene>(FXCollections.observableList(Editor.getCurrentStory().get().getSceneList()));
        chosenScene.setMaxWidth(Integer.MAX_VALUE);
        // The default choice is a new Scene built from the start scene ID, not an item taken from
        // the list.
        chosenScene.setValue(new Scene(Editor.getCurrentStory().get().getStartSceneID()));

        Label lblGoto = new Label(I18N.translate("editor.element.hotspot.goto"));
        Label lblChooseTooltip = new Label(I18N.translate("editor.element.hotspot.tooltip"));

        if (hotspot != null) {
            // A hotspot without a tooltip shows an empty one. Assumes an existing hotspot has a
            // ChangeScene click action; otherwise the cast throws.
            txaTooltip.setText(hotspot.getToolTip().orElse(""));
            // An existing hotspot is expected to have a ChangeScene click action; any other action
            // makes this cast throw.
            chosenScene.setValue(new Scene(((ChangeScene) hotspot.getMouseClickAction().get()).getSceneID()));
        }

        // The scene label and picker share row 0, and the tooltip label and text area each span
        // both columns on rows 1 and 2.
        pane.add(lblGoto, 0, 0, 1, 1);
        pane.add(chosenScene, 1, 0, 1, 1);
        pane.add(lblChooseTooltip, 0, 1, 2, 1);
        pane.add(txaTooltip, 0, 2, 2, 1);

        GridPane.setHgrow(chosenScene, Priority.ALWAYS);
        GridPane.setHgrow(txaTooltip, Priority.ALWAYS);
        GridPane.setVgrow(txaTooltip, Priority.ALWAYS);

        GridPane.setMargin(lblGoto, new Insets(0, GUIConstants.INNER_SPACING, GUIConstants.INNER_SPACING, 0));

        return pane;
    }

    @Override
    protected Optional<Element> getElement() {
        return Optional.ofNullable(hotspot);
    }

    @Override
    protected String getElementTitle() {
        return I18N.translate("hotspot.name", I18N.TEXT);
    }

    @Override
    protected void actionPassedOn(ActionEvent e) {
        // ElementGui.handleAction sends every event other than OK or Cancel here, and this dialog
        // does not handle any such event.
        throw new UnsupportedOperationException();
    }

}
