/*
 * A workbench part that can report its space.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.ISpace;

import org.eclipse.ui.IWorkbenchPart;

public interface ISpacePart extends IWorkbenchPart {
	ISpace getSpace();
}
