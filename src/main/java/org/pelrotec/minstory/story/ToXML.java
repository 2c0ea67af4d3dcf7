package org.pelrotec.minstory.story;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Can be converted to an XML Node.
 */
@FunctionalInterface
public interface ToXML {

    /**
     * Converts the object to a node in the XML tree of the story.
     *
     * @param document the document of the story
     * @return A Node in the story's XML-document
     */
    Node toXML(Document document);
}
