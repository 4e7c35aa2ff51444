package com.norbero.collaber.ui.widgets.compose.actions;

import de.spiritlink.richhtml4eclipse.widgets.HtmlComposer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * Asks for a URL and makes the selected text a link to it.
 */
public class InsertEditLinkAction extends Action {

	private final HtmlComposer composer;

	public InsertEditLinkAction(HtmlComposer composer) {
		super("Insert Link"); //$NON-NLS-1$
		this.composer = composer;
	}

	@Override
	public void run() {
		InputDialog dialog = new InputDialog(composer.getShell(), getText(), "URL:", "http://", null); //$NON-NLS-1$ //$NON-NLS-2$
		// Cancel, or a URL that is empty after trimming, leaves the selection as it is.
		if (dialog.open() == Window.OK && dialog.getValue().trim().length() > 0) {
			// Backslashes are doubled first, then quotes escaped, so the URL stays one
			// single-quoted string: a'b becomes a\'b.
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','CreateLink',false,'" //$NON-NLS-1$
					+ dialog.getValue().trim().replace("\\", "\\\\").replace("'", "\\'") + "');"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}
}
