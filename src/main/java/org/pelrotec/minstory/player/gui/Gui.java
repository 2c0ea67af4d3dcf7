package org.pelrotec.minstory.player.gui;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.player.Player;
import org.pelrotec.minstory.story.Story;
import org.pelrotec.minstory.util.I18N;
import org.pelrotec.minstory.util.MessageType;

/**
 * GUI for the MinStory Player.
 */
public class Gui implements UIInterface {
    private Stage mainWindow;

    /**
     * Constructor for the Gui. 
     * @param primaryStage The primary stage for this application.
     */
    public Gui(Stage primaryStage) {
        // The passed primary stage is not used; a separate MainWindow stage is created and shown
        // instead.
        mainWindow = new MainWindow();
        ((MainWindow) mainWindow).showStage();
    }

    /**
     * Shows an dialog containing information about the current game.
     */
    @Override
    public void showAboutGame() {
        
        // This class (defined as a local class, since it is only used here,
        // thus restricting it's access, making changes safer), handles the GUI for the dialog.
        class AboutDialogController {
            @FXML
            private Button btnOk;
            @FXML
            private TextField txfGameTitle;
            @FXML
            private TextField txfGameWebsite;
            @FXML
            private TextField txfGameDimension;
            @FXML
            private TextField txfSceneCount;
            @FXML
            private TextField txfFile;
            @FXML
            private TextArea txaGameDescription;
            @FXML
            private TextField txfAuthorName;
            @FXML
            private TextArea txaAuthorContact;
            private Stage dialogStage;
        
            @FXML
            public void initialize() {
                // Only reached from the About Game menu item, which is disabled when no story is
                // loaded; otherwise get() throws.
                final Story story = MinStory.CURRENTSTORY.get().get();
                btnOk.requestFocus();
                txfGameTitle.setText(story.getTitle());
                // An absent URL shows as an empty field.
                txfGameWebsite.setText(story.getURL().map(Object::toString).orElse(""));
                final Dimension dim = story.getDimensions();
                // Fractional sizes are truncated, e.g. 800.7 by 600.2 shows as "800x600".
                txfGameDimension.setText((int) dim.getWidth() + "x" + (int) dim.getHeight());
                txfSceneCount.setText(String.valueOf(story.getChildCount()));
                txfFile.setText(story.getStoryFile().map(File::getAbsolutePath).orElse(I18N.translate("noFile")));
                txaGameDescription.setText(story.getDescription());
                // In the multi-line areas Enter closes the dialog instead of inserting a new line.
                txaGameDescription.setOnKeyPressed(keyEvent -> {
                    if (keyEvent.getCode() == KeyCode.ENTER) {
                        btnOk.fire();
                    }
                });
                txfAuthorName.setText(story.getAuthorName());
                txaAuthorContact.setText(story.getAuthorContact());
                txaAuthorContact.setOnKeyPressed(keyEvent -> {
                    if (keyEvent.getCode() == KeyCode.ENTER) {
                        btnOk.fire();
                    }
                });
            }
            /**
             * Depends on setDialogStage having been called before the dialog is shown; a null
             * stage here would throw.
             */
            @FXML
            public void okClick(ActionEvent event) {
                dialogStage.close();
            }

            /**
             * Set the Stage for this method, so we can control it.
             * @param dialogStage The stage to control.
             */
            public void setDialogStage(Stage dialogStage) {
                this.dialogStage = dialogStage;
            }
            
        };
        
        // Create the controller:
        AboutDialogController controller = new AboutDialogController();
        try {
            // Resources in the bundle resolve the %-keys in the FXML; load() calls initialize() on
            // the controller set below.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/aboutGame.fxml"), I18N.TEXT.getBundle());
            // Must be set before load(), or the @FXML fields are not injected.
            loader.setController(controller);
            Pane rootPane = loader.load();
            Stage stage = new Stage();
            stage.setTitle(I18N.translate("aboutGameDialog.title"));
            // Blocks input only to the owning main window, not to other windows.
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(mainWindow);
            stage.setScene(new Scene(rootPane));
            // Set before showAndWait(), which blocks until okClick closes the stage.
            controller.setDialogStage(stage);
            stage.showAndWait();
        
        } catch (IOException e) {
            // A missing or broken FXML file only prints a trace; no dialog appears.
            e.printStackTrace();
        }
    }
    /**
     * Shows a modal dialog containing information about the author and application.
     */
    @Override
    public void showAbout() {
        org.pelrotec.minstory.gui.Gui.showAbout(mainWindow,
            I18N.translate("aboutDialog.title", I18N.TEXT), 
            String.format(I18N.translate("aboutDialog.text", I18N.TEXT),
                    Player.VERSION,
                    Player.COPYRIGHT_DURATION,
                    "Alex Sample",
                    "alex@author.example",
                    "https://author.example")
        );
    }

    @Override
    public void dispose() {
        // Ends the JavaFX runtime; Player.quit() still calls System.exit afterwards.
        Platform.exit();
    }

    @Override
    public void showMessage(String message, String title,
            MessageType messageType) {
        // Shown without an owner window, so it is not tied to the main window.
        org.pelrotec.minstory.gui.Gui.showMessage(null, message, title, messageType);
    }

    @Override
    public Stage getCurrentStage() {
        return this.mainWindow;
    }

}
