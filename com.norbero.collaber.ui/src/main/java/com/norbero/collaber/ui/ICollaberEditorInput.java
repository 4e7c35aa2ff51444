/*
 * Editor input that carries a model object and the ID of the editor to open it with.
 */
package com.norbero.collaber.ui;

import org.eclipse.ui.IEditorInput;

public interface ICollaberEditorInput extends IEditorInput {
	Object getObject();

	String getEditorID();
}
