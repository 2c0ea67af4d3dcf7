package org.pelrotec.minstory.player.gui;

import javafx.stage.Stage;

import org.pelrotec.minstory.util.MessageType;

/**
 * Interface to make the access of GUI elements as abstract as possible.
 */
public interface UIInterface {

    /**
     * Show the about game dialog.
     */
    void showAboutGame();

    /**
     * Show the about dialog.
     */
    void showAbout();

    /**
     * Releases any resources used, and makes the application quit.
     */
    void dispose();

    /**
     * Shows a message dialog for the active UI.
     * @param message The message text.
     * @param title The message title.
     * @param messageType The type of the message.
     */
    void showMessage(String message, String title, MessageType messageType);

    /**
     * Returns the current stage displayed.
     * @return The current stage.
     */
    Stage getCurrentStage();

}
