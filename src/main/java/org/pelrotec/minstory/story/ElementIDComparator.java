package org.pelrotec.minstory.story;

import java.util.Comparator;
import java.util.Objects;

/**
 * Denna klass används för att jämföra två element med varandra baserat på vilket ID de har.
 */
public class ElementIDComparator implements Comparator<Element> {

	@Override
	public int compare(Element o1, Element o2) {
        Objects.requireNonNull(o1, "The first element cannot be null");
        Objects.requireNonNull(o2, "The second element cannot be null");
		// Orders by id, which matches Element.compareTo. Nulls are rejected with a named message.
		return o1.getID().compareTo(o2.getID());
	}
	
}
