package org.pelrotec.minstory.io;

import java.io.File;

import javafx.stage.FileChooser.ExtensionFilter;

import org.pelrotec.minstory.util.I18N;

/**
 * The file types that a story can be opened from, saved to or exported to.
 */
public enum FileType {
	/**
	 * The story XML file.
	 */
	XML("xml", true, true, false),
	/**
	 * A ZIP file holding the story XML file and its images.
	 */
	ZIP("zip", true, false, true);

	private final String suffix;
	private final boolean openable;
	private final boolean saveable;
	private final boolean exportable;
	private final ExtensionFilter extensionFilter;

	/**
	 * The filter is built here, when the enum first loads, so I18N must already be able to
	 * translate "fileType." plus the suffix at that point.
	 */
	FileType(String suffix, boolean openable, boolean saveable, boolean exportable) {
		this.suffix = suffix;
		this.openable = openable;
		this.saveable = saveable;
		this.exportable = exportable;
		// One filter per type, so a dialog can select the very filter it was given.
		this.extensionFilter = new ExtensionFilter(I18N.translate("fileType." + suffix), "*." + suffix);
	}

	/**
	 * @return {@code true} if a story can be opened from this file type
	 */
	public boolean isOpenable() {
		return this.openable;
	}

	/**
	 * @return {@code true} if a story can be saved to this file type
	 */
	public boolean isSaveable() {
		return this.saveable;
	}

	/**
	 * @return {@code true} if a story can be exported to this file type
	 */
	public boolean isExportable() {
		return this.exportable;
	}

	/**
	 * @return the extension filter for file dialogs
	 */
	public ExtensionFilter getExtensionFilter() {
		return this.extensionFilter;
	}

	/**
	 * Checks if a file is of this type, by its suffix.
	 *
	 * @param file the file to check
	 * @return {@code true} if the file name ends with this type's suffix
	 */
	public boolean accept(File file) {
		// Only the file name is lower-cased, so the suffix constants must stay lower case. With
		// that, "Story.XML" is still taken as XML.
		return file.getName().toLowerCase().endsWith("." + this.suffix);
	}

	/**
	 * @return the file type that a story is saved to by default
	 */
	public static FileType getDefaultSaveFileType() {
		// Saving and exporting default to different types because XML is the only saveable type
		// and ZIP the only exportable one.
		return XML;
	}

	/**
	 * @return the file type that a story is exported to by default
	 */
	public static FileType getDefaultExportFileType() {
		return ZIP;
	}
}
