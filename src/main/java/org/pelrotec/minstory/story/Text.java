package org.pelrotec.minstory.story;

import java.util.Objects;

import org.pelrotec.minstory.util.I18N;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Text to be displayed on the scene.
 */
public class Text extends DrawableElement {
    private final String text;

    /**
     * Creates an Text object from the passed parameters.
     *
     * @param id     ID of this Text
     * @param x      x-position
     * @param y      y-position
     * @param z      z-value
     * @param width  width of Text
     * @param height height of Text
     * @param text   string to be displayed
     */
    public Text(String id, int x, int y, int z, int width, int height, String text) {
        super(id, x, y, z, width, height);
        Objects.requireNonNull(text, "TEXT CANNOT BE NULL!");
        // Entities are decoded with &amp; last, so "&amp;lt;" becomes "&lt;" rather than "<";
        // toXML applies the reverse order, encoding & first.
        this.text = new String(text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&"));
    }

    @Override
    public Element createElement(int z) {
        // Creates a copy at a new z value while keeping the ID, position, size and text; the text is
        // encoded as toXML does, since the constructor decodes it.
        return new Text(this.getID(), this.getX(), this.getY(), z, this.getWidth(), this.getHeight(), encode(this.getText()));
    }

    /**
     * Encodes the entities that the constructor decodes, &amp; first.
     *
     * @param text the text to encode
     * @return the encoded text
     */
    public static String encode(String text) {
        return text.replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
    }

    /**
     * Gets the text.
     *
     * @return the text in a new string
     */
    public String getText() {
        return new String(this.text);
    }

    @Override
    public String toString() {
        return String.format(I18N.translate("element.text.tostring", I18N.TEXT), this.getID());
    }

    @Override
    public Node toXML(Document newDocument) {
        org.w3c.dom.Element el = newDocument.createElement("text");
        el.setAttribute("x", String.valueOf(super.getX()));
        el.setAttribute("y", String.valueOf(super.getY()));
        el.setAttribute("z", String.valueOf(super.getZ()));
        el.setAttribute("width", String.valueOf(super.getWidth()));
        el.setAttribute("height", String.valueOf(super.getHeight()));
        el.setAttribute("id", super.getID());
        // DOM serialization escapes text content itself, so these manually encoded entities reach
        // the file escaped a second time; the constructor's decoding undoes this layer on load.
        el.setTextContent(encode(this.getText()));
        return el;
    }
}
