package org.pelrotec.minstory.player.gui;

import java.net.MalformedURLException;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

import org.pelrotec.minstory.action.MouseClickHandler;
import org.pelrotec.minstory.gui.GUIFactory;
import org.pelrotec.minstory.story.DrawableElement;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.Text;
import org.pelrotec.minstory.util.I18N;

/**
 * GUIFactory for the Player application.
 */
public class PlayerGUIFactory implements GUIFactory {

    /**
     * Returns null for element types other than hotspot, image and text.
     */
    @Override
    public Node createNode(DrawableElement elm) {
        
        // Check order matters only if a type extends more than one of these classes; the first
        // match wins.
        if (elm instanceof Hotspot) {
            return createHotspotNode((Hotspot) elm);
        } else if (elm instanceof Image) {
            return createImageNode((Image) elm);
        } else if (elm instanceof Text) {
            return createTextNode((Text) elm);
        }
        return null;
    }

    /**
     * A Hyperlink placed at the hotspot's bounds acts as a clickable area.
     */
    private Node createHotspotNode(Hotspot hotspot) {
        Hyperlink hyperlink = new Hyperlink();
        hyperlink.setPrefSize(hotspot.getWidth(), hotspot.getHeight());
        hyperlink.setLayoutX(hotspot.getX());
        hyperlink.setLayoutY(hotspot.getY());
        hotspot.getToolTip().ifPresent(tip -> {
            hyperlink.setTooltip(new Tooltip(tip));
        });
        // Kept out of keyboard focus so hotspots are only reached by mouse.
        hyperlink.setFocusTraversable(false);
        // Assumes every hotspot has a click action; an empty Optional throws here.
        hyperlink.setOnMouseClicked(new MouseClickHandler(hotspot.getMouseClickAction().get()));
        return hyperlink;
    }

    private Node createImageNode(Image img) {
        // Get the path of the file and try to read the image:
        String imagePath = null;
        ImageView imageView = new ImageView();
        try {
            // On failure imagePath stays null and the empty ImageView is kept, which then falls
            // through to the error label.
            imagePath = img.getFile().toURI().toURL().toString();
        } catch (MalformedURLException e) {
            // The path may be invalid.
            System.err.println("The path \"" + img.getFile() + "\" is invalid.");
        }
        if (imagePath != null) {
            // Create the GuiImage:
            imageView = new ImageView(imagePath);
        }
        
        // Set up the attributes of the image.
        imageView.setX(img.getX());
        imageView.setY(img.getY());
        imageView.setFitHeight(img.getHeight());
        imageView.setFitWidth(img.getWidth());
        // The image is stretched to exactly the element's width and height.
        imageView.setPreserveRatio(false);
        
        // Check if the image is loaded correctly, and report an error to standard error, if not:
        if (imageView.getImage() == null || imageView.getImage().isError()) {
            System.err.println("The image in the file \"" + img.getFile() + "\", for Image \"" + img.getID() + "\" is invalid!");
            // A bordered placeholder with the same size and position keeps the layout intact.
            final Label invalidLabel = new Label(I18N.translate("invalidImage", I18N.ERROR));
            invalidLabel.setBorder(new Border(
                    new BorderStroke(
                            Color.BLACK,
                            BorderStrokeStyle.SOLID,
                            CornerRadii.EMPTY,
                            BorderWidths.DEFAULT)));
            invalidLabel.setPrefHeight(img.getHeight());
            invalidLabel.setPrefWidth(img.getWidth());
            invalidLabel.setAlignment(Pos.CENTER);
            invalidLabel.setLayoutX(img.getX());
            invalidLabel.setLayoutY(img.getY());
            return invalidLabel;
        }
        return imageView;
    }

    private Node createTextNode(Text text) {
        // Read-only and wrapping, so long text flows within the given width.
        TextArea textArea = new TextArea(text.getText());
        textArea.setWrapText(true);
        textArea.setEditable(false);
        textArea.setPrefHeight(text.getHeight());
        textArea.setPrefWidth(text.getWidth());
        textArea.setLayoutX(text.getX());
        textArea.setLayoutY(text.getY());
        return textArea;
    }

}
