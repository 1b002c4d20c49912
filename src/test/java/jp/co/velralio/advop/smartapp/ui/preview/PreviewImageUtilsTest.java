package jp.co.velralio.advop.smartapp.ui.preview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageUtilsTest {

    @Test
    public void reductionAveragesTheSourcePixels() {
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        src.setPixels(new int[] {
                Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK,
                Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK }, 0, 4, 0, 0, 4, 2);

        Bitmap half = PreviewImageUtils.createScaledBitmap2(src, 0.5f);

        assertEquals(2, half.getWidth());
        assertEquals(1, half.getHeight());
        assertEquals(Color.rgb(127, 127, 127), half.getPixel(0, 0));
        assertEquals(Color.BLACK, half.getPixel(1, 0));
    }
}
