/*
 * Adapts nothing: it returns null both for any adapter request and for its list of adapter types.
 */
package com.norbero.collaber.ui.adapters;

import org.eclipse.core.runtime.IAdapterFactory;

public class CoreAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return null;
	}

	public Class[] getAdapterList() {
		return null;
	}

}
