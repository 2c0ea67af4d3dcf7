package org.pelrotec.minstory.prefs;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.pelrotec.minstory.util.I18N;

/**
 * Enum som beskriver olika möjliga inställningar om hur man vill hantera uppackning av filer.
 */
public enum UnzipPreference {
	
	/**
	 * Ids 0, 1 and 2 are persisted in Preferences, so never renumber them. Texts are translated
	 * once, when the enum class loads, and do not follow a later language change.
	 */
	ASK(0, I18N.translate("preferencesDialog.unzip.ask")), YES(1, I18N.translate("yes")), NO(2, I18N.translate("no"));
	
	private int id;
	private String text;
	
	private UnzipPreference(int id, String text) {
		// A missing translation that yields null fails class initialisation here.
		this.text = Objects.requireNonNull(text);
		this.id = id;
	}
	
	/**
	 * Returnerar enum:ets textrepresentation.
	 * @return enum:ets textrepresentation.
	 */
	public String toString() {
		return this.text;
	}
	
	/**
	 * Returnerar enum:ets ID.
	 * @return enum:ets ID.
	 */
	public int getID() {
		return this.id;
	}
	
	/**
	 * Returnerar preferensen för det givna ID:et, om en sådan finns. Annars returneras {@code Optional.empty()}. 
	 * @param id id för preferensen.
	 * @return preferensen för det givna ID:et, om en sådan finns. Annars returneras {@code Optional.empty()}. 
	 */
	public static Optional<UnzipPreference> getPreference(int id) {
		// Linear search over three constants. If two constants ever shared an id, the first
		// declared would win.
		return Arrays.stream(UnzipPreference.values()).filter(e -> e.getID() == id).findFirst();
	}
}
