package jp.co.velralio.advop.smartscanner.application.resources.common;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageResourceTest {

    @Test
    public void sameIdGivesTheSameDrawableUntilTheCacheIsCleared() {
        View view = new View(RuntimeEnvironment.getApplication());
        Resources res = view.getResources();
        Drawable first = ImageResource.getImageDrawable(view, res, android.R.drawable.ic_delete);

        assertSame(first, ImageResource.getImageDrawable(view, res, android.R.drawable.ic_delete));
        ImageResource.clearCatsh();
        assertNotSame(first, ImageResource.getImageDrawable(view, res, android.R.drawable.ic_delete));
    }
}
