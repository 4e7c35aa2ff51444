/*
 * Displays one poll in a scrollable panel: its question and its choices, a results area with vote
 * counts, rounded percentages and bar graphs, a link to the respondents dialog and a vote button.
 * Choices are radio or check buttons when the poll's status is true and plain labels otherwise.
 * initComponents builds the fixed containers once; setPoll then disposes their old children and
 * rebuilds them for the given poll. setPoll is rerun on the UI thread whenever the tool reports a
 * change to the shown poll. Votes travel as 1-based choice ids, comma-terminated in
 * multiple-choice mode as in "1,3,", and the viewer listens to the shown poll's tool until it is
 * disposed.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.polls.IPollsToolListener;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class VoteViewer extends ScrolledComposite implements
		IPollsToolListener {

	private IPoll poll;
	private FormToolkit toolKit;

	/**
	 * Three-column grid that holds every section; it is the ScrolledComposite's content, so it is
	 * resized after each rebuild.
	 */
	private Composite voteComposite;
	private Composite leftComposite;
	private Composite rightComposite;
	private Composite buttonComposite;
	private Label lbPollQuestion;
	// left composite controls
	private Button[] choices;
	/**
	 * Filled instead of the choice buttons when the poll's status is false.
	 */
	private Label[] choiceLabels;
	// right composite controls
	private Label[] lbVotes;
	private Label[] lbPercent;
	private PollGraphComposite[] graphs;
	// button composite controls
	private Button btVote;
	/**
	 * Set by setPoll from whether the space's identity member's contact has a vote in the poll;
	 * when true, the vote button calls updateVote instead of createVote.
	 */
	private boolean didIdentityMemberVoted = false;
	/**
	 * Kept so fillRightComposite can set exclude, which makes the grid give the results area no
	 * space instead of leaving a blank cell.
	 */
	private GridData rightCompositeData;
	private Control lbChoices;

	private Composite questionComposite;
	private Label lbQuestion;
	private ITool tool;
	private Hyperlink respondents;

	public VoteViewer(Composite parent, int style, ITool tool) {
		super(parent, style);
		this.tool = tool;
		initComponents();
		// Disposed by itself or with its parent, the viewer stops listening to the poll's tool.
		addDisposeListener(e -> {
			if (poll != null) {
				poll.getTool().removePollToolListener(this);
			}
		});

	}

	private void initComponents() {
		toolKit = new FormToolkit(getDisplay());

		voteComposite = toolKit.createComposite(this);
		GridLayout layViewer = new GridLayout(3, false);
		voteComposite.setLayout(layViewer);
		voteComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		questionComposite = toolKit.createComposite(voteComposite);
		GridLayout layout = new GridLayout(1, true);
		questionComposite.setLayout(layout);
		// Spanning all three columns puts the question on its own row above the choices and
		// results.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 0);
		questionComposite.setLayoutData(data);

		lbQuestion = toolKit.createLabel(questionComposite,
				Messages.getString("VoteViewer.Question"), SWT.WRAP); //$NON-NLS-1$
		Font font = new Font(questionComposite.getDisplay(), "", 10, SWT.BOLD); //$NON-NLS-1$
		lbQuestion.setFont(font);
		lbQuestion.setLayoutData(new GridData());

		lbPollQuestion = toolKit.createLabel(questionComposite, "", SWT.NONE); //$NON-NLS-1$
		lbPollQuestion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		leftComposite = toolKit.createComposite(voteComposite, SWT.NONE);
		GridLayout leftLayout = new GridLayout(1, true);
		leftComposite.setLayout(leftLayout);
		leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		rightComposite = toolKit.createComposite(voteComposite);
		GridLayout rightLayout = new GridLayout(3, false);
		rightComposite.setLayout(rightLayout);
		rightCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightCompositeData.horizontalSpan = 1;
		rightComposite.setLayoutData(rightCompositeData);

		respondents = toolKit.createHyperlink(voteComposite,
				Messages.getString("VoteViewer.Respondents"), SWT.NONE); //$NON-NLS-1$
		respondents.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				showRespondentsDialog();
			}
		});
		respondents.setLayoutData(new GridData(SWT.END, SWT.NONE, true,
				false, 1, 1));

		buttonComposite = toolKit.createComposite(voteComposite);
		buttonComposite.setLayout(new GridLayout());
		GridData buttonData = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonComposite.setLayoutData(buttonData);

		btVote = toolKit.createButton(buttonComposite,
				Messages.getString("VoteViewer.Vote"), SWT.NONE); //$NON-NLS-1$
		// Enablement is decided once, here, from the tool's permission check for its identity
		// member; setPoll does not check it again.
		btVote.setEnabled(tool.getPermission("PERMISSION_ADD_VOTE").check(
				tool.getIdentityMember()));

		GridData btData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		btVote.setLayoutData(btData);
		btVote.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (didIdentityMemberVoted) {
					updateVote();
				} else {
					createVote();
				}
			}
		});

		// Only horizontal expansion is on, so the content's size must be set explicitly, here and
		// after every rebuild, for vertical scrolling to match the content.
		setExpandHorizontal(true);
		setContent(voteComposite);
		voteComposite.setSize(voteComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		// The choice, results, button and question sections start hidden until setPoll supplies a
		// poll.
		leftComposite.setVisible(false);
		rightComposite.setVisible(false);
		buttonComposite.setVisible(false);
		questionComposite.setVisible(false);
	}

	/**
	 * Sends the selection as a new vote; for example, checked boxes 1 and 3 give "1,3,", and a
	 * selected second radio gives "2".
	 */
	protected void createVote() {
		String choice = null;
		if (poll.isMultipleChoice()) {
			choice = getSelectedMultipleChoices();
		} else {
			choice = getSelectedChoice();
		}
		// With nothing selected, single-choice mode yields null and multiple-choice mode yields
		// ""; either shows an error box and sends nothing.
		if (choice == null || choice.length() == 0) {
			MessageBox msg = new MessageBox(getShell(), 2144);
			msg.setText(Messages.getString("VoteViewer.Error")); //$NON-NLS-1$
			msg.setMessage(Messages.getString("VoteViewer.ErrorChoice")); //$NON-NLS-1$
			msg.open();
			return;
		}
		poll.addVote(choice);
	}

	/**
	 * Works like createVote but replaces the member's existing vote through poll.updateVote.
	 */
	private void updateVote() {
		String choice = null;
		if (poll.isMultipleChoice()) {
			choice = getSelectedMultipleChoices();
		} else {
			choice = getSelectedChoice();
		}
		if (choice == null || choice.length() == 0) {
			MessageBox msg = new MessageBox(getShell(), 2144);
			msg.setText(Messages.getString("VoteViewer.Error")); //$NON-NLS-1$
			msg.setMessage(Messages.getString("VoteViewer.ErrorChoice")); //$NON-NLS-1$
			msg.open();
			return;
		}
		poll.updateVote(choice);
	}

	/**
	 * Appends each checked position followed by a comma, so a non-empty result always ends in a
	 * comma, the form that getRespondents and setPoll parse.
	 */
	protected String getSelectedMultipleChoices() {
		String result = ""; //$NON-NLS-1$
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].getSelection()) {
				result = result + String.valueOf(i + 1);
				result = result + ","; //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Returns the 1-based position of the first selected button, or null when none is selected.
	 */
	protected String getSelectedChoice() {
		String result = null;
		for (int i = 0; i < choices.length; i++) {
			if (choices[i].getSelection()) {
				result = String.valueOf(i + 1);
				break;
			}
		}
		return result;
	}

	public void clearFields() {
		clearChoiceData();
		clearResponseData();
	}

	/**
	 * Rebuilds the whole view; clearing first disposes the previous poll's widgets so the fill
	 * methods can create fresh ones in the same containers.
	 */
	public void setPoll(IPoll poll) {
		this.poll = poll;
		clearFields();
		leftComposite.setVisible(false);
		buttonComposite.setVisible(false);
		questionComposite.setVisible(true);
		respondents.setVisible(false);
		if (poll != null) {
			leftComposite.setVisible(true);
			buttonComposite.setVisible(true);
			questionComposite.setVisible(true);
			lbQuestion.setText(Messages.getString("VoteViewer.Question")); //$NON-NLS-1$
			respondents.setVisible(poll.doShowVoterIdentity());
			// Removing before adding lets setPoll run again for the same tool, as pollModified
			// does, without adding this viewer a second time.
			poll.getTool().removePollToolListener(this);
			poll.getTool().addPollToolListener(this);
			boolean doShowResults = false;
			// Results are hidden only when the status is true and the poll does not show results
			// immediately; with status false they are always shown.
			if (poll.getStatus() && !poll.isShowResultsImmediately()) {
				doShowResults = false;
			} else {
				doShowResults = true;
			}
			lbPollQuestion.setText(poll.getQuestion());
			fillChoiceData();
			if (!doShowResults) {
				rightComposite.setVisible(false);
			} else {
				rightComposite.setVisible(true);
				fillRightComposite();
			}
			if (poll.getStatus()) {
				IContact contact = poll.getTool().getSpace()
						.getIdentityMember().getContact();
				// The vote map is keyed by contact, so this chooses both the Vote or Edit Vote
				// label and the action behind the button.
				didIdentityMemberVoted = poll.getAllVotes().containsKey(contact);
				if (didIdentityMemberVoted) {
					btVote.setText(Messages.getString("VoteViewer.EditVote")); //$NON-NLS-1$
					String selectedChoices = poll.getAllVotes().get(contact);
					StringTokenizer token = new StringTokenizer(
							selectedChoices, ","); //$NON-NLS-1$
					// Tokens are 1-based ids: a stored "1,3," selects the first and third buttons,
					// and a stored "2" selects the second; this uses the buttons fillChoiceData
					// has just built for a status-true poll.
					while (token.hasMoreTokens()) {
						try {
							int index = Integer.parseInt(token.nextToken());
							choices[index - 1].setSelection(true);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				} else {
					btVote.setText(Messages.getString("VoteViewer.Vote")); //$NON-NLS-1$
				}
				buttonComposite.setVisible(true);
			} else {
				buttonComposite.setVisible(false);
			}
		} else if (poll == null) {
			questionComposite.setVisible(true);

			lbPollQuestion.setText(""); //$NON-NLS-1$
			lbQuestion.setText(""); //$NON-NLS-1$
			questionComposite.layout();
		}
		// Children were disposed and recreated, so the grid is laid out again and the scrolled
		// content is resized to its new preferred size.
		voteComposite.layout();
		voteComposite.setSize(voteComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
	}

	/**
	 * Adds a Choices heading and then one control per choice in order, so control i stands for id
	 * i + 1. Radio buttons that share leftComposite act as one group, so only one can be selected,
	 * while check boxes allow several.
	 */
	protected void fillChoiceData() {

		lbChoices = toolKit.createLabel(leftComposite,
				Messages.getString("VoteViewer.Choices")); //$NON-NLS-1$
		lbChoices.setLayoutData(new GridData());
		int style = poll.isMultipleChoice() ? SWT.CHECK : SWT.RADIO;
		String[] pollChoice = poll.getChoices();
		if (poll.getStatus()) {
			choices = new Button[pollChoice.length];
			GridData choiceData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			choiceData.heightHint = 20;
			for (int i = 0; i < pollChoice.length; i++) {
				choices[i] = toolKit.createButton(leftComposite, pollChoice[i],
						style);
				choices[i].setLayoutData(choiceData);
			}
		} else {
			choiceLabels = new Label[pollChoice.length];
			GridData choiceData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			choiceData.heightHint = 20;
			for (int i = 0; i < pollChoice.length; i++) {
				choiceLabels[i] = toolKit.createLabel(leftComposite,
						pollChoice[i]);
				choiceLabels[i].setLayoutData(choiceData);
			}
		}
		leftComposite.layout();
	}

	/**
	 * Builds a header row and then, for each choice, a vote count, a percentage and a bar in the
	 * three-column results grid.
	 */
	protected void fillResponseData() {
		GridData lbData = new GridData(SWT.FILL, SWT.NONE, true, false);
		lbData.widthHint = 75;
		lbData.grabExcessHorizontalSpace = true;
		Label votes = toolKit.createLabel(rightComposite,
				Messages.getString("VoteViewer.Votes")); //$NON-NLS-1$
		votes.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label percent = toolKit.createLabel(rightComposite, "%"); //$NON-NLS-1$
		Label reply = toolKit.createLabel(rightComposite,
				Messages.getString("VoteViewer.Reply")); //$NON-NLS-1$
		GridData replyData = new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1);
		replyData.minimumWidth = 110;
		reply.setLayoutData(replyData);
		votes.setLayoutData(lbData);
		percent.setLayoutData(lbData);
		reply.setLayoutData(lbData);
		String[] pollChoice = poll.getChoices();
		lbPercent = new Label[pollChoice.length];
		lbVotes = new Label[pollChoice.length];
		graphs = new PollGraphComposite[pollChoice.length];
		GridData responseData = new GridData(SWT.FILL, SWT.NONE, true, false);
		responseData.heightHint = 20;
		for (int i = 0; i < pollChoice.length; i++) {
			String respondentsList = ""; //$NON-NLS-1$
			respondentsList = getRespondents(String.valueOf(i + 1));
			StringTokenizer tokens = new StringTokenizer(respondentsList, ","); //$NON-NLS-1$
			// The count is the number of aliases: "ann,bob," gives 2.
			int count = tokens.countTokens();
			lbVotes[i] = toolKit.createLabel(rightComposite,
					String.valueOf(count));
			lbVotes[i].setLayoutData(responseData);

			float votePercent = 0;
			// The percentage is taken against getTotalVotesPolled and rounded to a whole number
			// but kept as a float, so 2 of 3 gives 66.67, then 67.0, shown as "67.0". With no
			// votes polled it stays 0.0.
			if (poll.getTotalVotesPolled() != 0) {
				votePercent = ((float) count / (float) poll
						.getTotalVotesPolled()) * 100;
				votePercent = Math.round(votePercent);
			}

			lbPercent[i] = toolKit.createLabel(rightComposite,
					String.valueOf(votePercent));
			lbPercent[i].setLayoutData(responseData);

			// The bar gets the same rounded percentage as an int.
			graphs[i] = new PollGraphComposite(rightComposite, SWT.NONE,
					(int) votePercent);
			GridData data = new GridData(SWT.LEFT, SWT.BOTTOM, false, false,
					1, 1);
			data.widthHint = 150;
			data.heightHint = 20;
			graphs[i].setLayoutData(data);
			toolKit.adapt(graphs[i]);
			toolKit.adapt(rightComposite);
		}
		voteComposite.layout();
		voteComposite.setSize(voteComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
	}

	protected void showRespondentsDialog() {
		RespondentsDialog dialog = new RespondentsDialog(getShell(), poll);
		dialog.open();
	}

	/**
	 * Uses the same matching as RespondentsDialog.getRespondents; fillResponseData only counts the
	 * comma-separated aliases it returns.
	 */
	public String getRespondents(String choiceId) {
		String respondents = ""; //$NON-NLS-1$
		IContact eachContact;
		Hashtable<IContact, String> votes = new Hashtable<IContact, String>();
		votes = poll.getAllVotes();
		if (poll.isMultipleChoice()) {
			for (IContact contact : votes.keySet().toArray(new IContact[0])) {
				eachContact = contact;
				// Whole ids are matched, so "1" does not match "10".
				if (("," + votes.get(eachContact)).contains("," + choiceId + ",")) {
					respondents = respondents + eachContact.getAlaise() + ","; //$NON-NLS-1$
				}
			}
			return respondents;
		}

		for (IContact contact : votes.keySet().toArray(new IContact[0])) {
			eachContact = contact;
			if ((votes.get(eachContact)).equals(choiceId)) {
				respondents = respondents + eachContact.getAlaise() + ","; //$NON-NLS-1$
			}
		}
		return respondents;
	}

	/**
	 * Disposes every child of leftComposite, the Choices heading included, so fillChoiceData can
	 * add a fresh set.
	 */
	public void clearChoiceData() {
		if (!leftComposite.isDisposed()) {
			Control[] leftCompositeControls = leftComposite.getChildren();
			for (Control eachControl : leftCompositeControls) {
				eachControl.dispose();
			}
		}
		voteComposite.layout();
		voteComposite.setSize(voteComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
	}

	/**
	 * Disposes the header and every row of the results grid before fillResponseData refills it.
	 */
	public void clearResponseData() {
		Control[] rightCompositeControls = rightComposite.getChildren();
		for (Control eachControl : rightCompositeControls) {
			eachControl.dispose();
		}
		voteComposite.layout();
		voteComposite.setSize(voteComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
	}

	/**
	 * exclude is reset first so that a poll whose results are shown gets the space back. It then
	 * applies the same hide rule as setPoll: when hidden, the grid gives the results area no
	 * space; otherwise the area is refilled.
	 */
	public void fillRightComposite() {
		rightCompositeData.exclude = false;
		if ((poll.getStatus() && !poll.isShowResultsImmediately())) {
			rightCompositeData.exclude = true;
			return;
		}
		fillResponseData();
	}

	@Override
	public void pollAdded(IPoll poll, IContact addedBy) {
	}

	@Override
	public void pollDeleted(IPoll poll, IContact deletedBy) {
	}

	@Override
	public void pollModified(final IPoll poll, String property, IContact byContact) {
		// Tool events may arrive off the UI thread, so the rebuild is posted to the display
		// thread; a change to another poll of the tool leaves this view as it is.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (poll == VoteViewer.this.poll) {
					setPoll(poll);
				}
			}
		});
	}

	@Override
	public void toolModified(IPollsTool tool, String property) {
	}

	/**
	 * Unlike pollModified, this does not compare with the shown poll, so the viewer switches to
	 * whichever poll is passed; the rebuild also runs on the UI thread.
	 */
	public void updateVote(final IPoll poll, int type) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				setPoll(poll);
			}
		});
	}
}
