/*
 * A scrollable form for writing a new poll or editing an existing one, with a question box, a
 * table of choices and radio groups for the poll options. The constructor builds the widgets in
 * initComponents and then sets default selections in initControls. setPoll copies an existing poll
 * into the form, and the flag set by doEdit decides whether the Create button edits that poll,
 * after a yes/no prompt, or asks the editor's tool for a new one. choiceList mirrors the table
 * rows and supplies the choices that are submitted. After a successful submit or a cancel, the
 * form is reset and the editor is told to close it.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.polls.IPoll;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

@SuppressWarnings("restriction")
public class NewPollViewControl extends ScrolledComposite {

	/**
	 * Read trimmed by verifyFields, createPoll and editPoll, so text made only of whitespace
	 * counts as empty.
	 */
	private StyledText txtPollQuestion;
	/**
	 * Group captions, each looked up once for each instance through Messages.
	 */
	private final String NUMBER_OF_CHOICES = Messages
			.getString("NewPollViewControl.NumberOfChoices");
	private final String SEND_RESULTS = Messages
			.getString("NewPollViewControl.PollResults");
	private final String VOTER_IDENTITY = Messages
			.getString("NewPollViewControl.VoterIdentity");
	private final String CLOSE_POLL = Messages
			.getString("NewPollViewControl.ClosePoll");
	private Button btVoteOneChoice;
	private Button btVoteMultipleChoice;
	private Button btDisplayResultsDuringPoll;
	private Button btDisplayResultsAfterPollClose;
	private Button btDisplayVoterIdentity;
	private Button btHideVoterIdentity;
	/**
	 * The closing date is read from this picker only when the manual-close radio is not selected;
	 * otherwise null is passed.
	 */
	private DatePickerCombo btAutomatically;
	private Button btManually;
	private Button btSendResultsToGroup;
	private Button btSendResultToPollCreator;
	private FormToolkit formToolkit;
	private Button btAutomaticallyOn;
	private Button btCreate;
	private Button btCancel;
	/**
	 * Owning editor: createPoll gets the tool from it, and Create and Cancel call
	 * closeCreatePollControl on it.
	 */
	private PollsToolEditor editor;
	private Button btAdd;
	/**
	 * The poll being edited, set by setPoll. While it is null, editPoll does nothing.
	 */
	private IPoll poll;
	/**
	 * Holds the same texts as the table rows. addChoice keeps entries unique, which lets
	 * deleteChoice remove them by text.
	 */
	private ArrayList<String> choiceList = new ArrayList<String>();
	/**
	 * Chooses between editPoll and createPoll on submit, and picks the button label in setPoll.
	 */
	private boolean isEditMode = false;
	/**
	 * The single content control of this scrolled composite; every other widget sits inside it.
	 */
	private Composite composite;
	private String DISPLAY_RESULTS = Messages
			.getString("NewPollViewControl.0"); //$NON-NLS-1$
	/**
	 * One row for each choice, in the order the choices were added.
	 */
	private Table table;

	/**
	 * @param editor
	 * @param parent
	 * @param style
	 */
	public NewPollViewControl(PollsToolEditor editor, Composite parent,
			int style) {
		// initComponents must run before initControls, because initControls sets the state of
		// widgets that it creates.
		super(parent, style);
		isEditMode = false;
		this.editor = editor;
		initComponents();
		initControls();
	}

	/**
	 * Only stores the flag. setPoll reads it to label the submit button, so call this before
	 * setPoll for the label to match the mode.
	 */
	public void doEdit(boolean edit) {
		isEditMode = edit;
	}

	/**
	 * Builds the whole widget tree once: a title section, the question box, the choices section,
	 * the options section and the button row, then sizes the content for scrolling.
	 */
	public void initComponents() {
		formToolkit = new FormToolkit(getDisplay());
		composite = formToolkit.createComposite(this);
		composite.setLayout(new GridLayout());
		composite
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite top = formToolkit.createComposite(composite);
		top.setLayout(new GridLayout());
		top
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Section section = formToolkit.createSection(top,
				ExpandableComposite.TITLE_BAR);
		section.clientVerticalSpacing = 4;
		section.setText(Messages.getString("NewPollViewControl.1")); //$NON-NLS-1$
		section.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		FormText text = formToolkit.createFormText(section, true);
		String message = Messages
				.getString("NewPollViewControl.CreatePollTitleMessage"); //$NON-NLS-1$
		// The FormText call parses markup tags in the message but does not turn URLs into links.
		text.setText(message, true, false);
		section.setClient(text);

		Label sectionPoll = formToolkit.createLabel(composite,
				Messages.getString("NewPollViewControl.EnterPollQuestion")); //$NON-NLS-1$
		sectionPoll.setFont(new Font(composite.getDisplay(), "Helvetica", 10, //$NON-NLS-1$
				SWT.BOLD));
		sectionPoll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		txtPollQuestion = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.WRAP | SWT.MULTI);
		GridData gdPollQuestion = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Keeps the question box at least 50 pixels high, even when the layout has little space to
		// give.
		gdPollQuestion.minimumHeight = 50;
		txtPollQuestion.setLayoutData(gdPollQuestion);

		Section choicesection = formToolkit.createSection(composite,
				ExpandableComposite.CLIENT_INDENT);
		choicesection.clientVerticalSpacing = 4;
		choicesection.setText(Messages.getString("NewPollViewControl.Choices")); //$NON-NLS-1$
		choicesection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite leftComposite = formToolkit.createComposite(choicesection);
		leftComposite.setLayout(new GridLayout(2, false));
		leftComposite
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The table spans one column and two rows of the two-column grid, so the Add and Remove
		// buttons stack in the right-hand column beside it.
		table = new Table(leftComposite, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.MULTI);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 2));

		btAdd = formToolkit.createButton(leftComposite,
				Messages.getString("NewPollViewControl.AddChoice"), SWT.PUSH); //$NON-NLS-1$

		GridData btData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
		btAdd.setLayoutData(btData);

		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addChoice();
			}
		});

		Button btRemove = formToolkit.createButton(leftComposite, Messages
				.getString("NewPollViewControl.Remove"), SWT.PUSH); //$NON-NLS-1$
		btRemove.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false,
				false));
		btRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteChoice();
			}
		});
		choicesection.setClient(leftComposite);

		Section optionssection = formToolkit.createSection(composite,
				ExpandableComposite.CLIENT_INDENT);
		optionssection.clientVerticalSpacing = 4;
		optionssection.setText(Messages
				.getString("NewPollViewControl.PollOptions")); //$NON-NLS-1$
		optionssection.setExpanded(true);
		optionssection.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		Composite rightComposite = formToolkit.createComposite(optionssection);
		rightComposite.setLayout(new GridLayout(2, false));
		rightComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		// Each option is a Group holding two radio buttons. SWT treats radios with the same parent
		// as one exclusive set when the user clicks them.
		Group optionComposite = new Group(rightComposite, SWT.NONE);
		optionComposite.setLayout(new GridLayout());
		optionComposite
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		optionComposite.setText(NUMBER_OF_CHOICES);
		btVoteOneChoice = formToolkit.createButton(optionComposite, Messages
				.getString("NewPollViewControl.VoteForOneChoice"), SWT.RADIO); //$NON-NLS-1$
		btVoteMultipleChoice = formToolkit.createButton(optionComposite,
				Messages.getString("NewPollViewControl.VoteForOneOrMoreChoices"), SWT.RADIO); //$NON-NLS-1$
		// Gives the plain SWT Group the form toolkit's colours, so it matches the toolkit-created
		// widgets.
		formToolkit.adapt(optionComposite);

		Group voterComposite = new Group(rightComposite, SWT.NONE);
		voterComposite.setLayout(new GridLayout());
		voterComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		voterComposite.setText(VOTER_IDENTITY);
		btHideVoterIdentity = formToolkit.createButton(voterComposite, Messages
				.getString("NewPollViewControl.HideVoterIdentity"), SWT.RADIO); //$NON-NLS-1$
		btDisplayVoterIdentity = formToolkit.createButton(voterComposite,
				Messages.getString("NewPollViewControl.DisplayVoterIdentity"), SWT.RADIO); //$NON-NLS-1$
		formToolkit.adapt(voterComposite);

		Group resultsComposite = new Group(rightComposite, SWT.NONE);
		resultsComposite.setLayout(new GridLayout());
		resultsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		resultsComposite.setText(DISPLAY_RESULTS);
		resultsComposite.setLayout(new GridLayout());
		btDisplayResultsDuringPoll = formToolkit.createButton(resultsComposite,
				Messages.getString("NewPollViewControl.DisplayResultsDuringPoll"), SWT.RADIO); //$NON-NLS-1$
		btDisplayResultsAfterPollClose = formToolkit
				.createButton(resultsComposite, Messages
						.getString("NewPollViewControl.DisplayResultsWhenPollIsClosed"), SWT.RADIO); //$NON-NLS-1$
		formToolkit.adapt(resultsComposite);

		Group sendResultsComposite = new Group(rightComposite, SWT.NONE);
		sendResultsComposite.setLayout(new GridLayout());
		sendResultsComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		sendResultsComposite.setText(SEND_RESULTS);
		btSendResultsToGroup = formToolkit.createButton(sendResultsComposite,
				Messages.getString("NewPollViewControl.SendResultsToEntireGroup"), SWT.RADIO); //$NON-NLS-1$
		btSendResultToPollCreator = formToolkit.createButton(sendResultsComposite,
				Messages.getString("NewPollViewControl.SendResultsToCreator"), SWT.RADIO); //$NON-NLS-1$
		formToolkit.adapt(sendResultsComposite);

		// Makes the close group span both columns of the options grid, so it takes a full row
		// under the four option groups.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		Group closeComposite = new Group(rightComposite, SWT.NONE);
		closeComposite.setLayout(new GridLayout(2, false));
		closeComposite.setLayoutData(data);
		closeComposite.setText(CLOSE_POLL);

		btManually = formToolkit.createButton(closeComposite, Messages
				.getString("NewPollViewControl.Manually"), SWT.RADIO); //$NON-NLS-1$
		// The Manually radio spans both columns, so the On radio and the date picker share the
		// next row.
		btManually
				.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 2, 1));

		btAutomaticallyOn = formToolkit.createButton(closeComposite, Messages
		.getString("NewPollViewControl.On"), SWT.RADIO); //$NON-NLS-1$
		btAutomatically = new DatePickerCombo(closeComposite, SWT.BORDER);
		formToolkit.adapt(closeComposite);
		btManually.setSelection(true);
		data.exclude = true;

		optionssection.setClient(rightComposite);

		Composite btComposite = formToolkit.createComposite(composite);
		btComposite
				.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		btComposite.setLayout(new GridLayout(2, false));
		btCreate = formToolkit.createButton(btComposite, Messages
				.getString("NewPollViewControl.Create"), SWT.NONE); //$NON-NLS-1$
		btCreate
				.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		// Submits through createdWidgetSelected, which validates before it creates or edits
		// anything.
		btCreate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createdWidgetSelected();
			}
		});
		btCancel = formToolkit.createButton(btComposite, Messages
				.getString("NewPollViewControl.Cancel"), SWT.NONE); //$NON-NLS-1$
		// Cancel resets the form and closes it without touching the tool or the poll.
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearFields();
				editor.closeCreatePollControl();
			}
		});
		btCancel.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		// Sizing the content to its preferred size lets the scrolled composite show scroll bars
		// when the form is larger than the view.
		setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Does nothing if validation fails, and the error dialog has already been shown. In edit mode,
	 * answering No leaves the form as it is. Only a completed create or edit resets the form and
	 * closes it.
	 */
	protected void createdWidgetSelected() {
		if (verifyFields()) {
			if (isEditMode) {
				MessageBox msgBox = new MessageBox(getShell(), SWT.YES
						| SWT.NO);
				msgBox.setText(Messages
						.getString("NewPollViewControl.EditPollMsgDlgHead")); //$NON-NLS-1$
				msgBox
						.setMessage(Messages
								.getString("NewPollViewControl.EditPollWarningMsg")); //$NON-NLS-1$
				if (msgBox.open() != SWT.YES) {
					return;
				}
				editPoll();
			} else {
				createPoll();
			}
			clearFields();
			editor.closeCreatePollControl();
		}
	}

	/**
	 * Trims the entered text and rejects it if it is empty or already present. For example, " Yes
	 * " is stored as "Yes", and a second "Yes" is refused. The check is case-sensitive, so "yes"
	 * would still be accepted. Cancelling the dialog changes nothing.
	 */
	private void addChoice() {
		InputDialog dlg = new InputDialog(
				getShell(),
				Messages.getString("NewPollViewControl.AddChoiceMessage"), Messages.getString("NewPollViewControl.EnterChoice"), "", null); //$NON-NLS-1$ //$NON-NLS-2$
		if (dlg.open() == Dialog.OK) {
			String value = dlg.getValue().trim();
			if (value.equals("") || choiceList.contains(value)) {
				MessageBox dialog = new MessageBox(getShell());
				dialog.setText(Messages.getString("NewPollViewControl.Poll"));
				dialog.setMessage(Messages
						.getString("NewPollViewControl.EmptyChoiceFieldErrorMessage"));
				dialog.open();
				return;
			} else {
				choiceList.add(value);
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(value);
			}
		}
	}

	/**
	 * Asks for confirmation even when no row is selected. The selected texts are removed from
	 * choiceList before their rows leave the table, because the items cannot be read once they are
	 * removed.
	 */
	protected void deleteChoice() {
		if (MessageDialog
				.openConfirm(
						getShell(),
						Messages.getString("NewPollViewControl.ConfirmDelete"), Messages.getString("NewPollViewControl.DeleteSelected"))) { //$NON-NLS-1$ //$NON-NLS-2$
			for (TableItem item : table.getSelection()) {
				choiceList.remove(item.getText());
			}
			table.remove(table.getSelectionIndices());
		}
	}

	/**
	 * Restores the defaults: one choice only, results shown during the poll, hidden voter
	 * identity, manual close and results sent to the group. Both radios of each pair are set,
	 * because setSelection on one radio does not clear its sibling.
	 */
	protected void clearFields() {
		txtPollQuestion.setText("");
		choiceList.clear();
		table.removeAll();
		btVoteOneChoice.setSelection(true);
		btDisplayResultsDuringPoll.setSelection(true);
		btHideVoterIdentity.setSelection(true);
		btManually.setSelection(true);
		btSendResultsToGroup.setSelection(true);
		btVoteMultipleChoice.setSelection(false);
		btDisplayResultsAfterPollClose.setSelection(false);
		btDisplayVoterIdentity.setSelection(false);
		btAutomaticallyOn.setSelection(false);
		btSendResultToPollCreator.setSelection(false);
	}

	/**
	 * Sends the form state to the poll set by setPoll. When Manually is selected, the closing date
	 * is null, and the manual flag is passed as well.
	 */
	protected void editPoll() {
		String pollQuestion = txtPollQuestion.getText().trim();
		Date pollClosingDate = btManually.getSelection() ? null : btAutomatically
				.getDate();
		if (poll != null) {
			poll.edit(pollQuestion, choiceList.toArray(new String[0]),
					btVoteMultipleChoice.getSelection(), btDisplayResultsDuringPoll
							.getSelection(), btSendResultsToGroup.getSelection(),
					btDisplayVoterIdentity.getSelection(), btManually.getSelection(),
					pollClosingDate);
		}
	}

	/**
	 * Passes the same arguments, in the same order, as editPoll, but to the tool's createPoll,
	 * which makes a new poll.
	 */
	protected void createPoll() {
		String pollQuestion = txtPollQuestion.getText().trim();
		Date pollClosingDate = btManually.getSelection() ? null : btAutomatically
				.getDate();
		editor.getTool().createPoll(pollQuestion,
				choiceList.toArray(new String[0]),
				btVoteMultipleChoice.getSelection(),
				btDisplayResultsDuringPoll.getSelection(),
				btSendResultsToGroup.getSelection(),
				btDisplayVoterIdentity.getSelection(), btManually.getSelection(),
				pollClosingDate);
	}

	/**
	 * Checks the choice count before the question, so with one choice and an empty question only
	 * the choices error is shown. Returns true only when both checks pass.
	 */
	private boolean verifyFields() {
		// verify choice list size
		if (choiceList.size() < 2) {
			MessageDialog.openError(getShell(), Messages
					.getString("NewPollViewControl.Poll"), Messages
					.getString("NewPollViewControl.EnterAtleastTwoChoices"));
			return false;
		}

		// verify poll question
		if (txtPollQuestion.getText().trim().equals("")) {
			MessageDialog.openError(getShell(), Messages
					.getString("NewPollViewControl.Poll"), Messages
					.getString("NewPollViewControl.ErrorEnterPollQuestion"));
			return false;
		}

		return true;
	}

	/**
	 * Empties the question and the table and applies the same default radio selections as
	 * clearFields.
	 */
	public void initControls() {
		txtPollQuestion.setText("");
		table.removeAll();
		btVoteOneChoice.setSelection(true);
		btDisplayResultsDuringPoll.setSelection(true);
		btHideVoterIdentity.setSelection(true);
		btManually.setSelection(true);
		btSendResultsToGroup.setSelection(true);
		btVoteMultipleChoice.setSelection(false);
		btDisplayResultsAfterPollClose.setSelection(false);
		btDisplayVoterIdentity.setSelection(false);
		btAutomaticallyOn.setSelection(false);
		btSendResultToPollCreator.setSelection(false);
	}

	/**
	 * Clears the form first, so the previous poll's choices do not carry over. A null poll leaves
	 * the form cleared and keeps the button label as it was.
	 */
	public void setPoll(IPoll poll) {
		this.poll = poll;
		clearFields();
		if (poll != null) {
			txtPollQuestion.setText(poll.getQuestion());

			table.removeAll();
			for (String each : poll.getChoices()) {
				choiceList.add(each);
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(each);

			}
			if (isEditMode) {
				btCreate.setText(Messages.getString("NewPollViewControl.Edit"));
			} else {
				btCreate.setText(Messages
						.getString("NewPollViewControl.Create"));
			}

			// Each pair is set explicitly on both radios, since programmatic selection does not
			// deselect the other radio in a group.
			if (poll.isMultipleChoice()) {
				btVoteMultipleChoice.setSelection(true);
				btVoteOneChoice.setSelection(false);
			} else {
				btVoteOneChoice.setSelection(true);
				btVoteMultipleChoice.setSelection(false);
			}

			if (poll.isShowResultsImmediately()) {
				btDisplayResultsDuringPoll.setSelection(true);
				btDisplayResultsAfterPollClose.setSelection(false);
			} else {
				btDisplayResultsDuringPoll.setSelection(false);
				btDisplayResultsAfterPollClose.setSelection(true);
			}

			if (poll.doShowVoterIdentity()) {
				btDisplayVoterIdentity.setSelection(true);
				btHideVoterIdentity.setSelection(false);
			} else {
				btDisplayVoterIdentity.setSelection(false);
				btHideVoterIdentity.setSelection(true);
			}

			// The picker is loaded only for polls that close automatically; for manual polls it
			// keeps its previous date.
			if (poll.haveToCloseManually()) {
				btManually.setSelection(true);
				btAutomaticallyOn.setSelection(false);
			} else {
				btManually.setSelection(false);
				btAutomaticallyOn.setSelection(true);
				btAutomatically.setDate(poll.getClosingDate());
			}

			if (poll.doSendResultsToAll()) {
				btSendResultsToGroup.setSelection(true);
				btSendResultToPollCreator.setSelection(false);
			} else {
				btSendResultsToGroup.setSelection(false);
				btSendResultToPollCreator.setSelection(true);
			}

		}
	}

}
