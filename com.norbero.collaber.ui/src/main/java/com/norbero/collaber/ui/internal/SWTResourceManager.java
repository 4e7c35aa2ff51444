package com.norbero.collaber.ui.internal;

import java.util.HashMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps one font per name, size and style for the life of the display. Strike-out and underline
 * cannot be part of an SWT font outside Windows; they only keep such fonts apart in the cache.
 */
public class SWTResourceManager {

	private static final HashMap<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * Fonts are created on the current display, so this must run on the UI thread. A cached font
	 * that has been disposed is replaced by a new one.
	 */
	public static synchronized Font getFont(String name, int size, int style, boolean strikeout, boolean underline) {
		// Example key: Arial|10|1|false|true for bold 10-point Arial with underline.
		String key = name + '|' + size + '|' + style + '|' + strikeout + '|' + underline;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getCurrent(), new FontData(name, size, style));
			fonts.put(key, font);
		}
		return font;
	}
}
