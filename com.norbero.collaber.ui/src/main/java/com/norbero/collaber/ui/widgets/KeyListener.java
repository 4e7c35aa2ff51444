/*
 * Callbacks an HTMLEditor uses to report key presses, Enter separately.
 */
package com.norbero.collaber.ui.widgets;

public interface KeyListener {
	
	public void enterKeyPressed(HTMLEditor htmlEditor);

	public void keyPressed(HTMLEditor editor);
	
}
