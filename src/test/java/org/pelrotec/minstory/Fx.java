package org.pelrotec.minstory;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * Helpers for tests: a story file to load, and driving the programs' JavaFX windows from the test thread.
 */
public final class Fx {

	/**
	 * One limit serves every wait, so a stuck dialog fails the test within ten seconds instead of
	 * hanging it.
	 */
	private static final long TIMEOUT_MS = 10_000;

	private Fx() {
	}

	/**
	 * Writes a story XML file with two scenes, as the toXML methods write it, and its image red.png, into the folder.
	 *
	 * @return the story XML file
	 */
	public static File writeStory(File folder) throws IOException {
		// The 40 by 30 pixel size matters, because the image dialog test expects exactly these
		// dimensions.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "red.png"));
		File xml = new File(folder, "story.xml");
		// The text is escaped twice: parsing gives "a &lt; b &amp; c", and the preview is expected
		// to show "a < b & c". The tooltip holds a literal backslash-n.
		Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MinStory version=\"0.1\"><main>"
				+ "<authorName>Ann</authorName><title>Test</title><website>https://example.com</website>"
				+ "<width>800</width><height>600</height><start>one</start></main>"
				+ "<scene id=\"one\"><text x=\"10\" y=\"10\" z=\"0\" width=\"300\" height=\"100\" id=\"t1\">a &amp;lt; b &amp;amp; c</text>"
				+ "<image src=\"red.png\" x=\"400\" y=\"10\" z=\"1\" width=\"80\" height=\"60\" id=\"i1\"/>"
				+ "<hotspot x=\"10\" y=\"300\" z=\"2\" width=\"100\" height=\"50\" id=\"h1\" tooltip=\"Go\\nnext\">"
				+ "<click><goto destination=\"two\"/></click></hotspot></scene>"
				+ "<scene id=\"two\"><hotspot x=\"10\" y=\"300\" z=\"0\" width=\"100\" height=\"50\" id=\"h2\">"
				+ "<click><goto destination=\"one\"/></click></hotspot></scene></MinStory>");
		return xml;
	}

	/**
	 * Starts the program in this JVM as its launcher does.
	 */
	public static void launch(Class<? extends Application> program, String... args) {
		// Application.launch blocks until the program ends, so it runs on a daemon thread. It can
		// be called only once per JVM.
		Thread launcher = new Thread(() -> Application.launch(program, args));
		launcher.setDaemon(true);
		launcher.start();
	}

	/**
	 * Waits for a showing window of the class.
	 */
	public static <T extends Window> T window(Class<T> type) {
		// The window list is read inside waitFor, and so on the JavaFX thread.
		return type.cast(waitFor(() -> window(type::isInstance)));
	}

	/**
	 * Runs the program in a JVM of its own, as its README command does, and waits for it to end.
	 *
	 * @return its exit status and, after a newline, what it printed
	 */
	public static String runProgram(Class<? extends Application> program, String... args) throws Exception {
		// The child uses this JVM's java command and the test module path, so the tests must run
		// on the module path.
		List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(), "--module-path",
				System.getProperty("jdk.module.path"), "-m", "org.pelrotec.minstory/" + program.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child. Standard error
		// is merged into it.
		String output = new String(process.getInputStream().readAllBytes());
		return process.waitFor() + "\n" + output;
	}

	/**
	 * Runs the action, which makes the program quit, with System.exit caught, and waits for the program to call it.
	 *
	 * @return the exit status
	 */
	public static int exitStatus(Runnable action) {
		// -1 means no exit has been seen yet. It is an array so that the anonymous class can write
		// to it.
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int exitStatus) {
				status[0] = exitStatus;
				// Throwing stops the exit, so the test JVM keeps running after the program quits.
				throw new SecurityException("exit " + exitStatus);
			}
		});
		try {
			action.run();
			// Not waitFor: the player ends JavaFX before it exits.
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			while (status[0] == -1 && System.currentTimeMillis() < deadline) {
				Thread.onSpinWait();
			}
			return status[0];
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * Clicks the node with the mouse button, as often as given, without waiting.
	 */
	public static void click(Node node, MouseButton button, int clickCount) {
		later(() -> node.fireEvent(clicked(button, clickCount)));
	}

	/**
	 * @return a click of the mouse button, as often as given
	 */
	public static MouseEvent clicked(MouseButton button, int clickCount) {
		// stillSincePress is true, as for a click made without moving the mouse.
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, button, clickCount, false, false, false, false, false, false,
				false, false, false, true, null);
	}

	/**
	 * Runs the task on the JavaFX thread, or at once when on it, and waits for its result.
	 */
	public static <T> T call(Callable<T> task) {
		FutureTask<T> future = new FutureTask<>(task);
		// On the JavaFX thread the task runs at once, because queueing it and waiting would wait
		// on this same thread.
		if (Platform.isFxApplicationThread()) {
			future.run();
		} else {
			Platform.runLater(future);
		}
		try {
			// A timeout or a failing task becomes an AssertionError that keeps the cause.
			return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the task on the JavaFX thread and waits for it.
	 */
	public static void run(Runnable task) {
		call(() -> {
			task.run();
			return null;
		});
	}

	/**
	 * Runs the task on the JavaFX thread without waiting, for tasks that open a modal dialog.
	 */
	public static void later(Runnable task) {
		// This does not wait, because a task that shows a modal dialog does not return until the
		// dialog closes.
		Platform.runLater(task);
	}

	/**
	 * Waits until the condition, checked on the JavaFX thread, gives a value other than null or false.
	 */
	public static <T> T waitFor(Supplier<T> condition) {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < deadline) {
			try {
				T value = call(condition::get);
				// Checking Boolean.FALSE lets a boolean condition be passed in. Any other non-null
				// value ends the wait.
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			} catch (IllegalStateException e) {
				// JavaFX is still starting.
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// fail always throws; the return only satisfies the compiler.
		return fail("Timed out waiting");
	}

	/**
	 * @return the first showing window that matches, or null; call on the JavaFX thread
	 */
	public static Window window(Predicate<Window> matches) {
		return Window.getWindows().stream().filter(Window::isShowing).filter(matches).findFirst().orElse(null);
	}

	/**
	 * Waits for a showing window that holds a node with the id.
	 */
	public static Window dialog(String id) {
		// Dialogs are told apart by the id of a field that they hold.
		return waitFor(() -> window(w -> w.getScene().lookup("#" + id) != null));
	}

	/**
	 * @return the node with the id in the window
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Node> T node(Window window, String id) {
		return (T) call(() -> window.getScene().lookup("#" + id));
	}

	/**
	 * Fires the button with the id in the window.
	 */
	public static void press(Window window, String id) {
		// Posted without waiting, because the button may open a modal dialog.
		later(() -> ((Button) window.getScene().lookup("#" + id)).fire());
	}

	/**
	 * Fires the menu item with the id in the window's menu bar.
	 */
	public static void choose(Window window, String id) {
		// Menu items are not nodes, so lookup cannot find them. The menu bar is found by its style
		// class, and its menus are searched depth first.
		later(() -> menuItem(((MenuBar) window.getScene().lookup(".menu-bar")).getMenus(), id).fire());
	}

	private static MenuItem menuItem(Iterable<? extends MenuItem> items, String id) {
		for (MenuItem item : items) {
			if (id.equals(item.getId())) {
				return item;
			}
			MenuItem found = item instanceof Menu ? menuItem(((Menu) item).getItems(), id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Waits for a message or question dialog, presses its button with the text and returns the dialog's text.
	 */
	public static String answer(String buttonText) {
		// This takes the first showing window whose root is a DialogPane.
		DialogPane pane = waitFor(() -> {
			Window w = window(d -> d.getScene().getRoot() instanceof DialogPane);
			return w == null ? null : (DialogPane) w.getScene().getRoot();
		});
		return call(() -> {
			// The button is matched by its shown text, so callers pass the translated label.
			// orElseThrow fails when no button has it.
			pane.getButtonTypes().stream().map(type -> (Button) pane.lookupButton(type))
					.filter(button -> button.getText().equals(buttonText)).findFirst().orElseThrow().fire();
			return pane.getContentText();
		});
	}
}
