package com.norbero.collaber.ui;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.ArrayList;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A named group of elements shown as a folder node in the trees. Its label is its name; the
 * workbench adapter comes from the adapter manager.
 */
public class ElementGroup<T> extends PlatformObject {

	/**
	 * Name and image are fixed; the element list is guarded by the synchronized methods.
	 */
	private final String name;
	private final ImageDescriptor image;
	private final ArrayList<T> elements = new ArrayList<T>();

	public ElementGroup(String name) {
		this(name, CollaberUiImages.ELEMENT_GROUP);
	}

	public ElementGroup(String name, ImageDescriptor image) {
		this.name = name;
		this.image = image;
	}

	/**
	 * Duplicates are kept; remove takes out only the first equal element.
	 */
	public synchronized void add(T element) {
		elements.add(element);
	}

	public synchronized void remove(Object element) {
		elements.remove(element);
	}

	public synchronized void clear() {
		elements.clear();
	}

	public synchronized boolean contains(Object element) {
		return elements.contains(element);
	}

	/**
	 * A copy, so callers can iterate while others change the group.
	 */
	public synchronized Object[] toArray() {
		return elements.toArray();
	}

	public synchronized int size() {
		return elements.size();
	}

	public String getName() {
		return name;
	}

	public ImageDescriptor getImageDescriptor() {
		return image;
	}

	@Override
	public String toString() {
		return name;
	}
}
