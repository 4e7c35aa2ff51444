/*
 * Treats a null widget the same as a disposed one.
 */
package com.norbero.collaber.ui.internal.util;

import org.eclipse.swt.widgets.Widget;

public class SWTUtil {

	public static boolean isDisposed(Widget widget) {
		return widget == null || widget.isDisposed();
	}
}
