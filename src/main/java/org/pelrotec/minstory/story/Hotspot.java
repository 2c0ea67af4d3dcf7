/*
 * A clickable rectangle that keeps an optional tooltip and an optional action to trigger on a
 * mouse click. Both are set once in the constructor and never changed. createElement and
 * createHotspot build new instances instead of editing one. toXML writes the geometry and id as
 * attributes and nests the action's own XML.
 */
package org.pelrotec.minstory.story;

import java.util.Optional;

import org.pelrotec.minstory.action.Action;
import org.pelrotec.minstory.util.I18N;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Denna klass finns för att representera "klickbara" hotspots som läsaren kan interagera med. 
 * Vid till exempel ett museklick kan en Action triggas.
 */
public class Hotspot extends DrawableElement {

	/**
	 * May be null; getToolTip turns null into an empty Optional.
	 */
	private final String tooltip;
	private final Action mouseClickAction;
	
	public Hotspot(String id, int x, int y, int z, int width, int height, String tooltip, Action mouseClickAction) {
		super(id, x, y, z, width, height);
		this.tooltip = tooltip != null ? new String(tooltip) : null;
		this.mouseClickAction = mouseClickAction;
	}
	
	@Override
	public Element createElement(int z) {
		// The copy differs only in z; orElse(null) turns empty Optionals back into the nullable
		// constructor arguments.
		return new Hotspot(this.getID(), this.getX(), this.getY(), z, this.getWidth(), this.getHeight(), this.getToolTip().orElse(null), this.getMouseClickAction().orElse(null));
	}
	
	/**
	 * Position and size come from the given element, but id and z come from the arguments.
	 */
	public static Hotspot createHotspot(String id, int z, DrawableElement element, String toolTip, Action mouseClickAction) {
		return new Hotspot(id, element.getX(), element.getY(), z, element.getWidth(), element.getHeight(), toolTip, mouseClickAction);
	}
	
	public Optional<String> getToolTip() {
		return Optional.ofNullable(this.tooltip).map(s -> new String(s));
	}
	
	public Optional<Action> getMouseClickAction() {
		return Optional.ofNullable(this.mouseClickAction);
	}
	
	@Override
	public String toString() {
		return String.format(I18N.translate("element.hotspot.tostring", I18N.TEXT), this.getID());
	}

	@Override
	public Node toXML(Document doc) {
		org.w3c.dom.Element hotspot = doc.createElement("hotspot");
		hotspot.setAttribute("x", String.valueOf( super.getX() ));
		hotspot.setAttribute("y", String.valueOf( super.getY() ));
		hotspot.setAttribute("z", String.valueOf( super.getZ() ));
		hotspot.setAttribute("width", String.valueOf( super.getWidth() ));
		hotspot.setAttribute("height", String.valueOf( super.getHeight() ));
		hotspot.setAttribute("id", super.getID() );	
		// A line break in the tooltip is written as the two characters backslash and n, so the
		// attribute holds no raw newline.
		this.getToolTip().ifPresent( s -> hotspot.setAttribute("tooltip", new String(s).replace("\n", "\\n")));
		// Left out when there is no action.
		this.getMouseClickAction().ifPresent( a -> hotspot.appendChild(a.toXML(doc)));
		return hotspot;
	}
	
}
