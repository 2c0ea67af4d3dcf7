package org.pelrotec.minstory.editor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Application;
import javafx.stage.Stage;

import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.editor.gui.Gui;
import org.pelrotec.minstory.editor.gui.UI;
import org.pelrotec.minstory.io.InvalidStoryFileException;
import org.pelrotec.minstory.io.Storage;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.util.I18N;

/**
 * The Editor class is the main class of the graphical editor.
 */
public class Editor extends Application {
	/**
	 * Current version of the MinStory program (library, story editor and player
	 * combined).
	 */
	public static final String VERSION = "1.2.0";

	/**
	 * The years for which Editor, Player and Library code is under copyright
	 */
	public static final String COPYRIGHT_DURATION = "2012-2013, 2023";

	/**
	 * Set only in start(), so quit() before start() throws NullPointerException.
	 */
	private static UI ui;

	@Override
	public void start(Stage primaryStage) {
		ui = new Gui(primaryStage);
	}

	@Override
	public void init() {
		// Only zero or one raw argument is accepted; the single argument is the story file path.
		List<String> args = this.getParameters().getRaw();
		if (args.size() > 1) {
			System.err.println(I18N.translate("tooManyParameters", I18N.ERROR));
			System.exit(1);
		}
		if (args.size() == 1) {
			File f = new File(args.get(0));
			try {
				// Runs in init(), before start() builds the window, so the story is already
				// current when the GUI first appears.
				open(f, null);
			} catch (FileNotFoundException e) {
				System.err.println(String.format(I18N.translate("fileNotFound", I18N.ERROR), f.toString()));
				System.exit(1);
			} catch (InvalidStoryFileException e) {
				e.printStackTrace(System.err);
				System.err.println(String.format(I18N.translate("parseError", I18N.ERROR), f.toString()));
				System.exit(1);
			} catch (IOException e) {
				e.printStackTrace(System.err);
				System.err.println(String.format(I18N.translate("ioError", I18N.ERROR), f.toString()));
				System.exit(1);
			}
		}
	}

	/**
	 * This is to quit the GUI editor windows
	 */
	public static void quit() {
		// The UI is disposed before exiting so it can release its resources first.
		ui.dispose();
		System.exit(0);
	}

	/**
	 * Opens a saved story from the given file and sets it as the current story.
	 * 
	 * @param file
	 *            file to open
	 * @param workingDir
	 *            Working directory to use for locating resource files for story,
	 *            or <code>null</code>
	 * @throws FileNotFoundException
	 *             if <code>file</code> does not exist
	 * @throws InvalidStoryFileException
	 *             If file format does not conform to the MinStory XML schema
	 * @throws IOException
	 *             If IO error occurred while opening file
	 */
	public static void open(File file, File workingDir)
			throws FileNotFoundException, InvalidStoryFileException, IOException {
		// A null working directory is allowed and is passed on to Storage as is.
		Objects.requireNonNull(file, "File cannot be null!");
		// The loaded story is wrapped in an EditorStory, so getCurrentStory() can later cast it.
		EditorStory editorStory = new EditorStory(Storage.getStoryFromFile(file, workingDir));
		newStory(editorStory);
	}

	/**
	 * Takes the given story as argument and sets it as the current story
	 */
	public static void newStory(EditorStory newStory) {
		MinStory.CURRENTSTORY.set(newStory);
	}

	/**
	 * Attempts to move the given element from one scene to another, and returns
	 * true if successful
	 * 
	 * @param element
	 *            the element to be moved
	 * @param fromScene
	 *            the scene the element is to be moved from
	 * @param toScene
	 *            the scene the element is to be moved to
	 * @return returns true if successful
	 */
	public static boolean moveElement(Element element, Scene fromScene, Scene toScene) {
		// The element is added to the target only if removal succeeded, so it never ends up in
		// both scenes.
		if (fromScene.removeElement(element)) {
			toScene.addElement(element);
			return true;
		}
		return false;
	}

	/**
	 * @return The story currently being edited, or <code>Optional.empty</code> if
	 *         no story is being edited.
	 */
	public static Optional<EditorStory> getCurrentStory() {
		// Throws ClassCastException if the current story was set as a plain Story rather than an
		// EditorStory.
		return MinStory.CURRENTSTORY.get().map(EditorStory.class::cast);
	}
}
