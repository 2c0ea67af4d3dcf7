package org.pelrotec.minstory.story;

/**
 * Ett interface som kan kontrollera om ett ID finns i ett element eller inte.
 */
@FunctionalInterface
public interface ContainsID {

	/**
	 * Returnerar om ID finns i det givna elementet eller inte.
	 * @param id ID
	 * @return {@code true} om id finns i elementet, annars {@code false}.
	 */
	boolean containsID(String id);
}
