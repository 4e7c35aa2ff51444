package com.norbero.collaber.ui.widgets.compose.actions;

import de.spiritlink.richhtml4eclipse.widgets.HtmlComposer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Combo;

/**
 * Applies the font chosen in the combo to the selection; entry 0 is the "Font" label.
 */
public class SelectFontAction extends Action {

	private final HtmlComposer composer;
	private final Combo combo;

	public SelectFontAction(HtmlComposer composer, Combo combo) {
		this.composer = composer;
		this.combo = combo;
	}

	@Override
	public void run() {
		// Index 0 is the label entry, so choosing it applies nothing.
		if (combo.getSelectionIndex() > 0) {
			// Quotes in the font name are escaped because the name sits inside a single-quoted
			// script string.
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','FontName',false,'" //$NON-NLS-1$
					+ combo.getText().replace("'", "\\'") + "');"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
