package org.pelrotec.minstory.story;

/**
 * Ett gränssnitt som kan returnera ett sträng-ID som ett element måste ha i projektet MinStory.
 */
@FunctionalInterface
public interface GetID {
	
	/**
	 * Returnerar element-ID.
	 * @return element-ID.
	 */
	public String getID();

}
