package org.pelrotec.minstory.gui;

/**
 * Class holding constants used for the GUI.
 * 
 */
public final class GUIConstants {
	/**
	 * Preferred outer spacing for GUI elements.
	 */
	public static final int OUTER_SPACING = 12;

	/**
	 * Preferred inner spacing for GUI elements.
	 */
	public static final int INNER_SPACING = 6;
}
