/*
 * Answers the "canLink" expression property by asking the receiver's ICollaberUIAdapter, found by
 * adaptation or by using the receiver itself, whether the receiver can be linked.
 */
package com.norbero.collaber.ui.link;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IAdaptable;

public class LinkPropertyTester extends PropertyTester {

	private static final String CAN_LINK = "canLink";

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (property.equals(CAN_LINK)) {
			if (receiver instanceof IAdaptable) {
				ICollaberUIAdapter adapter = (ICollaberUIAdapter) ((IAdaptable) receiver)
						.getAdapter(ICollaberUIAdapter.class);
				if (adapter != null) {
					return adapter.canBeLinked(receiver);
				}
			} else if (receiver instanceof ICollaberUIAdapter) {
				return ((ICollaberUIAdapter) receiver).canBeLinked(receiver);
			}
		}
		// Any other property, or a receiver with no adapter, yields false, and args and
		// expectedValue are ignored.
		return false;
	}

}
