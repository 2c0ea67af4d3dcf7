package org.pelrotec.minstory.io;

import javafx.stage.FileChooser.ExtensionFilter;

import org.pelrotec.minstory.util.I18N;

/**
 * The image file types that JavaFX can read.
 */
public enum ImageFileType {
	/**
	 * JPEG takes two patterns so that one filter offers both common suffixes.
	 */
	PNG("*.png"), JPEG("*.jpg", "*.jpeg"), GIF("*.gif"), BMP("*.bmp");

	private final ExtensionFilter extensionFilter;

	ImageFileType(String... extensions) {
		// The translation key is "fileType." plus the lower-cased constant name, for example
		// "fileType.jpeg".
		this.extensionFilter = new ExtensionFilter(I18N.translate("fileType." + name().toLowerCase()), extensions);
	}

	/**
	 * @return the extension filter for file dialogs
	 */
	public ExtensionFilter getExtensionFilter() {
		return this.extensionFilter;
	}
}
