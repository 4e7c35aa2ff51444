package com.norbero.collaber.ui.decorators;

import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * Marks unread IReadable elements with a top-left overlay; other elements are left undecorated.
 */
public class UnreadDecorator implements ILightweightLabelDecorator {

	@Override
	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof IReadable) {
			IReadable obj = (IReadable) element;
			if (!obj.isRead()) {
				decoration.addOverlay(CollaberUiImages.UNREAD,
						IDecoration.TOP_LEFT);
			}
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Relabels only when an IReadable's "read_unread" property changes, keeping the overlay in
		// step with isRead().
		if (element instanceof IReadable && property.equals("read_unread"))
			return true;
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}
}
