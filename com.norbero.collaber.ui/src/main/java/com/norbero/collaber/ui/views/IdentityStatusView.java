/*
 * Builds a white three-column panel showing a status icon, the contact name and a picture button,
 * with a status bar below that switches between a label and an editable text field. A mouse-down
 * on the button opens an ImageSelectionWindow popup at the pointer and captures the mouse. The
 * popup's own listener hides it again when a click lands outside it. Clicking the status label
 * swaps in the text field; when the field loses focus the label comes back. On dispose the popup
 * shell is disposed before the view.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class IdentityStatusView extends ViewPart {

	protected static final int ARROW_WIDTH = 40;

	private Menu menu;

	private MenuItem item;

	private Button btImgSelect;

	private Composite top;

	/**
	 * Created once in createPartControl, shown on each button mouse-down, and disposed in dispose.
	 */
	protected ImageSelectionWindow dialog;

	private Label statusLabel;

	private Text statusText;

	private Composite statusBar;

	/**
	 * The constructor.
	 */
	public IdentityStatusView() {

	}

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		top = toolkit.createComposite(parent, SWT.NONE);
		// Row one holds icon, name and button. The status bar spans the first two columns of row
		// two, and the button spans both rows, so it sits beside the name and the status bar.
		GridLayout layout = new GridLayout(3, false);
		top.setBackground(top.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		top.setLayout(layout);
		// The margin can be set after setLayout because GridLayout reads its fields each time it
		// lays out.
		layout.marginLeft = 5;

		Font font = Display.getDefault().getSystemFont();
		Label lbImg = toolkit.createLabel(top, ""); //$NON-NLS-1$
		lbImg.setImage(getStatusImage());

		Label lbName = toolkit.createLabel(top, getContactName());
		lbName.setFont(font);
		lbName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		btImgSelect = new Button(top, SWT.PUSH);
		Image img = CollaberUiImages.CONTACT_DEFAULT_IMAGE.createImage();
		btImgSelect.setBackgroundImage(img);
		btImgSelect.setImage(img);
		// A vertical span of 2 keeps the button in the third column of both rows.
		GridData btData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2);
		btImgSelect.setLayoutData(btData);

		btImgSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		dialog = new ImageSelectionWindow(top.getDisplay());

		btImgSelect.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				top.getBounds();
				// Mouse coordinates are relative to the button, so they are converted to screen
				// coordinates for the top-level popup shell.
				Point p = ((Button) event.widget).toDisplay(new Point(
						event.x, event.y));
				dialog.shell.setBounds(p.x, p.y, 100, 100);
				dialog.shell.setVisible(true);
				// Capture sends later mouse-downs outside the popup to the popup shell, whose
				// listener hides it when the point is outside its bounds.
				dialog.shell.setCapture(true);
			}
		});

		statusBar = toolkit.createComposite(top);
		statusBar.setLayout(new GridLayout(2, false));
		GridData barData = new GridData(SWT.FILL, SWT.NONE, true, false,
				2, 1);
		statusBar.setLayoutData(barData);
		// The hint is set on the same GridData object already attached, so it still applies at the
		// next layout.
		barData.heightHint = 30;

		statusLabel = toolkit.createLabel(statusBar,
				Messages.getString("IdentityStatusView.AvailableTxt")); //$NON-NLS-1$
		statusLabel.setLayoutData(new GridData());
		statusLabel.setFont(font);
		statusLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// A press on the label switches the bar into edit mode.
				showText();
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

		// The text field starts with the same message as the label.
		statusText = toolkit.createText(statusBar, Messages
				.getString("IdentityStatusView.AvailableTxt")); //$NON-NLS-1$
		statusText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Added Focus listener for hide and show
		statusText.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field returns the bar to label mode.
				showLabel();
			}

		});

		Label arrow = toolkit.createLabel(statusBar, ""); //$NON-NLS-1$
		arrow.setImage(CollaberUiImages.DOWN_ARROW.createImage());

		// Both widgets were created visible, so this sets the starting state to label mode.
		showLabel();
	}

	protected int getMinStatusWidth() {
		return 100;
	}

	/**
	 * Setting exclude removes the hidden widget from GridLayout's calculation, so no empty cell is
	 * left behind. The layout() call at the end recomputes the bar. Focus is given to the field so
	 * that a later focusLost can switch back.
	 */
	private void showText() {
		((GridData) statusLabel.getLayoutData()).exclude = true;
		((GridData) statusText.getLayoutData()).exclude = false;
		statusLabel.setVisible(false);
		statusText.setVisible(true);
		statusText.setFocus();
		statusBar.layout();
	}

	private void showLabel() {
		((GridData) statusLabel.getLayoutData()).exclude = false;
		((GridData) statusText.getLayoutData()).exclude = true;
		statusLabel.setVisible(true);
		statusText.setVisible(false);
		statusBar.layout();
	}

	private Image getStatusImage() {
		return CollaberUiImages.CONTACT_AVAILABLE.createImage();
	}

	private String getContactName() {
		// TODO need to get contact Name
		return ""; //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// The popup is a top-level shell on the display and not a child of the view, so disposing
		// the view's widgets does not reach it. The checks skip a shell that is already gone, for
		// example after ImageSelectionWindow.close.
		if (dialog != null && dialog.shell != null && !dialog.shell.isDisposed()) {
			dialog.shell.dispose();
		}
		super.dispose();
	}

	@Override
	public Object getAdapter(Class adapter) {
		return super.getAdapter(adapter);
	}

}
