package jp.co.velralio.advop.ssdk.function.scan;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetThumbnailResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Job;

/**
 * The page images (thumbnails) of a scanned job. The image last read is kept, so it can be read
 * again with {@link #getRetryInputStream()} and its rotation asked with {@link #getRotate()}.
 */
public class ScanThumbnail {

    private static final String TAG = "SS:SN:ScanThumb";

    /**
     * Bound to one job id for the life of this object; every page is read from that job.
     */
    private final Job mJob;

    /** The page image last read, null when the last read failed. */
    private volatile GetThumbnailResponseBody mThumbnail = null;

    /**
     * @param jobId id of the scanned job
     */
    public ScanThumbnail(String jobId) {
        mJob = new Job(jobId);
    }

    /**
     * Reads the image of one page from the device.
     *
     * @param pageNo page number, 1 for the first page
     * @return the image, or null when it could not be read
     */
    public InputStream getThumbnailInputStream(int pageNo) {
        GetThumbnailResponseBody thumbnail = null;
        try {
            thumbnail = mJob.getThumbnail(FunctionMessageDispatcher.createRequest(), pageNo).getBody();
        } catch (InvalidResponseException e) {
            Logger.w(TAG, "thumbnail " + pageNo + ": " + e.getStatusCode());
        } catch (IOException e) {
            Logger.w(TAG, "thumbnail " + pageNo + ": " + e);
        }
        // Stored even when the read failed. After a failed read, getRetryInputStream and getRotate
        // give null and 0, not values from the page read before.
        mThumbnail = thumbnail;
        return (thumbnail != null) ? thumbnail.getInputStream() : null;
    }

    /**
     * The image last read, from its start again.
     *
     * @return the image, or null when the last read failed
     */
    public InputStream getRetryInputStream() {
        // The field is read once, so the null check and the use see the same image while another
        // thread reads a new page.
        GetThumbnailResponseBody thumbnail = mThumbnail;
        return (thumbnail != null) ? thumbnail.getInputStream() : null;
    }

    /**
     * @return the clockwise rotation in degrees the image last read needs, 0 when none was read
     */
    public int getRotate() {
        // Read once into a local for the same reason as in getRetryInputStream.
        GetThumbnailResponseBody thumbnail = mThumbnail;
        return (thumbnail != null) ? thumbnail.getRotate() : 0;
    }
}
