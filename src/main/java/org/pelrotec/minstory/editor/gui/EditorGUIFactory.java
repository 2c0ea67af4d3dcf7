package org.pelrotec.minstory.editor.gui;

import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.GUIFactory;
import org.pelrotec.minstory.player.gui.PlayerGUIFactory;
import org.pelrotec.minstory.story.DrawableElement;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.StoryPath;
import org.pelrotec.minstory.story.Text;
import org.pelrotec.minstory.util.I18N;

/**
 * Builds on a {@link PlayerGUIFactory} by adding listeners to the display nodes
 * that are created. A mouse click selects the corresponding element and then
 * either displays a context menu for it, on right click, or opens an editing
 * dialog on double click.
 */
public class EditorGUIFactory implements GUIFactory {
	private PlayerGUIFactory playergui;

	private MainWindow mainWindow;

	public EditorGUIFactory(MainWindow mainWindow) {
		// Image and text nodes are built by the player factory so they look identical to play
		// mode.
		this.playergui = new PlayerGUIFactory();
		this.mainWindow = mainWindow;
	}

	@Override
	public Node createNode(DrawableElement element) {
		if (element instanceof Hotspot) {
			return createHotspotNode((Hotspot) element);
		} else if (element instanceof Image) {
			return createImageNode((Image) element);
		} else if (element instanceof Text) {
			return createTextNode((Text) element);
		}
		// Element types other than these three produce no node.
		return null;
	}

	private Node createHotspotNode(Hotspot hotspot) {
		Hyperlink link = new Hyperlink();
		link.setPrefSize(hotspot.getWidth(), hotspot.getHeight());
		link.setLayoutX(hotspot.getX());
		link.setLayoutY(hotspot.getY());
		link.setTooltip(
				new Tooltip(String.format(I18N.translate("editor.hotspot.tooltip"), hotspot.getID(), hotspot.getZ())));
		link.setFocusTraversable(false);
		return addMouseClickHandling(link, hotspot.getID());
	}

	private Node createImageNode(Image image) {
		Node imgNode = playergui.createNode(image);
		Tooltip.install(imgNode, new Tooltip(
				String.format(I18N.translate("editor.image.tooltip", I18N.TEXT), image.getID(), image.getZ())));
		return addMouseClickHandling(imgNode, image.getID());
	}

	private Node createTextNode(Text text) {
		Node textNode = playergui.createNode(text);
		Tooltip.install(textNode, new Tooltip(
				String.format(I18N.translate("editor.text.tooltip", I18N.TEXT), text.getID(), text.getZ())));
		return addMouseClickHandling(textNode, text.getID());
	}

	/**
	 * Attaches a specialized mouse click event handler to the supplied node, which
	 * selects the element, shows the element context menu on a right click and an
	 * edit dialog on double click with the primary mouse button
	 */
	private Node addMouseClickHandling(Node node, String elementID) {
		// Assumes a story with a current scene is loaded; otherwise the Optional.get() calls
		// throw.
		node.setOnMouseClicked((MouseEvent event) -> {
			/*
			 * Clicking an element only selects that element, not the whole scene.
			 */
			Editor.getCurrentStory().get()
					.setSelectedElement(new StoryPath(Editor.getCurrentStory().get().getCurrentScene().get()
							.getID(), elementID));
			// Selection happens on every click first, so the edit and context-menu actions act on
			// the clicked element.
			switch (event.getButton()) {
			case PRIMARY:
				// The first click of a double click has already selected the element, so
				// editElement works on it.
				if (event.getClickCount() == 2) {
					mainWindow.editElement();
				}
				break;
			case SECONDARY: {
				mainWindow.showElementContextMenu(node, event.getScreenX(), event.getScreenY());
			}
				break;
			default:
				break;
			}
		});
		return node;
	}

}
