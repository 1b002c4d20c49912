package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * The listener interface for collecting addressbook event.
 */
public interface AddressbookEventListener {

    /**
     * When receive ACTION_CHANGE_TO_LEGACY_RESULT broadcast.
     *
     * @param resultCode the result code attached with broadcast
     */
    void onChangeToLegacyResult(int resultCode);

    /**
     * When receive ACTION_RETURN_FROM_LEGACY_RESULT broadcast.
     *
     * @param resultCode the result code attached with broadcast
     */
    void onReturnFromLegacyResult(int resultCode);
}
