package org.pelrotec.minstory.action;

import org.pelrotec.minstory.story.ToXML;

/**
 * The Action interface represents actions which can be linked to specific parts
 * of a story and executed on preferred event.
 */
public interface Action extends ToXML {

	/**
	 * The execute() method is called on an event (eg. mouse click).
	 */
	public void execute();

}
