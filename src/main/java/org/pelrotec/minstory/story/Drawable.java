package org.pelrotec.minstory.story;

/**
 * Ett inteface som definierar vad som kan anses som ett element som kan ritas på skärmen. Interfacet använder position och storlek för att avgöra om något kan eller inte kan ritas i ett område.
 */
public interface Drawable {

	/**
     * X-koordinat
     * @return X-koordinat.
     */
	public int getX();
	
	
	/**
     * Y-koordinat
     * @return Y-koordinat.
     */
	public int getY();
	
	
	/**
     * Bredd
     * @return bredd.
     */
	public int getWidth();
	
	
	/**
     * Höjd
     * @return höjd.
     */
	public int getHeight();
	
	/**
	 * Returnerar om koordinaten finns i elementet eller inte.
	 * @param x X-koordinaten.
	 * @param y Y-koordinaten.
	 * @return {@code true} om koordinaten finns i elementet, annars {@code false}.
	 */
	boolean contains(int x, int y);
}
