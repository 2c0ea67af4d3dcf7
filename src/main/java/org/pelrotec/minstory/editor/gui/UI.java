package org.pelrotec.minstory.editor.gui;

import javafx.stage.Stage;

/**
 * UI interface for the editor. Contains some functions for the various UIs 
 */
public interface UI {
    /**
     * Shows the main UI frame
     */
    public void showMain();

    /**
     * Disposes the main UI frame
     */
    public void dispose();

    /**
     * Gets the current stage
     * @return the stage
     */
    public Stage getCurrentStage();
}
