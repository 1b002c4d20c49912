/*
 * Contract for a component that reacts to events and executes commands, which may fail with
 * CommandControlException.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public interface SmartAppFunction {
	public void onReceiveEvent(GenericId event, ParamSet eventValue);

	public void executeCommand(SmartAppCommand command)
			throws SmartAppCommand.CommandControlException;
}
