package com.norbero.collaber.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * The workbench default font; the fonts returned are shared and must not be disposed.
 */
public class FontUtil {

	public static Font getDefaultFont() {
		return JFaceResources.getDefaultFont();
	}

	public static Font getDefaultBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	public static FontData getDefaultFontData(int height, int style) {
		// Only the face name comes from the default font; height and style come from the
		// arguments, e.g. (9, SWT.BOLD) gives a bold 9-point default face.
		return new FontData(getDefaultFont().getFontData()[0].getName(), height, style);
	}
}
