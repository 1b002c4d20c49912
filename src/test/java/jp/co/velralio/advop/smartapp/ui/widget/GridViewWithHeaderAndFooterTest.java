package jp.co.velralio.advop.smartapp.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridViewWithHeaderAndFooterTest {

    @Test
    public void footerTakesAWholeRowAfterTheFilledUpLastRow() {
        Context context = RuntimeEnvironment.getApplication();
        GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(context);
        grid.setNumColumns(3);
        View footer = new View(context);
        grid.addFooterView(footer);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c", "d" }));
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));

        ListAdapter adapter = grid.getAdapter();
        // 4 items fill 2 rows of 3, the footer takes a third row
        assertEquals(9, adapter.getCount());
        assertEquals("d", adapter.getItem(3));
        assertTrue(adapter.isEnabled(3));
        assertFalse(adapter.isEnabled(4));
        assertFalse(adapter.isEnabled(6));
        assertSame(footer, ((android.view.ViewGroup) adapter.getView(6, null, grid)).getChildAt(0));
    }
}
