/*
 * Shows a two-column table that pairs each of a poll's choices with the aliases of the contacts
 * who voted for it, plus a button that closes the dialog. Choices are identified by their 1-based
 * position. getRespondents matches that id against each contact's stored vote string: exactly for
 * single-choice polls, and as one entry of a comma-separated list for multiple-choice polls. The
 * vote map is read again from the poll for every row.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.polls.IPoll;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RespondentsDialog extends Dialog {
	private IPoll poll;

	protected RespondentsDialog(Shell parentShell, IPoll poll) {
		super(parentShell);
		this.poll = poll;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Overriding createContents replaces JFace's default dialog area and button bar, so the
		// shell title, size and the close button are all set up here.
		getShell().setText(Messages.getString("RespondentsDialog.Respondents")); //$NON-NLS-1$
		getShell().setSize(400, 400);
		FormToolkit toolKit = new FormToolkit(getShell().getDisplay());

		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		String[] pollChoice = poll.getChoices();

		final Table table = new Table(parent, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TableColumn choiceCol = new TableColumn(table, SWT.NONE);
		choiceCol.setText(Messages.getString("RespondentsDialog.Choice")); //$NON-NLS-1$
		choiceCol.setResizable(true);
		choiceCol.setWidth(175);

		TableColumn respondentsCol = new TableColumn(table, SWT.NONE);
		respondentsCol.setText(Messages
				.getString("RespondentsDialog.Respondents")); //$NON-NLS-1$
		respondentsCol.setResizable(true);
		respondentsCol.setWidth(175);

		// Row i asks for id i + 1; for example, the third choice's row lists the contacts whose
		// vote is "3", or whose list contains 3 in multiple-choice mode.
		for (int i = 0; i < pollChoice.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, pollChoice[i]);
			item.setText(1, getRespondents(String.valueOf(i + 1)));
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		Button btClose = toolKit.createButton(parent,
				Messages.getString("RespondentsDialog.Close"), SWT.PUSH); //$NON-NLS-1$
		btClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				closeWidgetSelected();
			}
		});
		// Spanning both grid columns puts the close button on its own row, right-aligned under the
		// table.
		btClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false,
				2, 1));
		toolKit.adapt(parent);
		return parent;
	}

	protected void closeWidgetSelected() {
		super.close();
	}

	/**
	 * Returns each matching contact's alias followed by a comma, such as "ann,bob,", or an empty
	 * string when nobody chose the id. The order follows the Hashtable's key iteration, not the
	 * order of voting.
	 */
	public String getRespondents(String choiceId) {
		String respondents = ""; //$NON-NLS-1$
		IContact eachContact;
		Hashtable<IContact, String> votes = new Hashtable<IContact, String>();
		votes = poll.getAllVotes();

		// Multiple-choice votes hold several ids like "1,3,", so whole comma-bounded ids are
		// matched; "1" does not match "12".
		if (poll.isMultipleChoice()) {
			for (IContact iContact : votes.keySet().toArray(new IContact[0])) {
				eachContact = iContact;
				// The added leading comma lets the first id match too: vote "3,5," becomes
				// ",3,5,", which contains ",3,".
				if (("," + votes.get(eachContact)).contains("," + choiceId + ",")) {
					respondents = respondents + eachContact.getAlaise() + ","; //$NON-NLS-1$
				}
			}
			return respondents;
		}

		for (IContact iContact : votes.keySet().toArray(new IContact[0])) {
			eachContact = iContact;
			// A single-choice vote holds one id, so only an exact match counts. The value is never
			// null here because Hashtable does not store null values.
			if ((votes.get(eachContact)).equals(choiceId)) {
				respondents = respondents + eachContact.getAlaise() + ","; //$NON-NLS-1$
			}
		}
		return respondents;
	}
}
