/*
 * Checks that Storage reads a story file back into the story model, and that it writes and exports
 * stories and rejects broken input. Each test builds its story with Fx.writeStory in a fresh
 * temporary directory, and the tests share no state. Loading goes through getStoryFromFile. Saving
 * and exporting start from an EditorStory wrapped around a loaded PlayerStory, and their result is
 * loaded again to compare. Stories are compared through the xml helper, which serializes them with
 * toXML.
 */
package org.pelrotec.minstory.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pelrotec.minstory.Fx;
import org.pelrotec.minstory.action.ChangeScene;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.PlayerStory;
import org.pelrotec.minstory.story.Story;
import org.pelrotec.minstory.story.Text;

class StorageTest {

	@TempDir
	File dir;

	@Test
	void loadsEveryElementKind() throws Exception {
		// A plain XML story is read here with null as the second argument; the zip and welcome
		// cases below pass the temporary directory instead.
		PlayerStory story = Storage.getStoryFromFile(Fx.writeStory(dir), null);

		assertEquals("Test", story.getTitle());
		assertEquals("one", story.getCurrentScene().get().getID());
		assertEquals(2, story.getChildCount());
		assertEquals(new File(dir, "story.xml"), story.getStoryFile().get());
		var scene = story.getCurrentScene().get();
		// The text comes back with its less-than and ampersand intact, so escaping survives the
		// write and read.
		assertEquals("a < b & c", ((Text) scene.getElement("t1").get()).getText());
		Image image = (Image) scene.getElement("i1").get();
		// The image path is compared as an absolute file beside story.xml, so relative paths in
		// the story resolve against the story's directory.
		assertEquals(new File(dir, "red.png").getAbsoluteFile(), image.getFile());
		assertEquals(400, image.getX());
		Hotspot hotspot = (Hotspot) scene.getElement("h1").get();
		// The newline inside the tooltip is kept and not folded into a space.
		assertEquals("Go\nnext", hotspot.getToolTip().get());
		assertEquals("two", ((ChangeScene) hotspot.getMouseClickAction().get()).getSceneID());
		assertEquals(2, hotspot.getZ());
		// A hotspot in the second scene that has no tooltip yields Optional.empty rather than an
		// empty string.
		assertEquals(Optional.empty(), ((Hotspot) story.getChildren().get(1).getElement("h2").get()).getToolTip());
	}

	@Test
	void saveThenLoadGivesTheSameStoryAndMarksItSaved() throws Exception {
		EditorStory story = new EditorStory(Storage.getStoryFromFile(Fx.writeStory(dir), null));
		story.setTitle("Changed");
		File saved = new File(dir, "saved.xml");

		// With true as the last argument, the story is afterwards marked saved and its story file
		// becomes the new file, as the next two assertions check.
		Storage.saveStoryToFile(story, saved, true);

		assertTrue(story.isSaved());
		assertEquals(saved, story.getStoryFile().get());
		// Both stories are serialized to XML strings, so equality covers every element and
		// attribute and not only the changed title.
		assertEquals(xml(story), xml(Storage.getStoryFromFile(saved, null)));
	}

	@Test
	void exportThenLoadFindsTheImages() throws Exception {
		File original = Fx.writeStory(dir);
		EditorStory story = new EditorStory(Storage.getStoryFromFile(original, null));
		story.setTitle("Changed");
		File zip = new File(dir, "export.zip");

		Storage.exportStoryToFile(story, zip);

		// Exporting leaves the editor state alone: the story is still unsaved and still points at
		// the file it was loaded from.
		assertFalse(story.isSaved());
		assertEquals(original, story.getStoryFile().get());
		PlayerStory exported = Storage.getStoryFromFile(zip, null);
		File image = ((Image) exported.getCurrentScene().get().getElement("i1").get()).getFile();
		// The exported image loads from a different file that holds the same bytes, so the zip
		// carries its own copy of the image.
		assertNotEquals(new File(dir, "red.png").getAbsoluteFile(), image);
		assertArrayEquals(Files.readAllBytes(new File(dir, "red.png").toPath()), Files.readAllBytes(image.toPath()));
		assertEquals("Changed", exported.getTitle());
	}

	@Test
	void aMissingFileIsNotFound() {
		assertThrows(FileNotFoundException.class, () -> Storage.getStoryFromFile(new File(dir, "none.xml"), null));
	}

	@Test
	void malformedFilesAreInvalid() throws Exception {
		String main = "<main><width>800</width><height>600</height><start>one</start></main><scene id=\"one\"/>";
		// The bad inputs, in order: text that is not XML, the wrong root element, a width that is
		// not a number, no start scene, a start scene that does not exist, and a text element with
		// only an x attribute.
		for (String content : new String[] { "not xml", "<Other>" + main + "</Other>",
				"<MinStory>" + main.replace("800", "wide") + "</MinStory>",
				"<MinStory>" + main.replace("<start>one</start>", "") + "</MinStory>",
				"<MinStory>" + main.replace("<start>one", "<start>two") + "</MinStory>",
				"<MinStory>" + main + "<scene id=\"two\"><text id=\"t\" x=\"1\"/></scene></MinStory>" }) {
			File file = new File(dir, "bad.xml");
			Files.writeString(file.toPath(), content);
			// The content is passed as the assertion message, so a failure names the input that
			// was accepted. Each pass overwrites the same bad.xml.
			assertThrows(InvalidStoryFileException.class, () -> Storage.getStoryFromFile(file, null), content);
		}
		// A zip whose only entry is a text file holds no story, so it must also be rejected as
		// invalid.
		File zip = new File(dir, "empty.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("readme.txt"));
		}
		assertThrows(InvalidStoryFileException.class, () -> Storage.getStoryFromFile(zip, dir));
	}

	/**
	 * Renders a story as an XML string by building it into a new empty DOM document and running an
	 * identity transform, so two stories can be compared with assertEquals.
	 */
	private static String xml(Story story) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(story.toXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument())),
				new StreamResult(out));
		return out.toString();
	}
}
