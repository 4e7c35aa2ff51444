/*
 * Wraps an HtmlComposer browser editor in a composite with a wrapping row of image buttons above
 * it; the type passed to the constructor picks which buttons and font combos are built. Every
 * button reports to this object's widgetSelected, which finds the clicked field by identity and
 * sends a tinyMCE command script, opens a dialog or runs an action against the composer. Key
 * events raised by the composer are relayed to the registered KeyListeners. Callers exchange
 * content through setHTML, getHTML and getHTMLText.
 */
package com.norbero.collaber.ui.widgets;

import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.widgets.compose.actions.InsertEditImageAction;
import com.norbero.collaber.ui.widgets.compose.actions.InsertEditLinkAction;
import com.norbero.collaber.ui.widgets.compose.actions.SelectFontAction;
import com.norbero.collaber.ui.widgets.compose.actions.SelectFontSizeAction;

import de.spiritlink.richhtml4eclipse.util.ColorConverter;
import de.spiritlink.richhtml4eclipse.widgets.HtmlComposer;
import de.spiritlink.richhtml4eclipse.widgets.JavaScriptCommands;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * The instance is the selection listener of every toolbar button and the KeyDown listener of the
 * composer, so one widgetSelected and one handleEvent serve them all.
 */
public class HTMLEditor extends Composite implements SelectionListener,
		Listener, MouseListener {

	/**
	 * SIMPLE gives the base buttons plus smilies, MESSAGE gives the base buttons plus alignment,
	 * lists, indent and font combos, and FULL gives MESSAGE plus link, unlink, sup, sub, rule and
	 * image; only SIMPLE has smilies.
	 */
	public static final int SIMPLE = 0;
	public static final int MESSAGE = 1;
	public static final int FULL = 2;

	private HtmlComposer composer;
	/**
	 * Notified with enterKeyPressed for Enter and with keyPressed for other KeyDown events from
	 * the composer.
	 */
	private ListenerList keyListeners = new ListenerList();
	private int type;

	private Composite buttonComp;
	/**
	 * Each button field stays null unless the chosen type creates it; widgetSelected compares by
	 * identity, so a null field never matches a clicked widget.
	 */
	private CButton boldAction;
	private CButton italicAction;
	private CButton underlineAction;
	private CButton strikeThroughAction;
	private CButton foregroundAction;
	private CButton backColorAction;
	private CButton smiliesAction;
	private CButton justifyLeftAction;
	private CButton justifyRightAction;
	private CButton justifyCenterAction;
	private CButton justifyFullAction;
	private CButton bulletListAction;
	private CButton numListAction;
	private CButton outdentAction;
	private CButton indentAction;
	private CButton unLinkAction;
	private CButton linkAction;
	private CButton supAction;
	private CButton subAction;
	private CButton hrAction;
	private CButton imageAction;
	/**
	 * Non-null only while the smilies picker is open, which stops a second picker from opening.
	 */
	private SmiliesWindow smiliesWindow;

	public HTMLEditor(Composite parent, int style, int type) {
		super(parent, style);

		// Must be stored before initControls, which switches on it to build the toolbar.
		this.type = type;

		initControls();
	}

	private void initControls() {
		GridLayout gl = new GridLayout(1, true);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		setLayout(gl);

		// Created before the composer so it is the first child in the one-column grid and sits
		// above the editing area.
		buttonComp = new Composite(this, SWT.NONE);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.marginHeight = 0;
		rl.marginWidth = 0;
		rl.marginTop = 0;
		rl.marginBottom = 0;
		rl.spacing = 0;
		// Wrapping lets the buttons flow onto further rows when the editor is narrow.
		rl.wrap = true;
		buttonComp.setLayout(rl);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// On macOS a Mozilla-based browser is tried first; if SWT cannot create it, the default
		// browser style is used instead.
		if (Platform.getOS().equals("macosx")) {
			try {
				this.composer = new HtmlComposer(this, SWT.MOZILLA);
			} catch (SWTError e) {
				System.out.println("Could not instantiate Browser: "
						+ e.getMessage());
				this.composer = new HtmlComposer(this, SWT.NONE);
			}
		} else {
			this.composer = new HtmlComposer(this, SWT.NONE);
		}
		composer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// KeyDown from the composer reaches handleEvent below.
		composer.addListener(SWT.KeyDown, this);

		// Any other type value leaves the button bar empty.
		switch (type) {
		case SIMPLE:
			fillSimple();
			break;
		case MESSAGE:
			fillMessage();
			break;
		case FULL:
			fillFull();
			break;
		}

		// event type 100 is raised by the composer when Enter is pressed
		composer.addListener(100, new Listener() {

			public void handleEvent(Event event) {
				if (event.type == 100) {
					handleEnterEvent();
				}
			}
		});
	}

	protected void handleEnterEvent() {
		// getListeners returns a snapshot array, so a listener may add or remove listeners while
		// being notified.
		Object[] listeners2 = keyListeners.getListeners();
		for (Object object : listeners2) {
			((KeyListener) object).enterKeyPressed(this);
		}
	}

	private void fillFull() {
		// Buttons appear in creation order, so the FULL buttons come after all the MESSAGE
		// controls.
		fillMessage();

		linkAction = new CButton(buttonComp, SWT.NONE, false);
		linkAction.setImage(CollaberUiImages.INSERT_LINK.createImage());
		linkAction.addSelectionListener(this);

		unLinkAction = new CButton(buttonComp, SWT.NONE, false);
		unLinkAction.setImage(CollaberUiImages.UNLINK.createImage());
		unLinkAction.addSelectionListener(this);

		supAction = new CButton(buttonComp, SWT.NONE, false);
		supAction.setImage(CollaberUiImages.SUP.createImage());
		supAction.addSelectionListener(this);

		subAction = new CButton(buttonComp, SWT.NONE, false);
		subAction.setImage(CollaberUiImages.SUB.createImage());
		subAction.addSelectionListener(this);

		hrAction = new CButton(buttonComp, SWT.NONE, false);
		hrAction.setImage(CollaberUiImages.HR.createImage());
		hrAction.addSelectionListener(this);

		imageAction = new CButton(buttonComp, SWT.NONE, false);
		imageAction.setImage(CollaberUiImages.INSERT_IMAGE.createImage());
		imageAction.addSelectionListener(this);
	}

	private void fillMessage() {
		fillBase();

		justifyLeftAction = new CButton(buttonComp, SWT.NONE, false);
		justifyLeftAction.setImage(CollaberUiImages.JUSTIFYLEFT.createImage());
		justifyLeftAction.addSelectionListener(this);

		justifyRightAction = new CButton(buttonComp, SWT.NONE, false);
		justifyRightAction
				.setImage(CollaberUiImages.JUSTIFYRIGHT.createImage());
		justifyRightAction.addSelectionListener(this);

		justifyCenterAction = new CButton(buttonComp, SWT.NONE, false);
		justifyCenterAction.setImage(CollaberUiImages.JUSTIFYCENTER
				.createImage());
		justifyCenterAction.addSelectionListener(this);

		justifyFullAction = new CButton(buttonComp, SWT.NONE, false);
		justifyFullAction.setImage(CollaberUiImages.JUSTIFYFULL.createImage());
		justifyFullAction.addSelectionListener(this);

		bulletListAction = new CButton(buttonComp, SWT.NONE, false);
		bulletListAction.setImage(CollaberUiImages.BULLETLIST.createImage());
		bulletListAction.addSelectionListener(this);

		numListAction = new CButton(buttonComp, SWT.NONE, false);
		numListAction.setImage(CollaberUiImages.NUMLIST.createImage());
		numListAction.addSelectionListener(this);

		outdentAction = new CButton(buttonComp, SWT.NONE, false);
		outdentAction.setImage(CollaberUiImages.OUTDENT.createImage());
		outdentAction.addSelectionListener(this);

		indentAction = new CButton(buttonComp, SWT.NONE, false);
		indentAction.setImage(CollaberUiImages.INDENT.createImage());
		indentAction.addSelectionListener(this);

		// A nested two-column grid keeps the font and size combos side by side as one item in the
		// row layout.
		Composite comboComp = new Composite(buttonComp, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comboComp.setLayout(gl);

		final Combo fontCombo = new Combo(comboComp, SWT.DROP_DOWN);
		fontCombo.setItems(getFontList());
		// placeholder entry shown before a font is chosen
		fontCombo.add(Messages.getString("HTMLEditor.Font"), 0); //$NON-NLS-1$

		// Index 0 is the placeholder, so nothing is applied until the user picks another entry.
		fontCombo.select(0);

		fontCombo.addSelectionListener(new SelectionAdapter() {
			private Action action;
			{
				// Built once for each combo; composer is already set because initControls creates
				// it before any fill method runs.
				action = new SelectFontAction(composer, fontCombo);
			}

			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		Point fontTextSize = fontCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fontTextSize = fontCombo.computeSize(fontTextSize.x, fontTextSize.y);

		final Combo fontsizeCombo = new Combo(comboComp, SWT.DROP_DOWN);
		// Index 0 is the placeholder and indices 1 to 6 hold the sizes "1" to "6".
		fontsizeCombo.setItems(new String[] {
				Messages.getString("HTMLEditor.Size"), "1", "2", "3", "4", "5", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"6" });
		fontsizeCombo.select(0);

		fontsizeCombo.addSelectionListener(new SelectionAdapter() {
			private Action action;
			{
				action = new SelectFontSizeAction(composer, fontsizeCombo);
			}

			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});

	}

	private static String[] getFontList() {

		Set<String> fontNames = new HashSet<String>();
		// Display.getCurrent returns null off the UI thread, so this must run on the UI thread.
		FontData[] fontData = Display.getCurrent().getFontList(null, false);
		for (int i = 0; i < fontData.length; i++) {
			fontNames.add(fontData[i].getName());
		}

		// The second pass adds scalable fonts; the set drops names found in both passes.
		fontData = Display.getCurrent().getFontList(null, true);
		for (int i = 0; i < fontData.length; i++) {
			fontNames.add(fontData[i].getName());
		}
		String[] answer = new String[fontNames.size()];
		fontNames.toArray(answer);
		// Sorted alphabetically; the caller then inserts the placeholder in front at index 0.
		Arrays.sort(answer);
		return answer;
	}

	private void fillBase() {
		// These six buttons are shared by all three editor types.
		boldAction = new CButton(buttonComp, SWT.NONE, false);
		boldAction.setImage(CollaberUiImages.BOLD.createImage());
		boldAction.addSelectionListener(this);

		italicAction = new CButton(buttonComp, SWT.NONE, false);
		italicAction.setImage(CollaberUiImages.ITALIC.createImage());
		italicAction.addSelectionListener(this);

		underlineAction = new CButton(buttonComp, SWT.NONE, false);
		underlineAction.setImage(CollaberUiImages.UNDERLINE.createImage());
		underlineAction.addSelectionListener(this);

		strikeThroughAction = new CButton(buttonComp, SWT.NONE, false);
		strikeThroughAction.setImage(CollaberUiImages.STRIKETHROUGH
				.createImage());
		strikeThroughAction.addSelectionListener(this);

		foregroundAction = new CButton(buttonComp, SWT.NONE, false);
		foregroundAction.setImage(CollaberUiImages.FOREGROUND.createImage());
		foregroundAction.addSelectionListener(this);

		backColorAction = new CButton(buttonComp, SWT.NONE, false);
		backColorAction.setImage(CollaberUiImages.BACKCOLOR.createImage());
		backColorAction.addSelectionListener(this);
	}

	private void fillSimple() {
		fillBase();

		smiliesAction = new CButton(buttonComp, SWT.NONE, false);
		smiliesAction.setImage(CollaberUiImages.SMILIES.createImage());
		smiliesAction.addSelectionListener(this);
	}

	@Override
	public boolean setFocus() {
		// Delegates so keyboard focus lands in the editing area rather than on the composite or a
		// button.
		return composer.setFocus();
	}

	public Composite getButtonBar() {
		// Callers may add their own controls here; they join the wrapping row after the built-in
		// buttons.
		return buttonComp;
	}

	public void execute(String script) {
		// The script is passed to the composer without any change or escaping.
		composer.execute(script);
	}

	public void addKeyListener(KeyListener arg0) {
		// Listeners receive this editor as the source of both Enter and key-pressed notifications.
		keyListeners.add(arg0);
	}

	public void removeKeyListener(KeyListener arg0) {
		keyListeners.remove(arg0);
	}

	/**
	 * Turns CR and LF into spaces so the markup stays on one line inside the script, and turns
	 * single quotes into &#39;. Paragraph tags become breaks: "<p>a</p><p>b</p>" becomes "a <br>b
	 * <br>".
	 */
	public void setHTML(final String html) {
		String replacedHtml = html.replace('\n', ' ');
		replacedHtml = replacedHtml.replace('\r', ' ');
		replacedHtml = replacedHtml.replace('\'', '\'');
		replacedHtml = replacedHtml.replaceAll("'", "&#39;"); // replace single
		// quotes to
		// &#39;

		replacedHtml = replacedHtml.replaceAll("<p>", "").replace("</p>", " <br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		composer.execute(JavaScriptCommands.SET_HTML(replacedHtml));
	}

	public String getHTML() {
		return composer.getHtml();
	}

	/**
	 * Flattens paragraphs and divs into single <br /> separators. Empty paragraphs ("<p>&nbsp;")
	 * are dropped first; that step must come before the general "<p>" replacement or it would
	 * never match.
	 */
	public String getHTMLText() {
		String html = getHTML();
		html = html.replace("<p>&nbsp;", ""); //$NON-NLS-1$//$NON-NLS-2$
		html = html.replace("<p>", "<br />"); //$NON-NLS-1$ //$NON-NLS-2$
		html = html.replace("<div>", "<br />"); //$NON-NLS-1$  //$NON-NLS-2$
		html = html.replace("</p>", "<br />"); //$NON-NLS-1$ //$NON-NLS-2$
		html = html.replace("</div>", "<br />"); //$NON-NLS-1$  //$NON-NLS-2$
		// Traced for "<p>a</p><p>b</p>": the tag rewrites give "<br />a<br /><br />b<br />", this
		// pass gives "<br />a<br />b<br />", and the two anchored removals leave "a<br />b". A run
		// of three breaks becomes two here and one on the next line.
		html = html.replaceAll("<br /><br />", "<br />"); //$NON-NLS-1$   //$NON-NLS-2$   //$NON-NLS-3$
		html = html.replace("<br /><br />", "<br />"); //$NON-NLS-1$   //$NON-NLS-2$
		// The anchors make each of these two calls remove at most one break, at the end or at the
		// start.
		html = html.replaceFirst("<br />$", ""); //$NON-NLS-1$  //$NON-NLS-2$
		html = html.replaceFirst("^<br />", ""); //$NON-NLS-1$  //$NON-NLS-2$
		return html.trim();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// nothing

	}

	/**
	 * Only one branch runs for a click; a widget that matches no field just gets focus returned to
	 * the composer.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == boldAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','Bold',false);"); //$NON-NLS-1$
		} else if (e.widget == italicAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','Italic',false);"); //$NON-NLS-1$
		} else if (e.widget == underlineAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','Underline',false);"); //$NON-NLS-1$
		} else if (e.widget == strikeThroughAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','Strikethrough',false);"); //$NON-NLS-1$
		} else if (e.widget == foregroundAction) {
			ColorDialog colorDialog = new ColorDialog(composer.getShell());
			// ColorDialog.open returns null when the dialog is cancelled, and then no command is
			// sent.
			if (colorDialog.open() != null) {
				composer.execute(JavaScriptCommands.FORECOLOR(colorDialog
						.getRGB()));
			}
		} else if (e.widget == backColorAction) {
			ColorDialog colorDialog = new ColorDialog(composer.getShell());
			if (colorDialog.open() != null) {
				// The RGB value is turned into hex and prefixed with '#' inside the HiliteColor
				// command, while the text colour goes through the FORECOLOR helper.
				StringBuffer returnValue = new StringBuffer("javascript:") //$NON-NLS-1$
						.append(
								"tinyMCE.execInstanceCommand('mce_editor_0','HiliteColor',false,'#") //$NON-NLS-1$
						.append(ColorConverter.convertRgbToHex(colorDialog
								.getRGB())).append("');"); //$NON-NLS-1$
				composer.execute(returnValue.toString());
			}
		} else if (e.widget == justifyLeftAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','JustifyLeft',false);"); //$NON-NLS-1$
		} else if (e.widget == justifyRightAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','JustifyRight',false);"); //$NON-NLS-1$
		} else if (e.widget == justifyCenterAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','JustifyCenter',false);"); //$NON-NLS-1$
		} else if (e.widget == justifyFullAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','JustifyFull',false);"); //$NON-NLS-1$
		} else if (e.widget == bulletListAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','InsertUnorderedList',false);"); //$NON-NLS-1$
		} else if (e.widget == numListAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','InsertOrderedList',false);"); //$NON-NLS-1$
		} else if (e.widget == outdentAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','Outdent',false);"); //$NON-NLS-1$
		} else if (e.widget == indentAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','Indent',false);"); //$NON-NLS-1$
		} else if (e.widget == linkAction) {
			// A new action is built for each click, bound to the current composer.
			InsertEditLinkAction action = new InsertEditLinkAction(composer);
			action.run();
		} else if (e.widget == unLinkAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','unlink',false);"); //$NON-NLS-1$
		} else if (e.widget == supAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','superscript',false);");
		} else if (e.widget == subAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','subscript',false);");
		} else if (e.widget == hrAction) {
			composer.execute("javascript:tinyMCE.execInstanceCommand('mce_editor_0','inserthorizontalrule',false);");
		} else if (e.widget == imageAction) {
			InsertEditImageAction action = new InsertEditImageAction(composer);
			action.run();
		} else if (e.widget == smiliesAction) {
			// Returning here also skips the focus call at the end of the method.
			if (smiliesWindow != null)
				return;
			Point location = smiliesAction.toDisplay(0, 0);
			smiliesWindow = new SmiliesWindow(smiliesAction.getShell());
			smiliesWindow.setLocation(location.x, location.y);
			// Blocking makes open() wait until the picker closes, so getValue below reads the
			// final choice.
			smiliesWindow.setBlockOnOpen(true);
			smiliesWindow.open();
			String value = smiliesWindow.getValue();
			// Cleared before the content is touched so a new picker can open even if the update
			// below fails.
			smiliesWindow = null;
			if (value != null) {
				// The chosen value is appended to the end of the whole document, not at the caret,
				// and the full content is then replaced.
				String html = composer.getHtml();
				html += value;
				// Line breaks and single quotes are escaped as in setHTML, but paragraph tags are
				// kept.
				html = html.replace('\n', ' ').replace('\r', ' ').replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$
				composer.execute(JavaScriptCommands.SET_HTML(html));
			}
		}
		// Runs after every branch but the smilies guard, so focus goes back to the editor even
		// after a cancelled dialog.
		composer.setFocus();
	}

	public void handleEvent(Event event) {
		// the composer raises KeyDown for each key typed other than Enter
		for (Object object : keyListeners.getListeners()) {
			((KeyListener) object).keyPressed(this);
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		// nothing
	}

	public void mouseDown(MouseEvent e) {
		Widget widget = e.widget;
	}

	public void mouseUp(MouseEvent e) {
		// nothing
	}

}
