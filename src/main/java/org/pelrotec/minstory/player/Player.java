package org.pelrotec.minstory.player;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import org.pelrotec.minstory.MinStory;
import org.pelrotec.minstory.io.FileType;
import org.pelrotec.minstory.io.InvalidStoryFileException;
import org.pelrotec.minstory.io.Storage;
import org.pelrotec.minstory.player.gui.Gui;
import org.pelrotec.minstory.player.gui.UIInterface;
import org.pelrotec.minstory.story.PlayerStory;
import org.pelrotec.minstory.util.I18N;

/**
 * The Player application.
 * 
 * This application can open and play MinStory games.
 */
public class Player extends Application {

    /** The version of this specific release. */
    public static final String VERSION = "1.2.0";
    /** The default copyright duration. */
    public static final String COPYRIGHT_DURATION = "2009, 2011-2013, 2023";
    /** The name of the default Scene, played when no Scene has been specifically selected from other ways. */
    public final static String WELCOME_SCENE = "welcome.zip";

    /** The UI interface to use. */
    private static UIInterface ui;

    /** The story file chosen in init(), opened in start(). */
    private File startFile;
    
    /**
     * Runs on the JavaFX application thread after init(). The story chosen in init() is opened
     * here, where its error dialog can be shown, so it is already set when the main window is built.
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        // The result is ignored; a failed open leaves no current story and the window then offers
        // an Open button instead.
        open(startFile);
        ui = new Gui(primaryStage);
    }

    @Override
    public void init() {
        // Falls back to the welcome scene in the working directory when no argument is given.
        File tmpFile = new File(WELCOME_SCENE);
        List<String> args = getParameters().getRaw();
        // More than one argument is rejected and the process exits with status 1 before any window
        // is created.
        if (args.size() > 1) {
            System.err.println(I18N.translate("tooManyParameters", I18N.ERROR));
            System.exit(1);
        }
        if (args.size() == 1) {
            tmpFile = new File(args.get(0));
        }
        startFile = tmpFile;
    }

    /**
     * Shows the About dialog.
     */
    public static void showAbout() {
        ui.showAbout();
    }
    /**
     * Show the About Game dialog.
     */
    public static void showAboutGame() {
        ui.showAboutGame();
    }
    /**
     * Quits the program.
     */
    public static void quit() {
        // ui is only set in start(), so quitting before that skips dispose and just exits.
        if (ui != null) {
            ui.dispose();
        }
        System.exit(0);
    }
    /**
     * Restart the story.
     */
    public static void restart() {
        // Assumes a story is loaded; an empty Optional throws here, which is why the menu item is
        // disabled when no story is present.
        getCurrentStory().get().restart();
    }
    /**
     * Lets the user select a file to open.
     */
    public static void open() {
        // Create the openable FileExtensionFilters and combine their extension patterns:
        List<ExtensionFilter> exfs = Arrays.stream(FileType.values())
                .filter(ft -> ft.isOpenable())
                .map(o -> o.getExtensionFilter())
                .collect(Collectors.toList());
        // Combined filter matching every openable extension, e.g. filters for "*.zip" and "*.mst"
        // give one filter with both patterns.
        final ExtensionFilter openableFilter =new ExtensionFilter(
            I18N.translate("fileType.all.openable"),
            exfs.stream().map(ef -> ef.getExtensions()).flatMap(List::stream).collect(Collectors.toCollection(ArrayList::new)) );
        // Added last so it appears after the per-type filters while also being passed as the
        // initially selected filter.
        exfs.add(openableFilter);
        // Let the user choose a file:
        List<File> files = org.pelrotec.minstory.gui.Gui.showOpen(null, I18N.translate("openDialog.title"), null, openableFilter, exfs, false);
        // Cancelling returns an empty list; exactly one file is required since multiple selection
        // is off.
        if (files.size() != 1) {
            return;
        }
        open(files.get(0));
    }
    /**
     * Undo the last action.
     */
    public static void undo() {
        // Same precondition as restart(): a story must be loaded.
        getCurrentStory().get().undo();
    }
    /**
     * Redo the next action.
     */
    public static void redo() {
        // Same precondition as restart(): a story must be loaded.
        getCurrentStory().get().redo();
    }

    /**
     * Opens the file specified.
     * @param anyFile The file to open.
     * @return <code>true</code> if everything succeeded; <code>false</code> otherwise.
     */
    private static boolean open(File anyFile) {
        try {
            // Setting the shared story notifies observers, so the main window rebuilds its content
            // when it is already shown.
            MinStory.CURRENTSTORY.set(Storage.getStoryFromFile(anyFile, null));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace(System.err);
            // Error dialogs have no owner window since this can run from start() before any stage
            // exists.
            org.pelrotec.minstory.gui.Gui.showErrorMessage(null, String.format(I18N.translate("fileNotFound", I18N.ERROR), anyFile.toString()), I18N.translate("error", I18N.ERROR));
            // Each failure clears the current story, so a failed open replaces any previously
            // loaded story with none.
            MinStory.CURRENTSTORY.set(null);
            return false;
        } catch (InvalidStoryFileException e) {
            e.printStackTrace(System.err);
            org.pelrotec.minstory.gui.Gui.showErrorMessage(null, String.format(I18N.translate("parseError", I18N.ERROR), anyFile.toString()), I18N.translate("error", I18N.ERROR));
            MinStory.CURRENTSTORY.set(null);
            return false;
        } catch (IOException e) {
            e.printStackTrace(System.err);
            org.pelrotec.minstory.gui.Gui.showErrorMessage(null, String.format(I18N.translate("ioError", I18N.ERROR), anyFile.toString()), I18N.translate("error", I18N.ERROR));
            MinStory.CURRENTSTORY.set(null);
            return false;
        }
    }
    /**
     * Get the current story read from file.
     * @return A story read from file, or an empty Optional.
     */
    public static Optional<PlayerStory> getCurrentStory() {
        // Empty when no story is loaded; throws ClassCastException if a non-player story was
        // stored.
        return MinStory.CURRENTSTORY.get().map(PlayerStory.class::cast);
    }

}
