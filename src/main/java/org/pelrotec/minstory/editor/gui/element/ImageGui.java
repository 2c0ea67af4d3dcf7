/*
 * A dialog for creating or editing an image element: the user picks a file with the browse button,
 * sees a scaled preview with its pixel size, and on confirm the element is added to the current
 * scene or replaces the edited one. The chosen file is the shared state: the constructor seeds it
 * from the edited element, the browse action replaces it, and each change goes through update(),
 * which enables confirmation only when the file loads as an image.
 */
package org.pelrotec.minstory.editor.gui.element;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.pelrotec.minstory.editor.Editor;
import org.pelrotec.minstory.gui.GUIConstants;
import org.pelrotec.minstory.gui.Gui;
import org.pelrotec.minstory.io.ImageFileType;
import org.pelrotec.minstory.story.Element;
import org.pelrotec.minstory.story.Image;
import org.pelrotec.minstory.story.Scene;
import org.pelrotec.minstory.util.I18N;

/**
 * Gui element for creating and editing images.
 *
 */
public class ImageGui extends ElementGui {

	/**
	 * Chosen image file; stays null until an element is given or a file is picked, and while it is
	 * null update() leaves the dialog unconfirmable.
	 */
	private File imageFile;
	/**
	 * Element under edit, or null when creating; this decides between add and swap and which z
	 * value the result gets.
	 */
	private Image image;

	private ImageView	imvPreview;
	private Label		lblImageDimensions;
	@SuppressWarnings("unused")
	private TextField	txfSize;
	private TextField	txfFileName;
	private Button		btnBrowse;

	/**
	 * Creates a new ImageGui to create a new image, or edit an image if
	 * a non-null element is provided.
	 * 
	 * @param owner  owner window of this GUI
	 * @param element image to edit, or {@code null} to create a new image
	 */
	public ImageGui (Window owner, Element element) {
		super(owner);

		txfFileName = new TextField();
		imvPreview = new ImageView();
		lblImageDimensions = new Label(I18N.translate("editor.element.image.dimensions.na"));

		image = null;
		imageFile = null;

		if (element != null) {
			image = (Image) element;
			imageFile = image.getFile();
		}

		// Runs once at construction so an edited image is previewed and confirmable right away.
		update();
	}

	@Override
	protected Optional<Element> getElement () {
		return Optional.ofNullable(image);
	}

	@Override
	protected String getElementTitle () {
		return I18N.translate("image.name", I18N.TEXT);
	}

	@Override
	protected Node getSpecialNode () {

		Label lblImageFile = new Label(I18N.translate("editor.element.image.file"));

		txfFileName = new TextField();
		txfFileName.setEditable(false);
		txfFileName.setAlignment(Pos.CENTER_LEFT);

		btnBrowse = new Button(I18N.translate("editor.element.image.browse"));
		btnBrowse.setOnAction(this::actionPassedOn);

		imvPreview.setPreserveRatio(true);

		// Shows the edited element's file in the newly built field, since this field replaces the
		// one made in the constructor.
		if (imageFile != null)
			txfFileName.setText(imageFile.toString());

		HBox hbxFileSelection = new HBox(GUIConstants.INNER_SPACING, lblImageFile, txfFileName, btnBrowse);
		HBox.setHgrow(txfFileName, Priority.ALWAYS);

		// The preview follows the width of the parent and the image fits the preview
		ScrollPane scpPreview = new ScrollPane(imvPreview);
		scpPreview.setPannable(false);
		scpPreview.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		scpPreview.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		scpPreview.setMinSize(64, 64);
		// The preview is as wide as the parent and a third as high, for example 600 by 200 for a
		// 600 wide parent. The image then fits inside both bounds with its ratio kept.
		scpPreview.prefWidthProperty().bind(getParent().widthProperty());
		scpPreview.prefHeightProperty().bind(getParent().widthProperty().divide(3));
		imvPreview.fitWidthProperty().bind(scpPreview.widthProperty());
		imvPreview.fitHeightProperty().bind(scpPreview.heightProperty());

		VBox content = new VBox(hbxFileSelection, new Label(I18N.translate("editor.element.image.preview")), scpPreview,
				lblImageDimensions);
		content.setFillWidth(true);
		VBox.setVgrow(scpPreview, Priority.ALWAYS);

		return content;
	}

	@Override
	protected void confirmAction () {
		// Images should be kept in order of when they are created.
		Scene scene = Editor.getCurrentStory().get().getCurrentScene().get();
		// An edited image keeps its z; a new one gets the child count, so with 3 existing elements
		// it gets z 3 and follows them.
		Image result = new Image(super.getID(), super.getElementX(), super.getElementY(),
				image != null ? image.getZ() : scene.getChildCount(), super.getElementWidth(),
				super.getElementHeight(), imageFile);

		// Swapping puts the rebuilt element in place of the old instance instead of adding a
		// second one.
		if (image != null) {
			scene.swapElements(image, result);
		} else
			scene.addElement(result);
		super.closeDialog();
	}

	@Override
	protected void actionPassedOn (ActionEvent event) {
		if (event.getSource() == btnBrowse) {
			// The dialog starts in the folder of the current file. With no file yet, null is
			// passed and showOpen falls back to the working directory.
			File defaultDirectory = imageFile;

			if ((defaultDirectory != null) && (!defaultDirectory.isDirectory()))
				defaultDirectory = defaultDirectory.getParentFile();

			// One filter per image type plus a combined filter of all their extensions; the
			// combined one is preselected because showOpen matches filters by their extension
			// lists.
			List<FileChooser.ExtensionFilter> filters = Arrays.stream(ImageFileType.values())
					.map((imgType) -> imgType.getExtensionFilter()).collect(Collectors.toList());
			FileChooser.ExtensionFilter allImages = new FileChooser.ExtensionFilter(I18N.translate("fileType.all.openable"),
						filters.stream().map((filter) -> filter.getExtensions()).flatMap(Collection::stream).collect(Collectors.toCollection(ArrayList::new)));
			filters.add(allImages);

			List<File> files = Gui.showOpen(this, I18N.translate("editor.element.image.choose.title"),
					defaultDirectory, allImages, filters, false);
			// A cancelled dialog returns an empty list, so the previous file is kept.
			if (files.size() == 1)
				imageFile = files.get(0);

			update();
		}
	}

	/**
	 * Updates the preview window.
	 */
	private void update () {
		// Confirmation stays off unless the file below loads without error.
		super.setConfirmable(false);

		imvPreview.setImage(null);
		lblImageDimensions.setText(I18N.translate("editor.element.image.dimensions.na"));

		if (imageFile != null) {
			// Built from a file URL without background loading, so isError is already known on the
			// next line.
			javafx.scene.image.Image image = new javafx.scene.image.Image("file://" + imageFile.getAbsolutePath());
			txfFileName.setText(imageFile.getAbsolutePath());

			if (!image.isError()) {
				imvPreview.setImage(image);
				lblImageDimensions.setText(String.format(I18N.translate("editor.element.image.dimensions"),
						(int) imvPreview.getImage().getWidth(), (int) imvPreview.getImage().getHeight()));
				super.setConfirmable(true);
			} else {
				Gui.showErrorMessage(this, I18N.translate("imageGui.invalidImage.text", I18N.ERROR),
						I18N.translate("imageGui.invalidImage.title", I18N.ERROR));
				// On a load error the preview stays empty and confirmation stays disabled.
				System.err.println(image.getException());
			}
		}

	}
}
