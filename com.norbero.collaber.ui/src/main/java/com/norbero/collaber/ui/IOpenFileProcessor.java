/*
 * Handles opening a file path for an identity, given the current selection.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IIdentity;

import org.eclipse.jface.viewers.ISelection;

public interface IOpenFileProcessor {
	void open(String filePath, IIdentity identity, ISelection selection);
}
