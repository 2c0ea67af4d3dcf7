package org.pelrotec.minstory.action;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * An event handler in response to mouse click (used for how the gui classes
 * attach actions to their respective display nodes).
 */
public class MouseClickHandler implements EventHandler<MouseEvent> {
	private Action action;

	public MouseClickHandler(Action action) {
		this.action = action;
	}

	@Override
	public void handle(MouseEvent event) {
		// A null action makes clicks a no-op instead of throwing.
		if (action != null) {
			action.execute();
		}
	}

}
