/*
 * A bordered search field that shows a clickable prompt label until a search starts, then swaps in
 * a text box with a clear icon. Clicking the label or calling setFocus reveals the box; clicking
 * the clear icon, or letting focus go while the box is blank, hides the box again and empties it.
 * Callers follow the typed text through addModifyListener, which hooks the inner text box, and the
 * whole field takes a tint while the box holds text.
 */
package com.norbero.collaber.ui.widgets;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class QuickSearch extends Composite {

	private GridLayout glayout;

	private Label label;

	private Label search;

	private Label clear;

	private Text textbox;

	private GridData textData;

	private GridData searchData;

	private GridData labelData;

	/**
	 * Caption of the prompt label, returned by getText while the text box is hidden.
	 */
	private String text;

	private GridData clearData;

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		search.setBackground(color);
		textbox.setBackground(color);
		label.setBackground(color);
		clear.setBackground(color);
	}

	private Color defaultColor;

	private Color changedColor;

	public QuickSearch(Composite parent, int stlye) {
		super(parent, stlye | SWT.BORDER);
		// Three columns fit four children because exactly one of label and textbox is excluded at
		// any time, leaving the search icon, the label or the box, and the clear icon.
		glayout = new GridLayout(3, false);
		glayout.marginHeight = 2;
		glayout.marginWidth = 2;
		glayout.horizontalSpacing = 3;
		this.setLayout(glayout);

		// label
		search = new Label(this, SWT.NONE);
		label = new Label(this, SWT.NONE);
		textbox = new Text(this, SWT.NONE);
		clear = new Label(this, SWT.NONE);

		searchData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);

		labelData = new GridData(GridData.FILL, SWT.CENTER, true, true);

		textData = new GridData(GridData.FILL, SWT.CENTER, true, true);
		textData.exclude = true;
		textbox.setVisible(false);

		clearData = new GridData(SWT.END, SWT.CENTER, false, true);

		search.setLayoutData(searchData);
		label.setLayoutData(labelData);
		textbox.setLayoutData(textData);
		clear.setLayoutData(clearData);

		search.setImage(CollaberUiImages.SEARCH.createImage());
		clear.setImage(CollaberUiImages.CLEAR_SEARCH.createImage());

		clear.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				clearFilter();
			}
		});

		label.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				showText();
			}
		});

		textbox.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (textbox.getText().trim().length() == 0) {
					clearFilter();
				}
			}
		});
		
		textbox.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Empty text restores the plain background; the setText("") in clearFilter also
				// comes through here, so clearing resets the tint.
				String value = textbox.getText();
				if (value.equals("")) {
					setBackground(defaultColor);	
				} else {
					setBackground(changedColor);
				} 
			}
		});

		defaultColor = new Color(parent.getDisplay(), 255, 255, 255);
		changedColor = new Color(parent.getDisplay(), 232, 242, 253);
		setBackground(defaultColor);
		
		clear.setVisible(false);
	}

	protected void showText() {
		// Both exclude and visibility have to change: exclude frees or takes the grid cell,
		// visibility hides the widget, and layout() then applies the new cells.
		labelData.exclude = true;
		textData.exclude = false;
		label.setVisible(false);
		textbox.setVisible(true);
		clear.setVisible(true);
		textbox.setFocus();
		layout();
	}

	protected void clearFilter() {
		labelData.exclude = false;
		textData.exclude = true;
		label.setVisible(true);
		textbox.setVisible(false);
		// Emptying the box fires the modify listeners, including those added by callers, so they
		// see the search become empty.
		textbox.setText("");
		clear.setVisible(false);

		layout();

	}

	public void setText(String text) {
		this.text = text;
		label.setText(text);
	}

	public void addModifyListener(ModifyListener listener) {
		textbox.addModifyListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		textbox.removeModifyListener(listener);
	}
	
	@Override
	public boolean setFocus() {
		showText();
		return textbox.setFocus();
	}
	
	/**
	 * While the box is hidden this returns the prompt caption, which is null if setText was never
	 * called.
	 */
	public String getText() {
		if (textbox.isVisible()) {
			return textbox.getText();
		}
		return text;
	}
    
}
