/*
 * Stand-in for richhtml4eclipse's colour helper (see widgets.HtmlComposer).
 */
package de.spiritlink.richhtml4eclipse.util;

import org.eclipse.swt.graphics.RGB;

public class ColorConverter {

	/** "rrggbb" in lower-case hex, without '#'. */
	public static String convertRgbToHex(RGB rgb) {
		return String.format("%02x%02x%02x", rgb.red, rgb.green, rgb.blue); //$NON-NLS-1$
	}
}
