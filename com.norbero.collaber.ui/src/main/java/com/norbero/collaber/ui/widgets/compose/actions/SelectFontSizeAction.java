package com.norbero.collaber.ui.widgets.compose.actions;

import de.spiritlink.richhtml4eclipse.widgets.HtmlComposer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Combo;

/**
 * Applies the size chosen in the combo (1 to 6) to the selection; entry 0 is the "Size" label.
 */
public class SelectFontSizeAction extends Action {

	private final HtmlComposer composer;
	private final Combo combo;

	public SelectFontSizeAction(HtmlComposer composer, Combo combo) {
		this.composer = composer;
		this.combo = combo;
	}

	@Override
	public void run() {
		// The selection index itself is the size sent: index 3 sends '3'. Index 0, the label,
		// sends nothing.
		if (combo.getSelectionIndex() > 0) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','FontSize',false,'" //$NON-NLS-1$
					+ combo.getSelectionIndex() + "');"); //$NON-NLS-1$
		}
	}
}
