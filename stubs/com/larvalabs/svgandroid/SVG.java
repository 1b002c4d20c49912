// Stand-in for the SVG image class of the svgandroid library (not served by any registry):
// holds what the small SVGParser stand-in read from a raw SVG resource and gives it back as a
// plain drawable.
package com.larvalabs.svgandroid;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class SVG {

	private final int mFillColor;
	private final int mWidth;
	private final int mHeight;

	SVG(int fillColor, int width, int height) {
		mFillColor = fillColor;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * A rectangle of the SVG's size, painted in its fill colour.
	 */
	public Drawable createPictureDrawable() {
		// A single-colour rectangle; svgandroid draws the whole picture.
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(mFillColor);
		drawable.setIntrinsicWidth(mWidth);
		drawable.setIntrinsicHeight(mHeight);
		drawable.setBounds(0, 0, mWidth, mHeight);
		return drawable;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
