module org.pelrotec.minstory {
	requires java.xml;
	requires java.desktop;
	requires java.prefs;
	requires javafx.controls;
	requires javafx.fxml;
	
	// Opened so JavaFX can reflectively construct the player's Application class when launching
	// it.
	opens org.pelrotec.minstory.player to javafx.graphics;
	// To be able to use @FXML annotations in the gui package, 
	// all its classes have to be opened to javafx.fxml:
	opens org.pelrotec.minstory.editor.gui to javafx.fxml;

	// All packages/classes with main methods have to be opened to javafx.graphics
	// to be able to start the main methods as JavaFX Applications:
	opens org.pelrotec.minstory.editor to javafx.graphics;
	// FXML controllers and @FXML fields in these packages are injected reflectively, so each
	// package must be opened to javafx.fxml.
	opens org.pelrotec.minstory.player.gui to javafx.fxml;
	opens org.pelrotec.minstory.editor.gui.element to javafx.fxml;
	opens org.pelrotec.minstory.gui to javafx.fxml;
}
