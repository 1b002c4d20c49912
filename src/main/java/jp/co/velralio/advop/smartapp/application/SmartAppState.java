/*
 * Defines the contract for a function's states, plus one helper that applies a transition. The
 * helper asks the current state for its successor, then calls exit on the old state and entry on
 * the new one.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * 機能の状態を表すインターフェース<br/>
*/
public interface SmartAppState {

	SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param) throws SmartAppCommand.CommandControlException;

	/**
	 * 状態に遷移する際に呼び出すメソッドです。
	 */
	void entry(SmartAppFunction func, Object param);

	/**
	 * 状態を遷移する前に呼び出されるメソッドです。
	 */
	void exit(SmartAppFunction func, Object param);

	public static class StateUtils {
		private static final String TAG = "SS:AP:State";

		/**
		 * A null successor means no transition, and the current state is returned unchanged. Any
		 * non-null result, even the same state, triggers exit and then entry with the same param.
		 */
		public static SmartAppState procStateEvent(SmartAppFunction func, SmartAppState state, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
			// 次の状態の状態取得
			SmartAppState nextState;
			// An exception here propagates before exit or entry runs, so the caller keeps the old
			// state.
			nextState = state.getNextState(func, event, param);
			if (nextState != null) {
				Logger.i(TAG, func.getClass().getSimpleName() + ": " + state + " -> " + nextState);

				// 現在の状態の終了処理を呼び出す。
				state.exit(func, param);

				// 次の状態の開始処理を呼び出す。
				nextState.entry(func, param);
			} else {
				// なければ現在の状態をセットする。
				nextState = state;
			}

			return nextState;
		}
	}

}
