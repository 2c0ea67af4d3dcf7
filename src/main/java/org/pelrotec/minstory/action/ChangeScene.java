package org.pelrotec.minstory.action;

import org.pelrotec.minstory.MinStory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ChangeScene is an implementation of the Action interface and is equivalent to
 * the story XML file <code>click</code> element.
 */
public class ChangeScene implements Action {
	/**
	 * May be null; it is passed unchanged to changeScene and to the destination attribute.
	 */
	private String sceneID;

	/**
	 * Creates an instance of changeScene.
	 * 
	 * @param sceneID
	 *            the ID of the scene to be changed to.
	 */
	public ChangeScene(String sceneID) {
		this.sceneID = sceneID;
	}

	/**
	 * @return the ID of the scene that will be changed to
	 */
	public String getSceneID() {
		return this.sceneID;
	}

	@Override
	public void execute() {
		MinStory.CURRENTSTORY.get().get().changeScene(this.sceneID);
	}

	@Override
	public String toString() {
		return "goto destination: \"" + this.sceneID + "\"";
	}

	@Override
	public Node toXML(Document doc) {
		Element click = doc.createElement("click");
		Element gotoScene = doc.createElement("goto");
		// Becomes <click><goto destination="..."/></click>.
		gotoScene.setAttribute("destination", this.sceneID);
		click.appendChild(gotoScene);
		return click;
	}

}
