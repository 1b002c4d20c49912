package jp.co.velralio.advop.smartapp.ui.preview;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Image helpers of the preview.
 */
public class PreviewImageUtils {

	private PreviewImageUtils() {
	}

	/**
	 * Gives the bitmap at scale times its size. A reduction averages every source pixel that falls
	 * in a target pixel, so thin lines of a scanned page stay visible instead of dropping out as
	 * they do with a plain filtered resize; an enlargement is a filtered resize.
	 */
	public static Bitmap createScaledBitmap2(Bitmap src, float scale) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// At least one pixel per side, so a tiny scale still gives a bitmap: 3000 px at 0.0001
		// gives 1.
		int width = Math.max(1, Math.round(srcWidth * scale));
		int height = Math.max(1, Math.round(srcHeight * scale));
		// Any side that does not shrink sends the whole bitmap through the filtered resize, for
		// example scale 1.0 or a strip 1 pixel high.
		if (width >= srcWidth || height >= srcHeight) {
			return Bitmap.createScaledBitmap(src, width, height, true);
		}

		int[] srcRow = new int[srcWidth];
		int[] dstRow = new int[width];
		long[] sums = new long[width * 4];
		int[] counts = new int[width];
		Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			// Source rows y0 to y1-1 fall in target row y. The long keeps y times srcHeight from
			// overflowing int. With 1000 rows scaled to 300, row 0 takes rows 0 to 2 and row 1
			// takes rows 3 to 5.
			int y0 = (int) ((long) y * srcHeight / height);
			// At least one source row per target row, so n is never 0.
			int y1 = Math.max(y0 + 1, (int) ((long) (y + 1) * srcHeight / height));
			Arrays.fill(sums, 0);
			Arrays.fill(counts, 0);
			for (int sy = y0; sy < y1; sy++) {
				src.getPixels(srcRow, 0, srcWidth, 0, sy, srcWidth, 1);
				for (int x = 0; x < width; x++) {
					int x0 = (int) ((long) x * srcWidth / width);
					int x1 = Math.max(x0 + 1, (int) ((long) (x + 1) * srcWidth / width));
					for (int sx = x0; sx < x1; sx++) {
						int c = srcRow[sx];
						// Unsigned shift, so alpha counts as 0 to 255; a signed shift would make
						// opaque pixels negative.
						sums[x * 4] += c >>> 24;
						sums[x * 4 + 1] += (c >> 16) & 0xff;
						sums[x * 4 + 2] += (c >> 8) & 0xff;
						sums[x * 4 + 3] += c & 0xff;
					}
					// Added once per source row, so n ends as the rows times the columns of the
					// box.
					counts[x] += x1 - x0;
				}
			}
			for (int x = 0; x < width; x++) {
				int n = counts[x];
				// Each channel is the box average, truncated toward zero.
				dstRow[x] = (int) (sums[x * 4] / n) << 24 | (int) (sums[x * 4 + 1] / n) << 16
						| (int) (sums[x * 4 + 2] / n) << 8 | (int) (sums[x * 4 + 3] / n);
			}
			dst.setPixels(dstRow, 0, width, 0, y, width, 1);
		}
		return dst;
	}
}
