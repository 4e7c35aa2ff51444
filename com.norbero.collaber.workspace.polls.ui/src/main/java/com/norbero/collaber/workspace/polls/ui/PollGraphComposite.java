/*
 * A canvas that draws a poll result bar: an outline 100 by 10 pixels and a light blue fill whose
 * width in pixels equals the vote percentage.
 */
package com.norbero.collaber.workspace.polls.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class PollGraphComposite extends Canvas implements PaintListener {

	private int width = 100;
	private Color bgColor;
	private Color fgColor;
	private int votePercent;
	private Color white;
	private Color blue;
	private Color red;
	private Color lightBlue;

	public PollGraphComposite(Composite parent, int style, int percentage) {
		super(parent, style);
		// The 100-pixel width makes percentages map one to one onto pixels; for example, 40 fills
		// 40 of the 100.
		setSize(100, 10);
		votePercent = percentage;
		white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		blue = getDisplay().getSystemColor(SWT.COLOR_BLUE);
		red = getDisplay().getSystemColor(SWT.COLOR_RED);
		// A colour built from RGB values, unlike the system colours above.
		lightBlue = new Color(getDisplay(), 151, 170, 236);
		addPaintListener(this);
	}

	public void setBackGroundColor(Color color) {
		bgColor = color;
	}

	public void setForeGroundColore(Color color) {
		fgColor = color;
	}

	@Override
	public void paintControl(PaintEvent e) {
		// The fill uses the light blue background, and the outline uses the graphics context's
		// current foreground.
		e.gc.setBackground(lightBlue);
		e.gc.drawRectangle(0, 0, 100, 10);
		e.gc.fillRectangle(0, 0, votePercent, 10);
	}

}
