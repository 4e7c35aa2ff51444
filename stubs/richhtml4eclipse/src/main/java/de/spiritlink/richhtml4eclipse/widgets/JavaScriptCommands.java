/*
 * Stand-in for richhtml4eclipse's script builders (see HtmlComposer): the scripts run on the composer's page.
 */
package de.spiritlink.richhtml4eclipse.widgets;

import de.spiritlink.richhtml4eclipse.util.ColorConverter;

import org.eclipse.swt.graphics.RGB;

public class JavaScriptCommands {

	/** Replaces the whole content with the given HTML. */
	public static String SET_HTML(String html) {
		String quoted = html.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		return "javascript:tinyMCE.setContent('" + quoted + "');"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Sets the text colour of the selection. */
	public static String FORECOLOR(RGB rgb) {
		return "javascript:tinyMCE.execInstanceCommand('mce_editor_0','ForeColor',false,'#" //$NON-NLS-1$
				+ ColorConverter.convertRgbToHex(rgb) + "');"; //$NON-NLS-1$
	}
}
