package org.pelrotec.minstory.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.pelrotec.minstory.action.ChangeScene;
import org.pelrotec.minstory.story.EditorStory;
import org.pelrotec.minstory.story.Hotspot;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.PlayerStory;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.story.Story;
import org.pelrotec.minstory.story.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads stories from, and writes them to, story XML and ZIP files.
 */
public final class Storage {

	/**
	 * The name of the story XML file in an exported ZIP file.
	 */
	private static final String STORY_ENTRY = "story.xml";

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private Storage() {
	}

	/**
	 * Reads a story from a story XML file, or from a ZIP file holding one.
	 *
	 * @param file       the XML or ZIP file to read
	 * @param workingDir folder to unpack a ZIP file into, or {@code null} for a new temporary folder
	 * @return the story
	 * @throws FileNotFoundException     if the file does not exist
	 * @throws InvalidStoryFileException if the file is not a valid story
	 * @throws IOException               if the file cannot be read or unpacked
	 */
	public static PlayerStory getStoryFromFile(File file, File workingDir)
			throws FileNotFoundException, InvalidStoryFileException, IOException {
		// This is checked first so that a missing path or a folder gives FileNotFoundException,
		// not a parse or unpack error.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.toString());
		}
		File xmlFile = file;
		// A ZIP is recognised by its name's suffix only. Every other file is parsed as XML.
		if (FileType.ZIP.accept(file)) {
			// Without a working folder, every call unpacks into a new temporary folder.
			xmlFile = unzip(file, workingDir != null ? workingDir : Files.createTempDirectory("minstory").toFile());
		}
		// Relative image src values resolve against this folder. For a ZIP, that is the folder of
		// the unpacked XML, not the folder of the ZIP.
		File folder = xmlFile.getAbsoluteFile().getParentFile();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile).getDocumentElement();
			if (!root.getTagName().equals("MinStory")) {
				throw new InvalidStoryFileException("The root element is not MinStory: " + root.getTagName(), null);
			}
			// Every child of every main element becomes a parameter named by its tag. A repeated
			// tag keeps the last value read.
			Map<String, String> parameters = new HashMap<>();
			for (Element main : children(root, "main")) {
				for (Element parameter : children(main, null)) {
					parameters.put(parameter.getTagName(), parameter.getTextContent());
				}
			}
			// This is put after main is read, so a "file" element in the XML never wins. For a
			// ZIP, it names the unpacked XML, not the ZIP.
			parameters.put("file", xmlFile.getPath());
			Map<String, Scene> scenes = new HashMap<>();
			for (Element scene : children(root, "scene")) {
				// Elements are collected texts first, then images, then hotspots, whatever their
				// order in the file.
				List<org.pelrotec.minstory.story.Element> elements = new ArrayList<>();
				for (Element text : children(scene, "text")) {
					// Each of the five numbers must be present and a plain integer, otherwise
					// number() throws.
					elements.add(new Text(text.getAttribute("id"), number(text, "x"), number(text, "y"), number(text, "z"),
							number(text, "width"), number(text, "height"), text.getTextContent()));
				}
				for (Element image : children(scene, "image")) {
					// An absolute src is kept as it is. A relative one is joined to the XML file's
					// folder.
					File src = new File(image.getAttribute("src"));
					elements.add(new Image(image.getAttribute("id"), number(image, "x"), number(image, "y"), number(image, "z"),
							number(image, "width"), number(image, "height"), src.isAbsolute() ? src : new File(folder, src.getPath())));
				}
				for (Element hotspot : children(scene, "hotspot")) {
					// Only the last goto of the last click is kept. A hotspot without one gets no
					// action.
					ChangeScene action = null;
					for (Element click : children(hotspot, "click")) {
						for (Element destination : children(click, "goto")) {
							action = new ChangeScene(destination.getAttribute("destination"));
						}
					}
					// The two characters backslash and n become a newline, so "Go\nnext" shows on
					// two lines.
					String tooltip = hotspot.hasAttribute("tooltip") ? hotspot.getAttribute("tooltip").replace("\\n", "\n") : null;
					elements.add(new Hotspot(hotspot.getAttribute("id"), number(hotspot, "x"), number(hotspot, "y"),
							number(hotspot, "z"), number(hotspot, "width"), number(hotspot, "height"), tooltip, action));
				}
				// A scene whose id was already read replaces the earlier one in the map.
				scenes.put(scene.getAttribute("id"), new Scene(scene.getAttribute("id"), elements));
			}
			return new PlayerStory(parameters, scenes);
		} catch (SAXException | IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException too.
			throw new InvalidStoryFileException(xmlFile + ": " + e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			// A parser setup failure says nothing about the file, so it is not reported as an
			// invalid story.
			throw new IOException(e);
		}
	}

	/**
	 * Writes a story to a story XML file.
	 *
	 * @param story     the story to write
	 * @param file      the file to write to
	 * @param markSaved if {@code true}, an {@link EditorStory} remembers the file as its story file and is marked saved
	 * @throws FileNotFoundException if the file cannot be created
	 * @throws IOException           if the file cannot be written
	 */
	public static void saveStoryToFile(Story story, File file, boolean markSaved) throws FileNotFoundException, IOException {
		// The stream is closed before the story is marked saved, so a failed write leaves the
		// saved state as it was.
		try (OutputStream out = new FileOutputStream(file)) {
			write(story.toXML(newDocument()), out);
		}
		if (markSaved && story instanceof EditorStory) {
			((EditorStory) story).setStoryFile(file);
			((EditorStory) story).setSaved(true);
		}
	}

	/**
	 * Writes a story to a ZIP file holding the story XML file and every image file that the story uses.
	 *
	 * @param story the story to export
	 * @param file  the ZIP file to write
	 * @throws IOException if an image cannot be read or the file cannot be written
	 */
	public static void exportStoryToFile(Story story, File file) throws IOException {
		// Only this document's src attributes are rewritten to entry names.
		Document document = (Document) story.toXML(newDocument());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Each image file is packed once, and every src that names it points at its entry.
			Map<String, String> entries = new HashMap<>();
			for (Element scene : children(document.getDocumentElement(), "scene")) {
				for (Element image : children(scene, "image")) {
					File src = new File(image.getAttribute("src"));
					// Keyed by the src text as written, so two spellings of one file are packed
					// twice.
					String entry = entries.get(src.getPath());
					if (entry == null) {
						// The index keeps entry names distinct: "a/x.png" and then "b/x.png"
						// become "images/0_x.png" and "images/1_x.png".
						entry = "images/" + entries.size() + "_" + src.getName();
						entries.put(src.getPath(), entry);
						out.putNextEntry(new ZipEntry(entry));
						// The image bytes go into the entry just opened. The next putNextEntry
						// closes that entry.
						Files.copy(src.toPath(), out);
					}
					// The entry path is relative, so on reading it resolves against the folder of
					// the unpacked story.xml, which is the unpack root.
					image.setAttribute("src", entry);
				}
			}
			// The XML is written last, after every src has been rewritten.
			out.putNextEntry(new ZipEntry(STORY_ENTRY));
			write(document, out);
		}
	}

	/**
	 * Unpacks a ZIP file into a folder.
	 *
	 * @return the first story XML file that was unpacked
	 */
	private static File unzip(File zip, File folder) throws IOException, InvalidStoryFileException {
		File xmlFile = null;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// Each getNextEntry call closes the previous entry.
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive need not list its folder
				// entries.
				target.getParentFile().mkdirs();
				// Unpacking into the same folder again overwrites the files left from earlier.
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				// The first .xml entry in archive order is taken as the story. Later ones are
				// still unpacked.
				if (xmlFile == null && FileType.XML.accept(target)) {
					xmlFile = target;
				}
			}
		}
		if (xmlFile == null) {
			throw new InvalidStoryFileException("No story XML file in " + zip, null);
		}
		return xmlFile;
	}

	/**
	 * @return the child elements of the parent with the given tag name, or all of them if the name is {@code null}
	 */
	private static List<Element> children(Element parent, String tagName) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct child elements are returned. Text, comments and deeper elements are
			// skipped.
			if (node instanceof Element && (tagName == null || ((Element) node).getTagName().equals(tagName))) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static int number(Element element, String attribute) {
		// Only decimal integers are accepted. "1.5" or a missing attribute throws
		// NumberFormatException, which the reader reports as an invalid story.
		return Integer.parseInt(element.getAttribute(attribute));
	}

	private static Document newDocument() throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private static void write(Node node, OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The indentation adds whitespace text nodes, which children() skips when the file is
			// read back.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(node), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
