package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Entity of a request: its content type and its text.
 */
public interface RequestBody {

	String getContentType();

	/**
	 * May return null; ApiClient then sends an empty entity.
	 */
	String toEntityString();
}
