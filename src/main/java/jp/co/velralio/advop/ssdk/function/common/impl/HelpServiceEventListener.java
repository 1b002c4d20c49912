package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Callback listener for HelpServiceEvent.
 */
public interface HelpServiceEventListener {
	/**
	 * Called only after a HELP_INFO_ASK that names this app's package.
	 */
	public void onReceiveHelpServiceEvent();
}
