package com.norbero.collaber.ui.decorators;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A table label provider whose first column is decorated.
 */
public class DecoratingTableLabelProvider extends DecoratingLabelProvider implements ITableLabelProvider {

	public DecoratingTableLabelProvider(ILabelProvider provider, ILabelDecorator decorator) {
		super(provider, decorator);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		ILabelProvider provider = getLabelProvider();
		Image image = provider instanceof ITableLabelProvider
				? ((ITableLabelProvider) provider).getColumnImage(element, columnIndex)
				: columnIndex == 0 ? provider.getImage(element) : null;
		ILabelDecorator decorator = getLabelDecorator();
		if (columnIndex == 0 && image != null && decorator != null) {
			Image decorated = decorator.decorateImage(image, element);
			if (decorated != null) {
				return decorated;
			}
		}
		return image;
	}

	public String getColumnText(Object element, int columnIndex) {
		ILabelProvider provider = getLabelProvider();
		String text = provider instanceof ITableLabelProvider
				? ((ITableLabelProvider) provider).getColumnText(element, columnIndex)
				: columnIndex == 0 ? provider.getText(element) : null;
		ILabelDecorator decorator = getLabelDecorator();
		if (columnIndex == 0 && text != null && decorator != null) {
			String decorated = decorator.decorateText(text, element);
			if (decorated != null) {
				return decorated;
			}
		}
		return text;
	}
}
