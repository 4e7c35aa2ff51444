package com.norbero.collaber.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Instances of this class can filter the content of a structured viewer.
 * 
 */
public abstract class AbstractEditorContentFilter extends ViewerFilter {

	/**
	 * Subclasses receive their viewer here; every other method of this filter is left entirely to
	 * subclasses.
	 */
	public abstract void init(StructuredViewer fViewer);

	public abstract void attach(Object input);

	public abstract void dettach();

	public abstract void dispose();

	public abstract void setSelection(ISelection selection);

	public abstract Object[] getElements();

}
