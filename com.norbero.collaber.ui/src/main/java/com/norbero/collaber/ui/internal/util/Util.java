package com.norbero.collaber.ui.internal.util;

import com.norbero.collaber.ext.ISpaceObject;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Helpers of the internal UI classes.
 */
public class Util {

	public static String getExtension(String fileName) {
		return com.norbero.collaber.ui.Util.getExtension(fileName);
	}

	public static String sizeToString(long size, boolean withUnit) {
		return com.norbero.collaber.ui.Util.sizeToString(size, withUnit);
	}

	/**
	 * The object itself or its nearest parent space object of the given type, e.g. the ISpace a
	 * restricted object belongs to; null when there is none.
	 */
	public static Object getParent(Object obj, Class<?> type) {
		// Walks up through space objects. The first object that is neither of the type nor a space
		// object ends the walk with its adapter for the type, or with null.
		while (obj != null && !type.isInstance(obj)) {
			if (obj instanceof ISpaceObject) {
				obj = ((ISpaceObject) obj).getParent();
			} else {
				return obj instanceof IAdaptable ? ((IAdaptable) obj).getAdapter(type) : null;
			}
		}
		return obj;
	}
}
