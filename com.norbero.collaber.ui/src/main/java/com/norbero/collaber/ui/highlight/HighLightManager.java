/*
 * Routes slash-separated links to registered highlighters. A lazily created singleton keeps a map
 * from path prefixes to highlighters. highLight runs on the UI thread and tries ever longer
 * prefixes of the link. Each matching highlighter has its workbench part activated and gets the
 * remaining segments. The first non-null answer is returned through the shared result field.
 */
package com.norbero.collaber.ui.highlight;

import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class HighLightManager {

	/**
	 * Shared field so the UI-thread runnable can hand its value back, and it is reset at the start
	 * of each call. A link that no highlighter accepts returns null.
	 */
	Object result = null;

	private static HighLightManager instance;
	/**
	 * Keys must end in "/" exactly as highLight builds them, e.g. "chat/" or "chat/room/", or they
	 * never match.
	 */
	private HashMap<String, IHighlighter> map = new HashMap<String, IHighlighter>();

	public static HighLightManager getInstance() {
		if (instance == null) {
			instance = new HighLightManager();
		}
		return instance;
	}

	public Object highLight(final String link) {
		result = null;
		// syncExec blocks until run returns, so result is set before it is read below, and shells
		// and parts are touched on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				String[] elements = link.split("/");
				StringBuffer buff = new StringBuffer();
				int x = 0;
				IHighlighter highlighter = null;
				// Example: "chat/room/42" tries "chat/", then "chat/room/", then "chat/room/42/";
				// a hit on "chat/" gets ["room","42"]. A highlighter returning null lets the
				// search go on to longer prefixes.
				do {
					buff.append(elements[x]);
					buff.append("/");
					x++;
					highlighter = map.get(buff.toString());
					if (highlighter != null) {
						actiavateHighlighter(highlighter);
						String[] args = new String[elements.length - x];
						System.arraycopy(elements, x, args, 0, args.length);
						Object ret = highlighter.highlight(args);
						if (ret != null) {
							result = ret;
							return;
						}
					}
				} while (x < elements.length);
			}
		});
		return result;
	}

	private void actiavateHighlighter(IHighlighter highlighter) {
		// Only highlighters that are workbench parts are brought forward: their window is restored
		// and shown, then the part is activated, before highlight runs.
		if (highlighter instanceof IWorkbenchPart) {
			IWorkbenchPart part = (IWorkbenchPart) highlighter;
			Shell shell = part.getSite().getWorkbenchWindow().getShell();
			if (shell.getMinimized()) {
				shell.setMinimized(false);
			}
			if (!shell.isVisible()) {
				shell.setVisible(true);
			}
			part.getSite().getPage().activate(part);
		}
	}

	/**
	 * Registering the same path again replaces the earlier highlighter.
	 */
	public void register(String path, IHighlighter obj) {
		map.put(path, obj);
	}

	public void unregister(String path) {
		map.remove(path);
	}
}
