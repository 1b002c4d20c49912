package jp.co.velralio.advop.smartscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * aapt writes no R class for this project, so every resource has to be found at the id that
 * R.java gives it (res/values/public.xml pins them).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void resourcesResolveAtTheirRJavaIds() {
        Context c = RuntimeEnvironment.getApplication();
        Resources res = c.getResources();
        assertEquals("OK", c.getString(R.string.txid_scmn_b_007));
        assertEquals("Cancel", c.getString(R.string.txid_scmn_b_cancel));
        // MessageFragment inflates the dropdown animations with AnimatorInflater.
        assertNotNull(AnimatorInflater.loadAnimator(c, R.anim.act_dropdown_enter_anim));
        assertNotNull(AnimationUtils.loadAnimation(c, R.anim.animation_slide_leftin));
        PopupMenu popup = new PopupMenu(c, new View(c));
        popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
        assertNotNull(popup.getMenu().findItem(R.id.menu_history));
        // One default icon per program slot, each decodable as a bitmap (ProgramIconSelect).
        TypedArray icons = res.obtainTypedArray(R.array.sys_icon_appsimpro_default);
        assertEquals(100, icons.length());
        assertNotNull(BitmapFactory.decodeResource(res, icons.getResourceId(99, 0)));
        icons.recycle();
    }

    @Test
    public void destinationMenuTitlesThatPickDifferentActionsDiffer() {
        // AddressFragment dispatches a menu tap by comparing the shown title with these texts.
        Context c = RuntimeEnvironment.getApplication();
        String[] titles = {
                c.getString(R.string.txid_scan_b_dest_menu_manual_entry),
                c.getString(R.string.txid_scan_b_dest_menu_select_history),
                c.getString(R.string.txid_scan_b_dest_menu_specify_regist_num),
                c.getString(R.string.txid_scan_b_dest_menu_search_addr_book),
                c.getString(R.string.txid_fax_dest_btn_regist_address) };
        assertEquals(titles.length, new HashSet<>(Arrays.asList(titles)).size());
    }
}
