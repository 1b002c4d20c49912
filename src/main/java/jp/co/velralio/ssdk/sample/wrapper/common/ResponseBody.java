package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Marks a typed view over a decoded response entity.
 */
public interface ResponseBody {
}
