/*
 * Stands in for another IAction given to setAction, copying its enabled state, text, tool tip,
 * checked state and menu creator, and forwarding run and help requests to it. A property listener
 * attached to the current target keeps the copied values in step. setAction detaches the listener
 * from the previous target before attaching it to the new one. With no target the action is
 * disabled and shows the default text with an empty tool tip, and check-box or radio styles are
 * unchecked.
 */
package com.norbero.collaber.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;

/**
 * RetargetEditorAction in not meant as an end-client class
 */
public final class RetargetEditorAction extends Action {

	private IAction fAction;
	private String fDefaultText;
	private HelpListener fLocalHelpListener;
	/**
	 * One shared instance, so setAction can remove exactly the listener it added.
	 */
	private IPropertyChangeListener fListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			update(event);
		}
	};

	public RetargetEditorAction(String defaultText) {
		super(defaultText);
		fDefaultText = defaultText;
		installHelpListener();
	}

	public RetargetEditorAction(String defaultText, int style) {
		super(defaultText, style);
		fDefaultText = defaultText;
		installHelpListener();
	}

	/**
	 * Property changes other than enabled, text, tool tip and checked, such as image, are ignored.
	 */
	private void update(PropertyChangeEvent event) {
		if (IAction.ENABLED.equals(event.getProperty())) {
			Object value = event.getNewValue();
			Boolean isEnabled = (Boolean) value;
			setEnabled(isEnabled.booleanValue());
		} else if (IAction.TEXT.equals(event.getProperty())) {
			setText((String) event.getNewValue());
		} else if (IAction.TOOL_TIP_TEXT.equals(event.getProperty())) {
			setToolTipText((String) event.getNewValue());
		} else if (IAction.CHECKED.equals(event.getProperty())) {
			Boolean val = (Boolean) event.getNewValue();
			setChecked(val.booleanValue());
		}
	}

	public void setAction(IAction a) {
		if (fAction != null) {
			fAction.removePropertyChangeListener(fListener);
			fAction = null;
		}
		fAction = a;
		if (fAction == null) {
			setEnabled(false);
			if ((getStyle() == AS_CHECK_BOX) || (getStyle() == AS_RADIO_BUTTON)) {
				setChecked(false);
			}
			setText(fDefaultText);
			setToolTipText(""); //$NON-NLS-1$
		} else {
			setEnabled(fAction.isEnabled());
			if ((fAction.getStyle() == AS_CHECK_BOX)
					|| (fAction.getStyle() == AS_RADIO_BUTTON)) {
				super.setChecked(fAction.isChecked());
			}
			setText(fAction.getText());
			setMenuCreator(fAction.getMenuCreator());
			setToolTipText(fAction.getToolTipText());
			fAction.addPropertyChangeListener(fListener);
		}
	}

	/**
	 * The target's own help listener wins, with the locally set one as a fallback; with no target,
	 * help requests go nowhere.
	 */
	private void installHelpListener() {
		super.setHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				HelpListener listener = null;
				if (fAction != null) {
					listener = fAction.getHelpListener();
					if (listener == null)
						listener = fLocalHelpListener;
				}

				if (listener != null)
					listener.helpRequested(e);
			}
		});
	}

	@Override
	public void setHelpListener(HelpListener listener) {
		fLocalHelpListener = listener;
	}

	@Override
	public void run() {
		// Without a target, running does nothing.
		if (fAction != null) {
			fAction.run();
		}
	}
}
