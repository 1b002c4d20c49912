// Stand-in for the SVG parser of the svgandroid library (not served by any registry): reads a raw
// SVG resource with XmlPullParser and keeps only its size and its first fill colour.
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Locale;

public class SVGParser {

	private static final int DEFAULT_SIZE = 100;

	private SVGParser() {
	}

	/**
	 * @throws SVGParseException when the resource cannot be read or holds no svg element
	 */
	public static SVG getSVGFromResource(Resources resources, int resId) {
		InputStream in = null;
		try {
			in = resources.openRawResource(resId);
			return parse(in);
		} catch (SVGParseException e) {
			throw e;
		} catch (Exception e) {
			throw new SVGParseException("cannot read SVG resource " + resId, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Unlike svgandroid, which records every shape of the file into a Picture, this stub keeps
	 * only the root's width and height (falling back to the viewBox, then 100) and the first fill
	 * that parses as a colour, so the SVG it builds draws a plain rectangle.
	 */
	static SVG parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		boolean svgFound = false;
		int width = DEFAULT_SIZE;
		int height = DEFAULT_SIZE;
		Integer fill = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			if (!svgFound) {
				if (!"svg".equals(parser.getName())) {
					throw new SVGParseException("root element is not svg: " + parser.getName(), null);
				}
				svgFound = true;
				float[] viewBox = parseNumbers(parser.getAttributeValue(null, "viewBox"));
				Float w = parseLength(parser.getAttributeValue(null, "width"));
				Float h = parseLength(parser.getAttributeValue(null, "height"));
				if (w == null && viewBox != null && viewBox.length == 4) {
					w = viewBox[2];
				}
				if (h == null && viewBox != null && viewBox.length == 4) {
					h = viewBox[3];
				}
				if (w != null) {
					width = Math.round(w);
				}
				if (h != null) {
					height = Math.round(h);
				}
			}
			if (fill == null) {
				fill = parseColor(fillOf(parser));
			}
		}
		if (!svgFound) {
			throw new SVGParseException("no svg element", null);
		}
		return new SVG(fill == null ? Color.BLACK : fill, width, height);
	}

	private static String fillOf(XmlPullParser parser) {
		String fill = parser.getAttributeValue(null, "fill");
		String style = parser.getAttributeValue(null, "style");
		if (style != null) {
			for (String decl : style.split(";")) {
				int colon = decl.indexOf(':');
				if (colon > 0 && "fill".equals(decl.substring(0, colon).trim())) {
					fill = decl.substring(colon + 1).trim();
				}
			}
		}
		return fill;
	}

	private static Integer parseColor(String value) {
		if (value == null) {
			return null;
		}
		String v = value.trim().toLowerCase(Locale.ENGLISH);
		if (v.isEmpty() || "none".equals(v) || v.startsWith("url(")) {
			return null;
		}
		try {
			if (v.startsWith("#") && v.length() == 4) {
				// #rgb is #rrggbb with each digit doubled
				v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
			}
			if (v.startsWith("rgb(") && v.endsWith(")")) {
				float[] c = parseNumbers(v.substring(4, v.length() - 1).replace("%", ""));
				if (c != null && c.length == 3) {
					return Color.rgb((int) c[0], (int) c[1], (int) c[2]);
				}
				return null;
			}
			return Color.parseColor(v);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static Float parseLength(String value) {
		if (value == null) {
			return null;
		}
		String v = value.trim().replaceAll("(px|pt|mm|cm|in|em|%)$", "");
		try {
			return Float.parseFloat(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static float[] parseNumbers(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String[] parts = value.trim().split("[\\s,]+");
		float[] numbers = new float[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				numbers[i] = Float.parseFloat(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return numbers;
	}

	/**
	 * Thrown when an SVG resource cannot be read.
	 */
	public static class SVGParseException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public SVGParseException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
