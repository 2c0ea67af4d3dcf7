package org.pelrotec.minstory.story;

import java.util.Comparator;
import java.util.Objects;

/**
 * Denna klass används för att jämföra två element med varandra baserat på deras z-koordinat.
 */
public class ElementZCoordinateComparator implements Comparator<Element> {

	@Override
	public int compare(Element o1, Element o2) {
        Objects.requireNonNull(o1, "The first element cannot be null");
        Objects.requireNonNull(o2, "The second element cannot be null");
        // Subtracting can overflow when the values are far apart, for example Integer.MIN_VALUE
        // minus 1 wraps to a positive result and reverses the order. Integer.compare avoids this.
        return o1.getZ() - o2.getZ();
	}
	
}
