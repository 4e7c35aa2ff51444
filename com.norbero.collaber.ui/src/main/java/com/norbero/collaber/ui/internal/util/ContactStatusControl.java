/*
 * Composite showing a read-only status text beside a drop-down arrow button with a pop-up menu.
 * The widgets are built by initGUI, which must be called after construction. A shared isEditable
 * flag, flipped by clicks on the text, decides the hover cursor and whether the button opens the
 * menu or shrinks the text. The text's width is animated by changing its GridData width hint in
 * steps of 10 through runnables queued on the UI thread.
 */
package com.norbero.collaber.ui.internal.util;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class ContactStatusControl extends Composite {

	private GridLayout lay;
	private Text txt;
	/**
	 * True while the text is in its expanded state; clicks on the text flip it, and the hover
	 * cursors and the button's action depend on it.
	 */
	private boolean isEditable;
	/**
	 * Read and changed by the resize runnables between layouts.
	 */
	private GridData txtData;
	private Button btn;
	private GridData btnData;
	private Menu menu;
	private MenuItem item;

	public ContactStatusControl(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Builds and wires all child widgets and returns this composite; calling it again adds a
	 * second set of children.
	 */
	public Control initGUI() {
		this.setSize(100, 100);
		lay = new GridLayout(2, false);
		lay.horizontalSpacing = 0;
		lay.marginWidth = 0;
		this.setLayout(lay);
		this.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		txt = new Text(this, SWT.NONE);
		txt.setText(Messages.getString("ContactStatusControl.AvailableTxt")); //$NON-NLS-1$
		txt.setEditable(false);
		txt.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		isEditable = false;
		Cursor cursor = this.getDisplay().getSystemCursor(SWT.CURSOR_NO);
		txt.setCursor(cursor);
			// Until the first mouse enter the text shows the no-entry cursor; afterwards hover
			// switches between hand and arrow only while not editable.
			txt.addMouseTrackListener(new MouseTrackAdapter() {
				public void mouseEnter(MouseEvent e) {
					if(!isEditable){
						Cursor c = txt.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
						txt.setCursor(c);
					}
				}
				public void mouseExit(MouseEvent e){
					if(!isEditable){
						Cursor cursor = txt.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
						txt.setCursor(cursor);
					}
				}
		});
		txtData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		txtData.minimumWidth = 20;
		txtData.grabExcessHorizontalSpace = true;
		txt.setLayoutData(txtData);
		txt.addMouseListener(new MouseAdapter() {
			// The first click starts the grow animation and marks the text editable; the next
			// click only clears the flag and leaves the width as it is.
			public void mouseDown(MouseEvent evt) {
				if (!isEditable) {
					incrementTextWidgetSize();
					isEditable = true;
				}else{
					isEditable = false;
				}
			}
		});
		txt.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Shrinks on focus loss whatever the flag's value.
				decrementTextWidgetSize();
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		btn = new Button(this, SWT.PUSH);
		btn.setSize(5, 5);
		btnData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		btnData.horizontalIndent = 0;
		btn.setLayoutData(btnData);
		btn.setImage(CollaberUiImages.DOWN_ARROW.createImage());
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// When not editable the button opens the pop-up menu; otherwise it starts the
				// shrink animation and relayouts.
				if (!isEditable) {
					menu.setVisible(true);
				} else {
					decrementTextWidgetSize();
					ContactStatusControl.this.layout();
					isEditable = true;
				}

			}
		});
		menu = new Menu(this.getShell(), SWT.POP_UP);
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("ContactStatusControl.PopUpTxt")); //$NON-NLS-1$
		btn.setMenu(menu);
		return this;
	}

	/**
	 * Each run adds 10 to widthHint, relayouts and queues itself again while the hint is below 90.
	 * From the GridData default SWT.DEFAULT (-1) the hint goes 9, 19, up to 99 and stops there.
	 */
	private void incrementTextWidgetSize() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				int x = txtData.widthHint;
				if (x < 90) {
					txtData.widthHint = x + 10;
					ContactStatusControl.this.layout();
					incrementTextWidgetSize();
				}
			}
		});
	}

	/**
	 * Each run subtracts 10 and queues itself again while the hint is above 25, so from 99 it
	 * steps down to 19 and stops. A grow and a shrink queued together interleave on the same hint.
	 */
	public void decrementTextWidgetSize() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				int x = txtData.widthHint;
				if (x > 25) {
					txtData.widthHint = x - 10;
					ContactStatusControl.this.layout();
					decrementTextWidgetSize();
				}
			}
		});
	}

	public void menuAboutToShow(IMenuManager menu) {
		menu.add(new Separator(Messages.getString("ContactStatusControl.NewTxt"))); //$NON-NLS-1$
		menu.add(new Separator(Messages.getString("ContactStatusControl.OpenTxt"))); //$NON-NLS-1$
	}
}
