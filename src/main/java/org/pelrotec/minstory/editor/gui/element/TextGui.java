package org.pelrotec.minstory.editor.gui.element;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.Gui;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.story.Text;
import org.pelrotec.minstory.util.I18N;
import org.pelrotec.minstory.util.MessageType;

/**
 * Gui element for editing and creating text elements.
 *
 */
public class TextGui extends ElementGui {

	private Text	text	= null;
	private TextArea txaText;

	/**
	 * Creates a new TextGui that can be used to edit or create a text element.
	 * 
	 * @param owner  owner window of this GUI
	 * @param element text element to edit, or {@code null} to create a new
	 *               element
	 */
	public TextGui (Window owner, Element element) {
		super(owner);
		if (element != null)
			this.text = (Text) element;
	}

	/**
	 * Validates the text in the text area.
	 * 
	 * @return {@code true} if the text is valid, otherwise {@code false}
	 */
	private boolean validateText () {
		// Every text is currently accepted
		return true;
	}

	@Override
	protected void confirmAction () {
		if (!validateText())
			Gui.showMessage(this, I18N.translate("editor.element.text.invalid.text", I18N.TEXT),
						I18N.translate("editor.element.text.invalid.title", I18N.TEXT), MessageType.WARNING);
		else {
			// Leading and trailing whitespace is dropped before the text is stored.
			String text = txaText.getText().trim();

			// Texts should be kept in order of when they are created.
			Scene scene = Editor.getCurrentStory().get().getCurrentScene().get();
			// A new text gets the scene's child count as z, so it follows all existing elements.
			// An edited text keeps its z. The text is encoded as toXML does, since the constructor
			// decodes it.
			Text result = new Text(super.getID(), super.getElementX(), super.getElementY(), this.text != null ? this.text.getZ(): scene.getChildCount(),
						super.getElementWidth(), super.getElementHeight(), Text.encode(text));

			// Editing replaces the old element in place; creating appends a new one.
			if (this.text == null)
				scene.addElement(result);
			else
				scene.swapElements(this.text, result);
			super.closeDialog();
		}
	}

	@Override
	protected Optional<Element> getElement () {
		return Optional.ofNullable(text);
	}

	@Override
	protected String getElementTitle () {
		return I18N.translate("text.name", I18N.TEXT);
	}

	@Override
	protected Node getSpecialNode () {
		// Text is set manually by a text area
		// confirmAction reads this text area, so it must have been built here before confirm can
		// run.
		txaText = new TextArea(text == null ? "" : text.getText());
		txaText.setPrefSize(400, 300);
		txaText.setWrapText(true);

		ScrollPane scpTxtArea = new ScrollPane(txaText);
		scpTxtArea.setFitToHeight(true);
		scpTxtArea.setFitToWidth(true);

		return scpTxtArea;
	}

	@Override
	protected void actionPassedOn (ActionEvent event) {
		// This dialog registers no controls that forward actions here, so any call is rejected.
		throw new UnsupportedOperationException();
	}

}
