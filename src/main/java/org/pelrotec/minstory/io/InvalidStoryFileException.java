package org.pelrotec.minstory.io;

/**
 * Thrown when a file cannot be read as a story.
 */
public class InvalidStoryFileException extends Exception {

	/**
	 * This is fixed because every Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what is wrong with the file
	 * @param cause   the error that was found, or {@code null}
	 */
	public InvalidStoryFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
