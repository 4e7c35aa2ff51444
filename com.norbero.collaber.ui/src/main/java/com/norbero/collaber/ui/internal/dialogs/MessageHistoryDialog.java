/*
 * Shows a window that lists an identity's stored messages in a sortable, filterable table, with a
 * preview pane below it and buttons plus a context menu to compose, open, reply, forward and
 * delete. The constructor only records the history manager and raises the static visibility flag.
 * The widgets, providers and actions are made in createContents, which JFace calls when the window
 * is created, so fields such as tv and messageViewer stay null until then. The inner content
 * provider reads the inbox and/or outbox arrays according to the combo choice and listens for
 * history changes, posting table refreshes to the UI thread. Quick-search text reaches the filter
 * through modifyText, header clicks change the comparator, and a single-row selection sets
 * selectedMessage, fills the preview and enables the message buttons.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryListener;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.RespondToInvitationDialog;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.internal.actions.ClearHistoryAction;
import com.norbero.collaber.ui.internal.editors.DeleteMessageAction;
import com.norbero.collaber.ui.internal.editors.ForwardMessageAction;
import com.norbero.collaber.ui.internal.editors.MessageFilter;
import com.norbero.collaber.ui.internal.editors.MessageHistoryComparator;
import com.norbero.collaber.ui.internal.editors.Messages;
import com.norbero.collaber.ui.internal.editors.OpenMessageAction;
import com.norbero.collaber.ui.internal.editors.ReplyMessageAction;
import com.norbero.collaber.ui.internal.editors.ReplyToAllMessageAction;
import com.norbero.collaber.ui.internal.editors.SendMessageAction;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.ui.widgets.QuickSearch;

import java.text.MessageFormat;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MessageHistoryDialog extends ApplicationWindow implements ModifyListener, IMenuListener {

	/**
	 * Static, so shared by every instance: the constructor sets it, and close and finalize clear
	 * it, so closing any one window sets it to false.
	 */
	public static boolean isVisible = false;
	/**
	 * Fed from the quick-search text in modifyText; it is created before this window is registered
	 * as the search field's modify listener.
	 */
	private MessageFilter filter;
	/**
	 * Null until createContents runs; the content provider's refresh checks for this before
	 * touching it.
	 */
	private TableViewer tv;
	// Column Names
	private String colNames[] = { " ", " ", //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("MessageHistoryEditor.CreatedTxt"), //$NON-NLS-1$
			Messages.getString("MessageHistoryEditor.FromTxt"), //$NON-NLS-1$
			Messages.getString("MessageHistoryEditor.ToTxt") };//$NON-NLS-1$
	// Message Html Viewer
	private HTMLViewer messageViewer;
	// Content Provider For Table
	private MessageContentProvider messageContentProvider;
	// Label Provider For Table Viewer
	private MessageLabelProvider messageLabelProvider;
	// DropDown Combo for Messages
	private Combo messageTypeCombo;
	// Button For New Messages
	private Button newButton;
	// Button For Open Messages
	private Button openButton;
	// Reply Button
	private Button replyButton;
	// Reply to all button
	private Button replyToAllButton;
	// Button For Forward Message
	private Button forwardButton;
	// Message selected
	private IMessage selectedMessage;
	// Check box For include history option
	private Button includeCheckbox;
	// Message History Manager
	private IMessageHistoryManager messageHistoryManager;
	// Context Menu
	private Menu fContextMenu;
	// New Actions
	private SendMessageAction newAction;
	// Open Actions
	private OpenMessageAction openAction;
	// Reply Action
	private ReplyMessageAction replyAction;
	// Reply To All Action
	private ReplyToAllMessageAction replyToAllAction;
	// Forward Action
	private ForwardMessageAction forwardAction;
	// Delete Action
	private DeleteMessageAction deleteAction;
	// ClearHistory Action
	private ClearHistoryAction clearHistoryAction;
	// MessageHistory Comparator
	private MessageHistoryComparator comparator = new MessageHistoryComparator();
	// QuickSearch Block
	private QuickSearch filterText;

	/**
	 * Unlike the open, reply and forward buttons, this one stays enabled with no selection;
	 * deleteWidgetSelected ignores an empty selection.
	 */
	private Button btDelete;

	/**
	 * Content Provider For Messages
	 * 
	 */
	private class MessageContentProvider implements IStructuredContentProvider,
			IMessageHistoryListener {

		/**
		 * The manager given at construction; getElements and the listener calls use it rather than
		 * the viewer's input.
		 */
		private IMessageHistoryManager manager;
		/**
		 * Together these two flags encode three modes: inbox only (true, false), outbox only
		 * (false, true), and all (false, false). setType never sets both to true. The start state
		 * is inbox, matching the combo's default index 0.
		 */
		private boolean isInbox = true;
		private boolean isOutbox = false;

		public MessageContentProvider(IMessageHistoryManager manager) {
			this.manager = manager;
		}

		/**
		 * Ignores inputElement and reads the manager directly. In all mode, 3 inbox and 2 outbox
		 * messages give a 5-element array with inbox at 0..2 and outbox at 3..4; the comparator
		 * then decides the shown order.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (isInbox) {
				return manager.getInboxMessage();
			}
			if (isOutbox) {
				return manager.getOutboxMessage();
			}
			IMessage[] inbox = manager.getInboxMessage();
			IMessage[] outbox = manager.getOutboxMessage();
			IMessage[] all = new IMessage[inbox.length + outbox.length];
			System.arraycopy(inbox, 0, all, 0, inbox.length);
			System.arraycopy(outbox, 0, all, inbox.length, outbox.length);
			return all;
		}

		/**
		 * Removes the history listener that inputChanged added.
		 */
		@Override
		public void dispose() {
			manager.removeMessageHistoryListener(this);
		}

		/**
		 * Registers this provider with its own manager whenever the viewer's input changes, which
		 * happens on the setInput call in createContents.
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			manager.addMessageHistoryListener(this);
		}

		/**
		 * Sets the Type of Message as inbox, outbox or AllMessage.
		 * 
		 * @param type
		 */
		public void setType(String type) {
			// Matches against the localized labels, so it must receive the exact Messages text
			// used to fill the combo. Any other string, including the All label, selects all mode.
			// A null type throws NullPointerException.
			if (type.equals(Messages.getString("MessageHistoryEditor.InboxTxt"))) { //$NON-NLS-1$
				isInbox = true;
				isOutbox = false;
			} else if (type.equals(Messages
					.getString("MessageHistoryEditor.OutboxTxt"))) { //$NON-NLS-1$
				isOutbox = true;
				isInbox = false;
			} else
				isOutbox = isInbox = false;
		}

		/**
		 * History-change callback that may run off the UI thread. It posts the table refresh to
		 * the default display asynchronously instead of touching the widget directly.
		 */
		@Override
		public void refresh() {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (tv != null)
						tv.refresh();
				}
			});
		}

		private Display getDisplay() {
			return tv.getTable().getDisplay();
		}
	}

	/**
	 * Label Provider For Messages
	 * 
	 */
	private class MessageLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		/**
		 * Each image is created on first use by getColumnImage and is owned by this provider until
		 * dispose.
		 */
		private Image sentImage;
		private Image readImage;
		private Image unreadImage;
		private Image attachImage;

		/**
		 * Skips images that were never created or are already disposed, then nulls the fields so
		 * any later lookup would create them again.
		 */
		@Override
		public void dispose() {
			Image[] images = { sentImage, readImage, unreadImage, attachImage };
			for (Image image : images) {
				if (image != null && !image.isDisposed())
					image.dispose();
			}
			sentImage = readImage = unreadImage = attachImage = null;
			super.dispose();
		}

		/**
		 * In column 0 the SENT state takes precedence over the read flag; otherwise the icon is
		 * read or unread. Column 1 shows the attachment icon only when the attachment array is
		 * non-empty. Every other column or element type gets no image.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof IMessage) {
					IMessage message = (IMessage) element;
					// Set the required image to messages columns
					short messageState = message.getMessageState();
					// State 5 marks a sent message
					if (messageState == IMessage.SENT) {
						if (sentImage == null)
							sentImage = CollaberUiImages.MESSAGE_SENT.createImage();
						return sentImage;
					}
					if (message.isRead()) {
						if (readImage == null)
							readImage = CollaberUiImages.MESSAGE_READ.createImage();
						return readImage;
					}
					if (unreadImage == null)
						unreadImage = CollaberUiImages.MESSAGE_UNREAD.createImage();
					return unreadImage;
				}
			} else if (columnIndex == 1) {
				if (element instanceof IMessage) {
					IMessage message = (IMessage) element;
					if (message.getAttachments().length != 0) {
						if (attachImage == null)
							attachImage = CollaberUiImages.ATTACH.createImage();
						return attachImage;
					}
				}
			}
			return null;
		}

		/**
		 * Columns 0 and 1 hold only icons, so their cases fall through to the final null.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {

			switch (columnIndex) {
			case 0:
				// First column is for Message's read / unread or
				// sent icon
				break;
			case 1:
				// Second column is for attachment icon
				break;
			case 2:
				if (element instanceof IMessage) {
					// Third Column is to show date
					IMessage message = (IMessage) element;
					// Formats the same date argument twice, as its default-locale date part and
					// then its time part, separated by a space.
					return String.valueOf(MessageFormat.format(
							"{0,date} {0,time}", message.getDate())); //$NON-NLS-1$
				}
				break;
			case 3:
				if (element instanceof IMessage) {
					// Forth Column is to show from person name
					IMessage message = (IMessage) element;
					return message.getFrom().getAlaise();
				}
				break;
			case 4:
				if (element instanceof IMessage) {
					// Fifth Column is to show To person name
					IMessage message = (IMessage) element;
					// Null recipients are skipped and aliases are joined with a bare comma, so
					// recipients A and B give "A,B".
					IContact[] contacts = message.getTo();
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < contacts.length; i++) {
						if (contacts[i] != null) {
							sb.append(contacts[i].getAlaise());
							if (i != contacts.length - 1) {
								sb.append(","); //$NON-NLS-1$
							}
						}
					}
					return sb.toString();
				}
				break;
			default:
				return null;
			}
			return null;
		}

		/**
		 * Returning null leaves every row in the table's default font.
		 */
		@Override
		public Font getFont(Object element) {
			return null;
		}

	}

	/**
	 * Builds the widgets from top to bottom. The order matters: the content provider is created
	 * before setInput so that inputChanged can register it, and createActions runs last because
	 * every action takes the finished viewer.
	 */
	protected Control createContents(Composite parent) {
		// Set Title of Shell
		this.getShell().setText(
				Messages.getString("MessageHistoryDialog.MessageHistory")); //$NON-NLS-1$

		// The toolkit gives the composites, buttons, labels and table a flat form look.
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());

		GridLayout parentLayout = new org.eclipse.swt.layout.GridLayout();
		parentLayout.numColumns = 1;

		// parentComp is the Parent Composite which is of two halfs
		Composite parentComp = formToolkit.createComposite(parent, SWT.BORDER);
		parentComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		parentComp.setLayout(parentLayout);

		// firstComp is the top row of parentComp holding the buttons
		Composite firstComp = formToolkit.createComposite(parentComp, SWT.NONE);

		GridData firstCompData = new org.eclipse.swt.layout.GridData(
				GridData.FILL_HORIZONTAL);
		firstComp.setLayoutData(firstCompData);

		GridLayout firstCompLayout = new GridLayout();
		// Nine columns fit the six buttons, the view label, the combo and the checkbox on a single
		// row.
		firstCompLayout.numColumns = 9;
		firstCompLayout.marginWidth = 0;
		firstComp.setLayout(firstCompLayout);

		// Create New button
		newButton = formToolkit.createButton(firstComp, "", SWT.NONE); //$NON-NLS-1$
		newButton.setImage(CollaberUiImages.NEW.createImage());
		newButton.setText(Messages.getString("MessageHistoryEditor.NewTxt")); //$NON-NLS-1$
		GridData newBottonData = new GridData();
		newButton.setLayoutData(newBottonData);
		// Opens the composer with an empty recipient array.
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open send message dialog on click
				SendMessageDialog dialog = new SendMessageDialog(
						messageHistoryManager.getIdenttity(), new IContact[0]);
				dialog.open();
			}
		});
		// Create Open button
		openButton = formToolkit.createButton(firstComp, "", SWT.NONE); //$NON-NLS-1$
		openButton.setImage(CollaberUiImages.OPEN.createImage());
		openButton
				.setText(Messages.getString("MessageHistoryEditor.OpenTxt")); //$NON-NLS-1$
		GridData openButtonData = new GridData();
		openButton.setLayoutData(openButtonData);
		// Open, Reply, Reply to all and Forward start disabled. The selection listener enables
		// them only when exactly one row is selected, which is what sets selectedMessage before
		// they can be clicked.
		openButton.setEnabled(false);
		openButton.addSelectionListener(new SelectionAdapter() {
			// If the identity knows an unused invitation under the selected message's invitation
			// id, the respond dialog opens instead and the handler returns; otherwise the message
			// opens in the composer. The double-click listener repeats this logic.
			public void widgetSelected(SelectionEvent e) {
				// If it's Joining Message Invitation open invitation page
				IIdentity identity = messageHistoryManager.getIdenttity();
				ISpaceInvitationMessage temp = identity
						.getInvitation(selectedMessage.getInvitationId());
				if (temp != null && !temp.isInvitationUsed()) {
					new RespondToInvitationDialog(temp, identity).open();
					return;
				}
				SendMessageDialog dialog = new SendMessageDialog(identity,
						selectedMessage);
				dialog.open();
			}
		});
		// Create Button for reply
		replyButton = formToolkit.createButton(firstComp, "", SWT.NONE); //$NON-NLS-1$
		replyButton.setImage(CollaberUiImages.REPLY.createImage());
		replyButton.setText(Messages.getString("MessageHistoryEditor.ReplyTxt")); //$NON-NLS-1$
		GridData replyButtonData = new GridData();
		replyButton.setLayoutData(replyButtonData);
		replyButton.setEnabled(false);
		replyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open reply dialog on click
				if (includeCheckbox.getSelection()) {
				}
				// The reply, reply-to-all and forward handlers differ only in the short passed
				// here: 0 in this one, 1 and 2 in the next two.
				SendMessageDialog dialog = new SendMessageDialog(
						messageHistoryManager.getIdenttity(), selectedMessage,
						(short) 0);
				dialog.open();
			}
		});
		// Create button for reply to all
		replyToAllButton = formToolkit.createButton(firstComp, "", SWT.NONE); //$NON-NLS-1$
		replyToAllButton.setImage(CollaberUiImages.REPLY_ALL.createImage());
		replyToAllButton.setText(Messages
				.getString("MessageHistoryEditor.ReplyToAllTxt")); //$NON-NLS-1$
		GridData replyToAllButtonData = new GridData();
		replyToAllButton.setLayoutData(replyToAllButtonData);
		replyToAllButton.setEnabled(false);
		replyToAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open reply to all dialog on click
				if (includeCheckbox.getSelection()) {
				}
				SendMessageDialog dialog = new SendMessageDialog(
						messageHistoryManager.getIdenttity(), selectedMessage,
						(short) 1);
				dialog.open();
			}
		});
		// Create Button for forward
		forwardButton = formToolkit.createButton(firstComp, "", SWT.NONE); //$NON-NLS-1$
		forwardButton.setImage(CollaberUiImages.FORWARD.createImage());
		forwardButton.setText(Messages
				.getString("MessageHistoryEditor.ForwordTxt")); //$NON-NLS-1$
		GridData forwardButtonData = new GridData();
		forwardButton.setLayoutData(forwardButtonData);
		forwardButton.setEnabled(false);
		forwardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open forward dialog on click
				if (includeCheckbox.getSelection()) {
				}
				SendMessageDialog dialog = new SendMessageDialog(
						messageHistoryManager.getIdenttity(), selectedMessage,
						(short) 2);
				dialog.open();
			}
		});
		// Create Button for delete
		btDelete = formToolkit.createButton(firstComp, "", SWT.NONE); //$NON-NLS-1$
		btDelete.setImage(CollaberUiImages.DELETE.createImage());
		btDelete.setToolTipText("Delete one or more selected messages"); //$NON-NLS-1$
		btDelete.setLayoutData(new GridData());
		btDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// All delete work, including the confirmation, happens in deleteWidgetSelected.
				deleteWidgetSelected();
			}
		});
		// Create label for Messages Drop Down menu
		Label view = formToolkit.createLabel(firstComp,
				Messages.getString("MessageHistoryEditor.ViewLbl"), SWT.NONE); //$NON-NLS-1$
		GridData viewLabelData = new GridData();
		view.setLayoutData(viewLabelData);
		// Create Message DropDown menu
		messageTypeCombo = new Combo(firstComp, SWT.BORDER | SWT.READ_ONLY);
		formToolkit.adapt(messageTypeCombo);
		GridData messageTypeComboData = new GridData();
		messageTypeCombo.setLayoutData(messageTypeComboData);
		// The item order must match setType's checks. Index 0 is the inbox, which is the
		// provider's start mode, so no setType call is needed at start.
		String messageTypes[] = {
				Messages.getString("MessageHistoryEditor.InboxTxt"), Messages.getString("MessageHistoryEditor.OutboxTxt"), Messages.getString("MessageHistoryEditor.AllTxt") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < messageTypes.length; i++) {
			messageTypeCombo.add(messageTypes[i]);
		}
		// First inbox is select by default
		messageTypeCombo.select(0);
		// Maps the visible label back to a mode through setType, then refreshes the table at once
		// on the UI thread.
		messageTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set type accord to select message
				String type = messageTypeCombo.getItem(messageTypeCombo
						.getSelectionIndex());
				messageContentProvider.setType(type);
				tv.refresh();
			}
		});
		// Create including Check Box
		includeCheckbox = formToolkit
				.createButton(
						firstComp,
						Messages.getString("MessageHistoryEditor.IncludeHistoryInReplyTxt"), SWT.CHECK); //$NON-NLS-1$
		GridData includeCheckboxData = new GridData();
		includeCheckbox.setLayoutData(includeCheckboxData);
		includeCheckbox
				.setToolTipText(Messages
						.getString("MessageHistoryEditor.IncludeHistoryInAllReplyTxt")); //$NON-NLS-1$
		// Takes the checkbox's initial state from the "includeHistory" preference; an unset key
		// with no default reads as false.
		IPreferenceStore pref = getPreferenceStore();

		if (pref.getBoolean("includeHistory")) { //$NON-NLS-1$
			includeCheckbox.setSelection(true);
		} else {
			includeCheckbox.setSelection(false);
		}
		// Writes the new state back under the same key and saves the plugin preferences at once,
		// so the choice persists.
		includeCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Prepare include history preference as per select option
				boolean isHistoryIncluded = true;
				if (!includeCheckbox.getSelection()) {
					isHistoryIncluded = false;
				}
				IPreferenceStore pref = getPreferenceStore();
				pref.setValue("includeHistory", //$NON-NLS-1$
						isHistoryIncluded);
				CollaberUIPlugin.getDefault().savePluginPreferences();

			}
		});
		// secondComp is the sash below firstComp holding the table and the preview
		SashForm secondComp = new SashForm(parentComp, SWT.VERTICAL);

		// The sash holds the table area first and the preview second, and the weights set at the
		// end follow that order.
		GridData seconCompData = new org.eclipse.swt.layout.GridData(
				GridData.FILL_BOTH);
		secondComp.setLayoutData(seconCompData);

		GridLayout secondComplayout = new org.eclipse.swt.layout.GridLayout();
		secondComplayout.numColumns = 1;
		secondComplayout.marginWidth = 0;
		secondComp.setLayout(secondComplayout);

		// Create Form
		Composite form = formToolkit.createComposite(secondComp);
		formToolkit.paintBordersFor(form);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;

		form.setLayout(layout);

		// Create the filter
		filter = new MessageFilter();
		filterText = new QuickSearch(form, SWT.BORDER);
		filterText.setText(Messages
				.getString("MessageHistoryEditor.SearchForMessagesTxt")); //$NON-NLS-1$
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Registered after setText, so the placeholder text is never sent to modifyText, which
		// would call tv before it exists.
		filterText.addModifyListener(this);
		// Create TableViewer
		Table table = formToolkit.createTable(form, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// MULTI allows several rows at once for deletion, while the open, reply and forward
		// buttons need exactly one.
		tv = new TableViewer(table);

		TableColumn tcImage = new TableColumn(table, SWT.LEFT); // image
		tcImage.setText(colNames[0]);

		TableColumn tcAttachment = new TableColumn(table, SWT.NONE); // Attachments
		tcAttachment.setText(colNames[1]);

		TableColumn tcCreated = new TableColumn(table, SWT.NONE); // createdAt
		tcCreated.setText(colNames[2]);
		// Header clicks set comparator column 0 for the Created column and 1 for the From column,
		// which differ from the table indices 2 and 3, and each click flips the direction. The
		// icon and To columns do not sort.
		tcCreated.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(0);
				comparator.reverseDirection();
				tv.refresh();
			}
		});

		TableColumn tcFrom = new TableColumn(table, SWT.NONE); // From
		tcFrom.setText(colNames[3]);
		tcFrom.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(1);
				comparator.reverseDirection();
				tv.refresh();
			}
		});

		TableColumn tcTo = new TableColumn(table, SWT.NONE); // To
		tcTo.setText(colNames[4]);

		// Fixed pixel widths: 30 for each icon column, 150 for the date, 170 for each name column.
		tcImage.setWidth(30);
		tcAttachment.setWidth(30);
		tcCreated.setWidth(150);
		tcFrom.setWidth(170);
		tcTo.setWidth(170);

		tv.getTable().setLinesVisible(true);
		tv.getTable().setHeaderVisible(true);

		messageContentProvider = new MessageContentProvider(messageHistoryManager);
		tv.setContentProvider(messageContentProvider);
		messageLabelProvider = new MessageLabelProvider();
		tv.setLabelProvider(messageLabelProvider);
		tv.addFilter(filter);
		tv.setComparator(comparator);
		// Setting the input triggers inputChanged, so the content provider and label provider must
		// be set before this line.
		tv.setInput(messageHistoryManager);

		// Create Context Menu
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(table);
		tv.getTable().setMenu(fContextMenu);
		// Double Click listener on table view
		tv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// If Joining Message Invitation Open invitation dialog on double
				// click
				IIdentity identity = messageHistoryManager.getIdenttity();
				ISpaceInvitationMessage temp = identity
						.getInvitation(selectedMessage.getInvitationId());
				if (temp != null && !temp.isInvitationUsed()) {
					new RespondToInvitationDialog(temp, identity).open();
					return;
				}
				SendMessageDialog dialog = new SendMessageDialog(identity,
						selectedMessage);
				dialog.open();
			}
		});
		// With exactly one row, this stores the message (only if it is an IMessage), previews it
		// and enables the four buttons. With zero or several rows it only disables them;
		// selectedMessage and the preview keep their last values.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Action performs When selection is changed
				IStructuredSelection selection = ((IStructuredSelection) event
						.getSelection());
				if (selection.size() == 1) {
					Object obj = selection.getFirstElement();
					if (obj instanceof IMessage) {
						IMessage message = (IMessage) obj;
						selectedMessage = message;
					}

					messageViewer.setHTML(selectedMessage.getMessageContent());
					openButton.setEnabled(true);
					replyButton.setEnabled(true);
					replyToAllButton.setEnabled(true);
					forwardButton.setEnabled(true);
				} else {
					openButton.setEnabled(false);
					replyButton.setEnabled(false);
					replyToAllButton.setEnabled(false);
					forwardButton.setEnabled(false);

				}
			}
		});
		/*
		 * Add table to grid data
		 */
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Keeps the table at least 300 pixels high in the grid layout.
		gd.minimumHeight = 300;
		table.setLayoutData(gd);

		Composite viewerComposite = formToolkit.createComposite(secondComp);
		viewerComposite.setLayout(new GridLayout());
		viewerComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		Label lbMessage = formToolkit.createLabel(viewerComposite, Messages.getString("MessageHistoryDialog.Preview"), SWT.NONE); //$NON-NLS-1$

		// A bold 8-point font for the preview label.
		Font font = new Font(getShell().getDisplay(), "Helvetica", 8, SWT.BOLD); //$NON-NLS-1$
		lbMessage.setFont(font);

		// Create HTMLViewer
		messageViewer = new HTMLViewer(viewerComposite, SWT.NONE,SWT.NONE);
		GridData messageViewerData = new GridData(GridData.FILL_BOTH);
		messageViewer.setLayoutData(messageViewerData);

		// Gives the table area 5/7 of the sash height and the preview 2/7.
		secondComp.setWeights(new int[] { 5, 2 });

		// Runs last because every action is built on the viewer created above.
		createActions();
		return parentComp;
	}

	/**
	 * Asks for one confirmation for the whole selection. For each IMessage it deletes the
	 * attachments from the identity's document store first and then the message itself; other
	 * element types are skipped. An empty selection or a cancelled dialog changes nothing, and a
	 * single refresh follows all deletions.
	 */
	protected void deleteWidgetSelected() {
		IStructuredSelection selection = (IStructuredSelection) tv.getSelection();
		if (selection.size() > 0) {
			if (MessageDialog.openConfirm(getShell(), Messages.getString("MessageHistoryDialog.ConfirmDelete"), Messages.getString("MessageHistoryDialog.ConfirmDeleteMessage"))) { //$NON-NLS-1$ //$NON-NLS-2$
				Object[] objects = selection.toArray();
				for (int i = 0; i < objects.length; i++) {
					if (objects[i] instanceof IMessage) {
						IMessage message = (IMessage) objects[i];
						IAttachment[] attachments = message.getAttachments();
						for (IAttachment attachment : attachments) {
							messageHistoryManager.getIdenttity().getDocumentStore()
									.deleteAttachment(attachment);
						}
						messageHistoryManager.deleteMessage(message);
					}
				}
				refresh();
			}

		}
	}

	/**
	 * Posted asynchronously. It also clears the preview, since the preview may be showing a
	 * message that was just deleted.
	 */
	private void refresh() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				tv.refresh();
				messageViewer.setHTML(""); //$NON-NLS-1$
			}
		});
	}

	/**
	 * @return Plugin Preference store
	 */
	protected IPreferenceStore getPreferenceStore() {
		// The button and the checkbox listener both read the include-history flag through this
		// store.
		return CollaberUIPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Create Action that are perform when click on button or context menu item
	 */
	protected void createActions() {
		clearHistoryAction = new ClearHistoryAction(tv, messageHistoryManager,
				Messages.getString("MessageHistoryDialog.ClearHistory")); //$NON-NLS-1$

		newAction = new SendMessageAction(tv, messageHistoryManager,
				Messages.getString("MessageHistoryDialog.SendMessage"));//$NON-NLS-1$

		openAction = new OpenMessageAction(tv, messageHistoryManager);

		replyAction = new ReplyMessageAction(tv, messageHistoryManager);

		replyToAllAction = new ReplyToAllMessageAction(tv,
				messageHistoryManager);

		forwardAction = new ForwardMessageAction(tv, messageHistoryManager);

		deleteAction = new DeleteMessageAction(tv, messageHistoryManager);

		tv.addSelectionChangedListener(openAction);
		tv.addSelectionChangedListener(replyAction);
		tv.addSelectionChangedListener(replyToAllAction);
		tv.addSelectionChangedListener(forwardAction);
		tv.addSelectionChangedListener(deleteAction);
		tv.addSelectionChangedListener(newAction);

	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	/**
	 * Add actions to context menu
	 * 
	 * @param manager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Every group id used here must exist, which createStandardGroups ensures; appending to a
		// missing group makes JFace throw IllegalArgumentException.
		createStandardGroups(manager);
		manager.appendToGroup("group.new", newAction); //$NON-NLS-1$
		manager.appendToGroup("group.open", openAction); //$NON-NLS-1$
		manager.appendToGroup("group.open", replyAction); //$NON-NLS-1$
		manager.appendToGroup("group.open", replyToAllAction); //$NON-NLS-1$
		manager.appendToGroup("group.open", forwardAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", deleteAction); //$NON-NLS-1$
	}

	/**
	 * Adds the groups only to an empty menu, which is always the case after remove-all-when-shown.
	 * Groups that receive no action here stay empty.
	 */
	private void createStandardGroups(IMenuManager menu) {
		if (!menu.isEmpty())
			return;

		// new
		menu.add(new Separator("group.new")); //$NON-NLS-1$
		// open
		menu.add(new Separator("group.open")); //$NON-NLS-1$
		// go to
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
		// Inboxes,outboxes
		menu.add(new Separator("group.message")); //$NON-NLS-1$
		// Invite
		menu.add(new Separator("group.invite")); //$NON-NLS-1$
		// Save
		menu.add(new Separator("group.save")); //$NON-NLS-1$

		menu.add(new Separator("group.organize")); //$NON-NLS-1$

		menu.add(new Separator("group.communication")); //$NON-NLS-1$

		menu.add(new Separator("additions")); //$NON-NLS-1$
		// Properties
		menu.add(new Separator("group.properties")); //$NON-NLS-1$
	}

	/**
	 * Creates no widgets; they appear only when the window is opened and createContents runs.
	 */
	public MessageHistoryDialog(Shell parentShell,
			IMessageHistoryManager manager) {
		super(parentShell);
		isVisible = true;
		this.messageHistoryManager = manager;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		filter.setFilter(((Text) e.getSource()).getText());
		tv.refresh();
	}

	@Override
	public boolean close() {
		isVisible = false;
		return super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		isVisible = false;
		super.finalize();
	}
}
