/*
 * A popup window that lays out smiley images in a nine-column grid so one can be picked. Each
 * image label carries its text code as data; a mouse down stores that code in value and closes the
 * window, and losing activation closes it without touching value. Hovering paints a label blue and
 * leaving clears it. Callers place the window with setLocation before it opens and read the chosen
 * code with getValue afterwards; the codes use the same HTML-escaped forms, such as &gt;, that the
 * smiley replacement in HTMLViewer matches.
 */
package com.norbero.collaber.ui.widgets;

import com.norbero.collaber.ui.resources.SmileyUIImages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SmiliesWindow extends Window implements MouseListener,
		MouseTrackListener {

	/**
	 * Image for each code in smilies, matched by index, so the two arrays have to keep the same
	 * order.
	 */
	private ImageDescriptor descriptors[] = { SmileyUIImages.IMAGE_01,
			SmileyUIImages.IMAGE_02, SmileyUIImages.IMAGE_03,
			SmileyUIImages.IMAGE_04, SmileyUIImages.IMAGE_05,
			SmileyUIImages.IMAGE_06, SmileyUIImages.IMAGE_07,
			SmileyUIImages.IMAGE_08, SmileyUIImages.IMAGE_09,
			SmileyUIImages.IMAGE_10, SmileyUIImages.IMAGE_11,
			SmileyUIImages.IMAGE_12, SmileyUIImages.IMAGE_13,
			SmileyUIImages.IMAGE_14, SmileyUIImages.IMAGE_15,
			SmileyUIImages.IMAGE_16, SmileyUIImages.IMAGE_17,
			SmileyUIImages.IMAGE_18, SmileyUIImages.IMAGE_19,
			SmileyUIImages.IMAGE_20, SmileyUIImages.IMAGE_21,
			SmileyUIImages.IMAGE_22, SmileyUIImages.IMAGE_23,
			SmileyUIImages.IMAGE_24, SmileyUIImages.IMAGE_25,
			SmileyUIImages.IMAGE_26, SmileyUIImages.IMAGE_27,
			SmileyUIImages.IMAGE_28, SmileyUIImages.IMAGE_29,
			SmileyUIImages.IMAGE_30, SmileyUIImages.IMAGE_31,
			SmileyUIImages.IMAGE_32, SmileyUIImages.IMAGE_33,
			SmileyUIImages.IMAGE_34, SmileyUIImages.IMAGE_35,
			SmileyUIImages.IMAGE_36, SmileyUIImages.IMAGE_37,
			SmileyUIImages.IMAGE_38, SmileyUIImages.IMAGE_39,
			SmileyUIImages.IMAGE_40, SmileyUIImages.IMAGE_41,
			SmileyUIImages.IMAGE_42, SmileyUIImages.IMAGE_43,
			SmileyUIImages.IMAGE_44, SmileyUIImages.IMAGE_45,
			SmileyUIImages.IMAGE_46, SmileyUIImages.IMAGE_47,
			SmileyUIImages.IMAGE_48, SmileyUIImages.IMAGE_49,
			SmileyUIImages.IMAGE_50, SmileyUIImages.IMAGE_51,
			SmileyUIImages.IMAGE_52, SmileyUIImages.IMAGE_53,
			SmileyUIImages.IMAGE_54, SmileyUIImages.IMAGE_55,
			SmileyUIImages.IMAGE_56, SmileyUIImages.IMAGE_57,
			SmileyUIImages.IMAGE_58, SmileyUIImages.IMAGE_59,
			SmileyUIImages.IMAGE_60, SmileyUIImages.IMAGE_61,
			SmileyUIImages.IMAGE_62, SmileyUIImages.IMAGE_63,
			SmileyUIImages.IMAGE_64, SmileyUIImages.IMAGE_65 };

	/**
	 * Text code for each image; stored as data on the matching label and handed back by getValue.
	 */
	private String[] smilies = { ":)", ":(", ";)", ":D", ";;-)", ":-/", ":X",
			":\"&gt;", ":P", ":-*", ":O", "X-(", ":&gt;", "B-)", ":-S",
			"&gt;:)", ":((", ":))", ":|", "/:)", "0:)", ":-B", "=;", "I-)",
			"8-|", ":-&amp;", ":-$", "[-(", ":o)", "8-}", "(:|", "=P~", ":-?",
			"#-o", "=D&gt;", ":@)", "3:o", ":(|)", "~:&gt;", "@};-", "%%-",
			"**==", "(~~)", "~o)", "*-:)", "8-X", "=:-)", "&gt;-)", ":-L",
			"&lt;):)", "[-o&lt;", "@-)", "$-)", ":-\"", ":^O", "b-(", ":)&gt;-",
			"[-X", "\\:D/", "&gt;:D&lt;", "o-+", "o=&gt;", "o-&gt;", "(%)" };

	private String value;

	/**
	 * Position returned by getInitialLocation; null until setLocation is called.
	 */
	private Point pt;

	protected SmiliesWindow(Shell parentShell) {
		super(parentShell);
		setShellStyle(1048584);
	}

	public void init() {

	}

	/**
	 * Zero margins and a composite that grabs space in both directions keep the grid tight against
	 * the shell border.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(9, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridDataFactory layoutData = GridDataFactory.fillDefaults().grab(true,
				true);
		layoutData.applyTo(composite);
		int total = 65;
		Label lbSmileys[] = new Label[total];
		for (int i = 0; i < total - 2; i++) {
			lbSmileys[i] = new Label(composite, 0);
			lbSmileys[i].setSize(15, 15);
			// Each label owns the image made for it and disposes of it when the label itself is
			// disposed, so closing the window releases every image.
			final Image image = descriptors[i].createImage();
			lbSmileys[i].setImage(image);
			lbSmileys[i].addListener(SWT.Dispose, new Listener() {

				@Override
				public void handleEvent(Event event) {
					image.dispose();
				}
			});
			// The code stored here is what mouseDown hands back, so each label and its code travel
			// together.
			lbSmileys[i].setData(smilies[i]);
			lbSmileys[i].setLayoutData(new GridData(SWT.BEGINNING, 0,
					false, false));
			lbSmileys[i].addMouseListener(this);
			lbSmileys[i].addMouseTrackListener(this);
		}
		return composite;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	public String getValue() {
		return value;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// This listener is only added to the smiley labels in createContents, so the widget is one
		// of them and its data is the code set there.
		value = (String) ((Label) e.widget).getData();
		close();
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * The system blue marks the label under the pointer; mouseExit sets the background back to
	 * null, which returns the label to its default.
	 */
	@Override
	public void mouseEnter(MouseEvent e) {
		((Label) e.widget).setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_BLUE));
	}

	@Override
	public void mouseExit(MouseEvent e) {
		((Label) e.widget).setBackground(null);
	}

	@Override
	public void mouseHover(MouseEvent e) {

	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Returns the stored point as it is, so the window opens wherever setLocation last put it.
		return pt;
	}

	public void setLocation(int x, int y) {
		pt = new Point(x, y);
	}

	@Override
	protected void configureShell(Shell shell) {
		// close the popup as soon as it loses activation
		shell.addListener(SWT.Deactivate, new Listener() {

			@Override
			public void handleEvent(Event event) {
				handleClose();
			}
		});
		super.configureShell(shell);
	}

	/**
	 * Protected so a subclass can change what happens on deactivation; here it closes without
	 * setting value, so getValue keeps its earlier result, null if nothing was ever clicked.
	 */
	protected void handleClose() {
		close();
	}

}
