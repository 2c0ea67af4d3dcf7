package org.pelrotec.minstory.story;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.pelrotec.minstory.util.I18N;

/**
 * Denna klass bör vara superklass till alla element man kan styra över när läsaren spelar. 
 *
 */
public abstract class Element implements Comparable<Element>, GetID, StoryTree<StoryTree>, ToXML {
	
	private final int z;
	private final String id;
	
	public Element(String id, int z) {
		// A null id is rejected here, because equals, compareTo and XML output all depend on the
		// id.
		Objects.requireNonNull(id, "ID CANNOT BE NULL");
		this.id = new String(id);
		this.z = z;
	}
	
	public abstract Element createElement(int z);
	
	public int getZ() {
		return this.z;
	}
	
	@Override
	public String getID() {
		return new String(this.id);
	}
	
	@Override
	public int compareTo(Element otherElement) {
		Objects.requireNonNull(otherElement, "Cannot compare an element to a null");
		// Natural order is by id. This is consistent with equals, which also compares only ids.
		return this.getID().compareTo(otherElement.getID());
	}
	
	@Override
	public String toString() {
		return String.format(I18N.translate("element.element.tostring", I18N.TEXT), this.getID());
	}
	
	/**
     * Kontrollerar om objektet är lika med detta objektet.
     * @return {@code true} om objektet är lika med detta objektet, annars {@code false}.
     */
    @Override
    public boolean equals(Object other) {
    	if (!( other instanceof Element )) return false;
    	Element element = (Element) other;
    	return this.getID().equals(element.getID());
    }

    @Override
    public int hashCode() {
    	return this.getID().hashCode();
    }
    
    /**
     * Genererar ett sträng-ID utifrån aktuellt datum och klockslag, med upplösning på sekunder. 
     * @return Sträng-ID.
     */
    public static String generateID() {
    	Calendar cal = Calendar.getInstance();
    	// The result has the form yyyyMMdd'T'HHmmss, for example 20240131T093005. Two calls within
    	// the same second return the same id, so callers must ensure uniqueness themselves.
    	return String.format("%1$tY%1$tm%1$tdT%1$tH%1$tM%1$tS", cal);
    }
	
	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public List<StoryTree> getChildren() {
		// Elements are leaves, so this returns a fresh empty list every time.
		return new ArrayList<StoryTree>();
	}
	
}
