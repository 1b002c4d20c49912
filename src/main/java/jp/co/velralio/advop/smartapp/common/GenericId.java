package jp.co.velralio.advop.smartapp.common;

/**
 * ステート遷移のイベント等を識別するためのマーカーインターフェース。
 */
public interface GenericId {
}
