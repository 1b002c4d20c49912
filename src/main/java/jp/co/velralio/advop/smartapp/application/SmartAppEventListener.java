/*
 * Callback contract for receiving a named event along with the parameter set that comes with it.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public interface SmartAppEventListener {

	public void onReceiveEvent(GenericId eventName, ParamSet eventValue);

}
