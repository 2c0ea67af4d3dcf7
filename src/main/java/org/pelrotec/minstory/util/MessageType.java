/*
 * Maps each message kind to a JavaFX Alert.AlertType, read through getType; PLAIN maps to NONE,
 * the only constant whose name differs from its type.
 */
package org.pelrotec.minstory.util;

import javafx.scene.control.Alert;

/**
 * Type of message, corresponds to Alert.AlertType
 */
public enum MessageType {
    ERROR (Alert.AlertType.ERROR),
    INFORMATION (Alert.AlertType.INFORMATION),
    PLAIN (Alert.AlertType.NONE),
    WARNING (Alert.AlertType.WARNING);

    private Alert.AlertType type;

    MessageType(Alert.AlertType type) {
        this.type = type;
    }

    public Alert.AlertType getType() {
        return this.type;
    }
}
