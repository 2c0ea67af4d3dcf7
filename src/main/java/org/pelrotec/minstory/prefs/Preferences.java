package org.pelrotec.minstory.prefs;

/**
 * Hanterar användarens egna inställningar.
 */
public class Preferences {

	/**
	 * All settings live under this one user-level node, so they persist per OS user and are shared
	 * by every instance of the program.
	 */
	private static final java.util.prefs.Preferences ROOT = java.util.prefs.Preferences.userRoot().node("org.pelrotec.minstory");
	
	/**
	 * Returnerar om spelaren tillåter att programmet använder internet.
	 * 
	 * @return om spelaren tillåter att programmet använder internet.
	 */
	public static boolean isInternetAllowed() {
		// Defaults to false, so internet use stays off until the player has explicitly allowed it.
		return ROOT.getBoolean("allowInternet", false);
	}
	
	/**
	 * Sätter om spelaren tillåter eller inte tillåter att programmet använder internet.
	 * @param isAllowed om internet får användas.
	 */
	public static void setInternetAllowed(boolean isAllowed) {
		ROOT.putBoolean("allowInternet", isAllowed);
	}
	
	/**
	 * Returnerar om spelaren vill packa upp filer eller inte.
	 * @return om spelaren vill packa upp filer eller inte.
	 */
	public static UnzipPreference getUnzipFiles() {
		// Defaults to id 0, which is ASK. A stored id that matches no constant makes the empty
		// Optional throw NoSuchElementException here.
		return UnzipPreference.getPreference(ROOT.getInt("unzipFiles", 0)).get();
	}
	
	/**
	 * Sätter spelarens inställning för om filer ska packas upp eller inte.
	 * @param unzipFiles spelarens inställning om hur man ska hantera uppackning av filer.
	 */
	public static void setUnzipFiles(UnzipPreference unzipFiles) {
		// The numeric id is stored rather than the name, so ids must stay stable across releases.
		ROOT.putInt("unzipFiles", unzipFiles.getID());
	}
}
