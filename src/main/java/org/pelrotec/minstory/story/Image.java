/*
 * An image placed by position, size and z that refers to a file. The file path is copied into a
 * new File on construction and on each get, so no File object is shared. createElement copies the
 * image with another z. toXML writes the path and geometry as attributes.
 */
package org.pelrotec.minstory.story;

import java.io.File;
import java.util.Objects;

import org.pelrotec.minstory.util.I18N;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Denna klass används för att representera en bild i scenen.
 */
public class Image extends DrawableElement {

	private final File file;
	
	public Image(String id, int x, int y, int z, int width, int height, File file) {
		
		super(id, x, y, z, width, height);
		// A null file is rejected here, before any field is set.
		Objects.requireNonNull(file, "FILE CANNOT BE NULL!");
		this.file = new File(file.getPath());
		
	}
	
	@Override
	public Element createElement(int z) {
		return new Image(this.getID(), this.getX(), this.getY(), z, this.getWidth(), this.getHeight(), this.getFile());
	}
	
	public File getFile() {
		return new File(this.file.getPath());
	}

	@Override
	public Node toXML(Document doc) {
		org.w3c.dom.Element image = doc.createElement("image");
		// File.toString returns the path as given, so a relative path stays relative in the XML.
		image.setAttribute("src", this.getFile().toString());
		image.setAttribute("x", String.valueOf(super.getX()));
		image.setAttribute("y", String.valueOf(super.getY()));
		image.setAttribute("z", String.valueOf(super.getZ()));
		image.setAttribute("width", String.valueOf(super.getWidth()));
		image.setAttribute("height", String.valueOf(super.getHeight()));
		image.setAttribute("id", super.getID());
		return image;
	}
	
	@Override
    public String toString() {
    	return String.format(I18N.translate("element.image.tostring", I18N.TEXT), this.getID());
    }
}
