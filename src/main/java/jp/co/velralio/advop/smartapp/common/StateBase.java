/*
 * Defines a state in a state machine that works on a module of type T. Each state has entry and
 * exit hooks and picks the next state for an event id. StateUtils drives a single transition
 * between states.
 */
package jp.co.velralio.advop.smartapp.common;

@SuppressWarnings("ucd")
public interface StateBase<T, E extends Throwable> {

	void entry(T module, Object param) throws E;

	void exit(T module, Object param) throws E;

	StateBase<T, E> getNextState(T module, GenericId id, Object param) throws E;

	/**
	 * StateBaseのDefaultメソッド実装もどき。
	 * したくない場合は、各自実装して下さい。
	 */
	public static class StateUtils {

		private static final String TAG = "SS:CMN:State";

		/**
		 * <pre>
		 * ステートの次状態を計算し、遷移する。
		 * また、Stateの遷移の状態管理もここで行う。
		 *
		 * 使い方。
		 * selfValue.state = StateUtils.procStateEvent(this, selfValue.state, id, param);
		 * </pre>
		 */
		public static <T, E extends Throwable> StateBase<T, E> procStateEvent(T module,
				StateBase<T, E> state, GenericId id, Object param) throws E {

			// A null next state means no transition: neither exit nor entry runs, and the current
			// state is kept.
			StateBase<T, E> newState = state.getNextState(module, id, param);
			if (null != newState) {
				Logger.d(TAG, module.getClass().getSimpleName() + ": "
						+ state + " -> " + newState);

				// Exit runs on the old state before entry on the new one, both with the same
				// param. Returning the same state still runs exit, then entry. If exit throws,
				// entry is skipped and the caller keeps its old state.
				state.exit(module, param);
				newState.entry(module, param);
			} else {
				newState = state;
			}
			return newState;
		}
	}

}
