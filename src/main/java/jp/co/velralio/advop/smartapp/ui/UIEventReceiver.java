/*
 * Callback that receives UIEvents from UIManager registrations and from SmartAppFragment dispatch.
 */
package jp.co.velralio.advop.smartapp.ui;

public interface UIEventReceiver {

	/**
	 * UIEventを受信
	 * 
	 * @param event
	 */
	public void onReceiveUIEvent(UIEvent event);
}
