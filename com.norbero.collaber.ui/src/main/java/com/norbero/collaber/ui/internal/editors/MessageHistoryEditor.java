/*
 * Shows one identity's message history, taken from a MessageHistoryInput, in a table listing the
 * inbox, the outbox or both. The table is narrowed by a search filter and sorted by the date,
 * sender or recipient column. Selecting a row previews its HTML below it. Double-clicking opens
 * the invitation reply dialog or the message dialog. The editor listens to the manager until it is
 * disposed, and its refresh posts a table reload to the UI thread. Actions are kept by id and can
 * be run from the table by registered key codes.
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryListener;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.MessageHistoryInput;
import com.norbero.collaber.ui.internal.RespondToInvitationDialog;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.internal.actions.ClearHistoryAction;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.ui.widgets.QuickSearch;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * The message history of an identity as an editor: inbox, outbox or both in a filtered, sortable
 * table with a preview of the selected message, and the message actions in the context menu.
 */
public class MessageHistoryEditor extends EditorPart implements ICollaberEditor, IMessageHistoryListener {

	public static final String ID = "com.norbero.collaber.ui.messageHistoryEditor"; //$NON-NLS-1$

	private IMessageHistoryManager manager;
	private TableViewer viewer;
	private HTMLViewer preview;
	private final MessageFilter filter = new MessageFilter();
	private final MessageHistoryComparator comparator = new MessageHistoryComparator();
	private LocalResourceManager resources;
	/** 0 inbox, 1 outbox, 2 both, as in the view combo. */
	private int shown;
	/**
	 * Actions by id, filled by setAction and read by getAction and the table's key handler.
	 */
	private final Map<String, IAction> actions = new HashMap<String, IAction>();
	/**
	 * For each action id, an int triple {character, key code, exact state mask} that runs the
	 * action from the table.
	 */
	private final Map<String, int[]> activationCodes = new HashMap<String, int[]>();
	/**
	 * The context-menu actions, kept so dispose can release them. They are parallel, by index, to
	 * the group names in createActions.
	 */
	private SelectionProviderAction[] menuActions;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input is refused before the site or input is set, so manager is only ever set
		// from a MessageHistoryInput.
		if (!(input instanceof MessageHistoryInput)) {
			throw new PartInitException("Not a message history: " + input); //$NON-NLS-1$
		}
		setSite(site);
		setInput(input);
		manager = ((MessageHistoryInput) input).getManager();
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
	}

	@Override
	public void createPartControl(Composite parent) {
		// Images made through this manager are freed when the parent composite is disposed, so the
		// label provider never frees them itself.
		resources = new LocalResourceManager(JFaceResources.getResources(), parent);
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(3, false));

		new Label(top, SWT.NONE).setText(Messages.getString("MessageHistoryEditor.ViewLbl")); //$NON-NLS-1$
		final Combo type = new Combo(top, SWT.READ_ONLY);
		type.setItems(new String[] { Messages.getString("MessageHistoryEditor.InboxTxt"), //$NON-NLS-1$
				Messages.getString("MessageHistoryEditor.OutboxTxt"), Messages.getString("MessageHistoryEditor.AllTxt") }); //$NON-NLS-1$ //$NON-NLS-2$
		type.select(0);
		type.addListener(SWT.Selection, e -> {
			// The combo index is used directly as the shown code, so the items must stay in the
			// order inbox, outbox, both.
			shown = type.getSelectionIndex();
			viewer.refresh();
		});
		QuickSearch search = new QuickSearch(top, SWT.BORDER);
		search.setText(Messages.getString("MessageHistoryEditor.SearchForMessagesTxt")); //$NON-NLS-1$
		search.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		search.addModifyListener(e -> {
			filter.setFilter(((Text) e.getSource()).getText());
			viewer.refresh();
		});

		SashForm sash = new SashForm(top, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		Table table = new Table(sash, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The two blank-headed columns hold the state and attachment icons. The label provider's
		// column indexes follow this order.
		String[] names = { " ", " ", Messages.getString("MessageHistoryEditor.CreatedTxt"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Messages.getString("MessageHistoryEditor.FromTxt"), Messages.getString("MessageHistoryEditor.ToTxt") }; //$NON-NLS-1$ //$NON-NLS-2$
		int[] widths = { 30, 30, 150, 170, 170 };
		for (int i = 0; i < names.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(names[i]);
			column.setWidth(widths[i]);
			// Maps table columns to comparator columns. Columns 0 and 1 give -1 and get no sort
			// listener; created gives 0, from 1 and to 2.
			final int sortColumn = i - 2;
			if (sortColumn >= 0) {
				column.addListener(SWT.Selection, e -> {
					comparator.setColumn(sortColumn);
					// Every click reverses the direction, also when the click switches to another
					// column.
					comparator.reverseDirection();
					viewer.refresh();
				});
			}
		}
		viewer = new TableViewer(table);
		// The input object is ignored: the rows are always rebuilt from the manager and the view
		// choice.
		viewer.setContentProvider((IStructuredContentProvider) input -> getMessages());
		viewer.setLabelProvider(new MessageLabelProvider());
		viewer.addFilter(filter);
		viewer.setComparator(comparator);
		// Setting the input runs the first fetch, so the providers, filter and comparator are set
		// before it.
		viewer.setInput(manager);
		manager.addMessageHistoryListener(this);

		preview = new HTMLViewer(sash, SWT.NONE, SWT.NONE);
		sash.setWeights(new int[] { 5, 2 });

		viewer.addSelectionChangedListener(e -> {
			Object obj = ((IStructuredSelection) e.getSelection()).getFirstElement();
			// Only the first selected element is previewed. An empty or non-message selection
			// clears the preview.
			preview.setHTML(obj instanceof IMessage ? ((IMessage) obj).getMessageContent() : ""); //$NON-NLS-1$
		});
		viewer.addDoubleClickListener(e -> open((IStructuredSelection) e.getSelection()));
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Every matching entry runs, not only the first. Either the character or the key
				// code may match, but the state mask must match exactly, so a code registered with
				// mask 0 fires only when no modifier is held. A hit also cancels the key's default
				// handling.
				for (Map.Entry<String, int[]> entry : activationCodes.entrySet()) {
					int[] code = entry.getValue();
					IAction action = actions.get(entry.getKey());
					if ((e.character == code[0] || e.keyCode == code[1]) && e.stateMask == code[2] && action != null
							&& action.isEnabled()) {
						action.run();
						e.doit = false;
					}
				}
			}
		});
		// The table becomes the site's selection provider, which the registered context menu and
		// the selection actions read.
		getSite().setSelectionProvider(viewer);
		createActions();
	}

	private Object[] getMessages() {
		// Shown 0 skips the outbox, 1 skips the inbox and 2 takes both, with inbox messages first.
		// For example, 3 inbox and 2 outbox messages give an array of 5 with the outbox at indexes
		// 3 and 4; the comparator then reorders the rows.
		IMessage[] inbox = shown == 1 ? new IMessage[0] : manager.getInboxMessage();
		IMessage[] outbox = shown == 0 ? new IMessage[0] : manager.getOutboxMessage();
		IMessage[] all = new IMessage[inbox.length + outbox.length];
		System.arraycopy(inbox, 0, all, 0, inbox.length);
		System.arraycopy(outbox, 0, all, inbox.length, outbox.length);
		return all;
	}

	/**
	 * An unanswered space invitation opens the reply dialog, any other message the message dialog.
	 */
	private void open(IStructuredSelection selection) {
		if (!(selection.getFirstElement() instanceof IMessage)) {
			return;
		}
		IMessage message = (IMessage) selection.getFirstElement();
		IIdentity identity = manager.getIdenttity();
		// The message's invitation id is looked up on the identity. No invitation, or one already
		// used, falls through to the message dialog.
		ISpaceInvitationMessage invitation = identity.getInvitation(message.getInvitationId());
		if (invitation != null && !invitation.isInvitationUsed()) {
			new RespondToInvitationDialog(invitation, identity).open();
		} else {
			new SendMessageDialog(identity, message).open();
		}
	}

	private void createActions() {
		DeleteMessageAction delete = new DeleteMessageAction(viewer, manager);
		menuActions = new SelectionProviderAction[] {
				new SendMessageAction(viewer, manager, Messages.getString("MessageHistoryDialog.SendMessage")), //$NON-NLS-1$
				new OpenMessageAction(viewer, manager), new ReplyMessageAction(viewer, manager),
				new ReplyToAllMessageAction(viewer, manager), new ForwardMessageAction(viewer, manager), delete };
		// The menu group for each action, by index: send goes in new; open, reply, reply-all and
		// forward go in open; delete goes in organize.
		String[] groups = { "group.new", "group.open", "group.open", "group.open", "group.open", "group.organize" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		setAction(ITextEditorActionConstants.DELETE, delete);
		// The clear-history action is stored under its translated label, so a lookup must use that
		// same text in the current locale.
		setAction(Messages.getString("MessageHistoryEditorActionBarContributor.ClearHistoryTxt"), //$NON-NLS-1$
				new ClearHistoryAction(viewer, manager, Messages.getString("MessageHistoryDialog.ClearHistory"))); //$NON-NLS-1$

		MenuManager menu = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The listener rebuilds the whole menu each time it opens. The separators come first,
		// since appendToGroup needs its group to exist. Next comes the "additions" marker for
		// contributions made through registerContextMenu, and then the actions.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			for (String group : new String[] { "group.new", "group.open", "group.organize" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				m.add(new Separator(group));
			}
			m.add(new GroupMarker("additions")); //$NON-NLS-1$
			for (int i = 0; i < menuActions.length; i++) {
				m.appendToGroup(groups[i], menuActions[i]);
			}
		});
		viewer.getTable().setMenu(menu.createContextMenu(viewer.getTable()));
		// Registering with the viewer lets workbench contributions join this menu and see the
		// table's selection.
		getSite().registerContextMenu(menu, viewer);
	}

	@Override
	public void refresh() {
		// Posted to the display thread so refresh can be called from any thread. The control may
		// be disposed by the time the runnable runs, hence the check.
		viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
			}
		});
	}

	@Override
	public void dispose() {
		// manager stays null when init refused the input, and menuActions stays null when no
		// controls were made.
		if (manager != null) {
			manager.removeMessageHistoryListener(this);
		}
		if (menuActions != null) {
			for (SelectionProviderAction action : menuActions) {
				action.dispose();
			}
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setAction(String actionId, IAction action) {
		if (action == null) {
			actions.remove(actionId);
		} else {
			actions.put(actionId, action);
		}
	}

	public IAction getAction(String actionId) {
		return actions.get(actionId);
	}

	public void setActionActivationCode(String actionId, char character, int accelerator, int activationCode) {
		// The character is stored as an int. A new code replaces the previous one for that id.
		activationCodes.put(actionId, new int[] { character, accelerator, activationCode });
	}

	public void removeActionActivationCode(String actionId) {
		activationCodes.remove(actionId);
	}

	public ISelectionProvider getSelectionProvider() {
		return viewer;
	}

	private class MessageLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Column 0 shows the sent, read or unread icon, and column 1 the attachment icon when the
		 * message has attachments. Other columns, and elements that are not messages, get no
		 * image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (!(element instanceof IMessage)) {
				return null;
			}
			IMessage message = (IMessage) element;
			ImageDescriptor image = null;
			if (columnIndex == 0) {
				// state 5 marks a sent message
				image = message.getMessageState() == IMessage.SENT ? CollaberUiImages.MESSAGE_SENT
						: message.isRead() ? CollaberUiImages.MESSAGE_READ : CollaberUiImages.MESSAGE_UNREAD;
			} else if (columnIndex == 1 && message.getAttachments().length != 0) {
				image = CollaberUiImages.ATTACH;
			}
			return image == null ? null : resources.create(image);
		}

		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof IMessage)) {
				return null;
			}
			IMessage message = (IMessage) element;
			// Column 2 shows the date and then the time in default-locale formats, and column 3
			// the sender's alias. Column 4 joins the recipients' aliases with commas and skips
			// null entries, so A, null, B gives "A,B". Other columns give null.
			switch (columnIndex) {
			case 2:
				return MessageFormat.format("{0,date} {0,time}", message.getDate()); //$NON-NLS-1$
			case 3:
				return message.getFrom().getAlaise();
			case 4:
				StringBuilder to = new StringBuilder();
				for (IContact contact : message.getTo()) {
					if (contact != null) {
						to.append(to.length() > 0 ? "," : "").append(contact.getAlaise()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				return to.toString();
			default:
				return null;
			}
		}
	}
}
