/*
 * Stand-in for de.spiritlink.richhtml4eclipse (a TinyMCE rich-text composer inside SWT's Browser), which cannot be
 * had. The page is a contenteditable body with a small tinyMCE object, so the scripts Collaber sends,
 * "javascript:tinyMCE.execInstanceCommand('mce_editor_0', command, ui, value);" and SET_HTML, are applied with
 * document.execCommand (TinyMCE's mceInsertContent as insertHTML); the HTML is read back with XHTML line breaks.
 * Enter raises SWT event type 100 on this composite, as the original composer does; any other key raises SWT.KeyDown.
 */
package de.spiritlink.richhtml4eclipse.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class HtmlComposer extends Composite {

	private static final String PAGE = "<html><head><meta charset='utf-8'><style>" //$NON-NLS-1$
			+ "html,body{height:100%;margin:0}#e{min-height:100%;padding:2px;outline:none;font:12px sans-serif}</style><script>" //$NON-NLS-1$
			+ "function ed(){return document.getElementById('e');}var saved=null;" //$NON-NLS-1$
			// the selection in the editor is kept while the toolbar has the focus, and restored for the command
			+ "document.addEventListener('selectionchange',function(){var s=getSelection();" //$NON-NLS-1$
			+ "if(s.rangeCount&&ed().contains(s.anchorNode))saved=s.getRangeAt(0);});" //$NON-NLS-1$
			+ "var tinyMCE={execInstanceCommand:function(id,c,ui,v){ed().focus();" //$NON-NLS-1$
			+ "if(saved){var s=getSelection();s.removeAllRanges();s.addRange(saved);}" //$NON-NLS-1$
			+ "document.execCommand(c=='mceInsertContent'?'insertHTML':c,false,v);}," //$NON-NLS-1$
			+ "setContent:function(h){ed().innerHTML=h;saved=null;}};" //$NON-NLS-1$
			+ "document.addEventListener('keydown',function(ev){if((ev.key=='Enter'||ev.keyCode==13)&&!ev.shiftKey)composerEnter();else composerKey();});" //$NON-NLS-1$
			+ "</script></head><body><div id='e' contenteditable='true'></div></body></html>"; //$NON-NLS-1$

	private final Browser browser;
	private boolean loaded;
	private final List<String> pending = new ArrayList<String>();

	public HtmlComposer(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		browser = new Browser(this, style);
		new BrowserFunction(browser, "composerEnter") { //$NON-NLS-1$
			@Override
			public Object function(Object[] arguments) {
				notifyListeners(100, new Event());
				return null;
			}
		};
		new BrowserFunction(browser, "composerKey") { //$NON-NLS-1$
			@Override
			public Object function(Object[] arguments) {
				notifyListeners(SWT.KeyDown, new Event());
				return null;
			}
		};
		browser.addProgressListener(ProgressListener.completedAdapter(e -> {
			loaded = true;
			for (String script : pending) {
				browser.execute(script);
			}
			pending.clear();
		}));
		browser.setText(PAGE);
	}

	/** Runs a script in the page; a leading "javascript:" is dropped. Scripts sent before the page is loaded wait. */
	public void execute(String script) {
		if (script.startsWith("javascript:")) { //$NON-NLS-1$
			script = script.substring(11);
		}
		if (loaded) {
			browser.execute(script);
		} else {
			pending.add(script);
		}
	}

	public String getHtml() {
		// line breaks in the XHTML form that TinyMCE gives
		Object html = loaded ? browser.evaluate("return ed().innerHTML.replace(/<br>/g,'<br />');") : null; //$NON-NLS-1$
		return html instanceof String ? (String) html : ""; //$NON-NLS-1$
	}

	@Override
	public boolean setFocus() {
		execute("ed().focus();"); //$NON-NLS-1$
		return browser.setFocus();
	}
}
