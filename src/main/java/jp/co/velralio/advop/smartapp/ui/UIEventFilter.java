/*
 * Keeps the actions a receiver registered for, and match tests an event's action against them.
 */
package jp.co.velralio.advop.smartapp.ui;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.GenericId;

public class UIEventFilter {

	private List<GenericId> mActions;

	public UIEventFilter() {
		mActions = new ArrayList<GenericId>();
	}

	public void addAction(GenericId action) {
		mActions.add(action);
	}

	public boolean match(UIEvent event) {
		boolean result = false;
		// contains compares with equals, and duplicate actions change nothing.
		if (mActions.contains(event.getAction())) {
			result = true;
		}
		return result;
	}
}
