/*
 * Handles an opened contact file by importing it into the given identity's contacts; the selection
 * is ignored, and an IOException is only printed.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.IOpenFileProcessor;

import java.io.IOException;

import org.eclipse.jface.viewers.ISelection;

public class ContactFileProcessor implements IOpenFileProcessor {

	@Override
	public void open(String file, IIdentity identity,
			ISelection soureSelection) {
		try {
			identity.importContactFromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
