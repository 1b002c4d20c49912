package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.LruCache;
import android.view.View;

import com.larvalabs.svgandroid.SVGParser;

import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * Icons of the scan screens, read from SVG raw resources (or as plain drawables when a resource is
 * not SVG) and kept by resource id, so the same id gives back the same Drawable until
 * clearCatsh().
 */
public class ImageResource {
	private static final String TAG = "SS:RES:ImgRes";

	/** How many icons are kept; the least recently used goes first. */
	private static final int CACHE_SIZE = 100;

	private static final LruCache<Integer, Drawable> sCache = new LruCache<Integer, Drawable>(CACHE_SIZE);

	private ImageResource() {
	}

	/**
	 * Gives the icon of resource id for the view. The view is put on a software layer, as a picture
	 * drawable is not drawn on a hardware one.
	 */
	public static Drawable getImageDrawable(View view, Resources res, int id) {
		// The layer is set on every call, even when the icon is already cached, so each view that
		// shows one of these icons is put on a software layer.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The lock is held across get, load and put, so two callers asking for the same id at once
		// share one Drawable.
		synchronized (sCache) {
			Drawable drawable = sCache.get(id);
			if (drawable == null) {
				drawable = loadDrawable(res, id);
				// A failed load is not cached (LruCache refuses null values), so the next call
				// tries the resource again.
				if (drawable != null) {
					sCache.put(id, drawable);
				}
			}
			return drawable;
		}
	}

	/**
	 * Gives a selector that shows the pressed icon while the view is pressed and the normal icon
	 * otherwise.
	 */
	public static Drawable createSelector(View view, Resources res, int normalId, int pressedId) {
		StateListDrawable selector = new StateListDrawable();
		// The pressed state must come before the empty state set: StateListDrawable uses the first
		// match, and an empty set matches every state.
		selector.addState(new int[] { android.R.attr.state_pressed }, getImageDrawable(view, res, pressedId));
		selector.addState(new int[] {}, getImageDrawable(view, res, normalId));
		return selector;
	}

	/**
	 * Drops every kept icon.
	 */
	public static void clearCatsh() {
		synchronized (sCache) {
			sCache.evictAll();
		}
	}

	private static Drawable loadDrawable(Resources res, int id) {
		Drawable drawable = null;
		try {
			// Any failure to parse the resource as SVG is logged and falls through to the plain
			// drawable below.
			drawable = SVGParser.getSVGFromResource(res, id).createPictureDrawable();
		} catch (Exception e) {
			Logger.i(TAG, "SVGParser.getSVGFromResource Failure!!");
		}
		if (drawable == null) {
			// not an SVG: read it as an ordinary drawable
			drawable = res.getDrawable(id);
		}
		return drawable;
	}
}
