// Stand-in plumbing, not a device part: Robolectric's own shadows of TabHost and TabHost.TabSpec
// keep the tabs in a list of their own, add each tab's indicator to the TabHost itself instead of
// its TabWidget and never show or hide a tab's content, so every tab's content shows at once and
// no title can be pressed. These two shadows, named in robolectric.properties, implement nothing:
// Android's own TabHost and TabSpec run, as on the device.
package jp.co.velralio.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public final class AndroidTabs {

	private AndroidTabs() {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
