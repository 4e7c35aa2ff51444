/*
 * Turns a CLabel into a toggle button driven by its own mouse events. A press sets down, and the
 * matching release notifies each selection listener, then flips the selected state and redraws.
 * When change is set, getStyle reports a shadow that follows that state.
 */
package com.norbero.collaber.ui.widgets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class CButton extends CLabel implements MouseListener {

	private ListenerList listeners;
	private boolean down;
	private boolean selected;
	/**
	 * When false, getStyle passes the label's style through unchanged.
	 */
	private boolean change;

	@Override
	public int getStyle() {
		int style = super.getStyle();
		if (change) {
			// clear SHADOW_IN and the sign bit before applying the selection shadow
			style = style & 0x7ffffffb;
			return style | (selected ? SWT.SHADOW_IN : SWT.SHADOW_NONE);
		}
		return style;
	}

	public CButton(Composite parent, int style) {
		// change defaults to true, so the shadow follows the selection.
		this(parent, style, true);
	}

	public CButton(Composite parent, int style, boolean change) {
		super(parent, style);
		this.change = change;
		addMouseListener(this);
		this.listeners = new ListenerList();
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mouseUp(MouseEvent e) {
		// A release counts only after a press seen by this label, and down is reset so one press
		// fires once.
		if (down) {
			Event ev = new Event();
			ev.widget = this;
			SelectionEvent event = new SelectionEvent(ev);
			event.display = getDisplay();
			event.item = this;
			// Listeners run before toggle, so getSelection inside widgetSelected still returns the
			// state from before this click.
			for (Object obj : listeners.getListeners()) {
				SelectionListener listener = (SelectionListener) obj;
				listener.widgetSelected(event);
			}
			down = false;
			toggle();
		}
	}

	private void toggle() {
		selected = !selected;
		redraw();
	}

	@Override
	public void mouseDown(MouseEvent e) {
		down = true;
	}

	public void setSelection(boolean val) {
		// Unlike toggle, this requests no redraw.
		this.selected = val;
	}

	public boolean getSelection() {
		return selected;
	}
}
