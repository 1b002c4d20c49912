package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The image of one scanned page: its bytes, content type and the clockwise rotation (header
 * X-Rotate, in degrees, 0 when absent) the page needs to be shown upright.
 */
public class GetThumbnailResponseBody implements ResponseBody {

	private static final String HEADER_ROTATE = "X-Rotate";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	private final byte[] content;
	private final String contentType;
	private final int rotate;

	/**
	 * Package-private; built only by Job.getThumbnail for a 200 answer.
	 */
	GetThumbnailResponseBody(RestResponse response) {
		this.content = response.getContent();
		this.contentType = response.getHeader(HEADER_CONTENT_TYPE);
		String value = response.getHeader(HEADER_ROTATE);
		int degrees = 0;
		if (value != null) {
			try {
				// Trimmed so " 90 " gives 90; a value that is not an integer, like "abc", falls
				// back to 0.
				degrees = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				degrees = 0;
			}
		}
		this.rotate = degrees;
	}

	/**
	 * Returns the stored array itself, not a copy; changes to it show in later getInputStream
	 * streams.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * A new stream over the image each call, so the image can be read more than once.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	public String getContentType() {
		return contentType;
	}

	public int getRotate() {
		return rotate;
	}
}
