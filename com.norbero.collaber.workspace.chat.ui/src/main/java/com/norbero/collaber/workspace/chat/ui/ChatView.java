/*
 * Shows the workspace's chat tool inside a stack of two panels: the chat panel when a chat tool
 * exists, and a hyperlink panel that creates one when it does not. createPartControl builds both
 * panels and the menu actions, then picks the panel through initChat. Tool add and remove events
 * from the workspace are posted to the UI thread and re-run that choice. The tool field is shared
 * by the chat panel, the clear actions and a timer that marks the chat read five seconds after
 * each activation of this view. dispose undoes the listener registrations and stops the timer.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolListener;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.chat.IChatTool;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.part.ViewPart;

public class ChatView extends ViewPart implements IToolListener {
	public static final String ID = "com.norbero.collaber.workspace.chat.ChatView";
	public static final String templateId = "ChatTool";
	private ChatComposite chatComposite;
	private IWorkSpace space;
	private Composite bottom;
	private StackLayout stackLayout;
	private Composite composite;
	private ChatViewActionGroup fActionSet;

	private IChatTool tool;
	private IIdentity user;
	private IPartListener partListener;
	private Timer readTimer;

	public ChatView() {
	}

	public void createPartControl(Composite parent) {

		setPartName("Chat");

		partListener = new IPartListener() {

			@Override
			public void partOpened(IWorkbenchPart part) {
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}

			@Override
			public void partActivated(IWorkbenchPart part) {
				// A read-marking task is scheduled only when this view itself is activated.
				if (part != ChatView.this) {
					return;
				}
				// The Timer is created on the first activation and reused after that. Its single
				// background thread runs every read-marking task, and dispose cancels it.
				if (readTimer == null) {
					readTimer = new Timer();
				}
				// Each activation schedules its own task, so activating the view twice within five
				// seconds marks the chat read twice. The task reads the tool field when it runs,
				// not when it is scheduled, so a field left null by initChat in the meantime is
				// skipped.
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						if (tool != null) {
							tool.setRead(true);
						}
					}
				};
				// mark the chat as read after a 5 seconds delay
				readTimer.schedule(timerTask, 5000);

			}
		};
		getSite().getPage().addPartListener(partListener);

		final FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		composite = formToolkit.createComposite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		composite.setLayout(stackLayout);

		// Shown when a chat tool exists
		chatComposite = new ChatComposite(composite, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		chatComposite.setLayoutData(data);

		// Shown when no chat tool exists, with a link to create one
		bottom = formToolkit.createComposite(composite, SWT.NONE);
		bottom.setLayout(new GridLayout());
		bottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		FormText formMessage = formToolkit.createFormText(bottom, true);
		formMessage.setText(Messages.getString("ChatView.ChatToolNotExist"), true, false); //$NON-NLS-1$
		formMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		formMessage.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				createChatToolWidgetSelected();
			}
		});

		// The creation panel is shown first. initChat below switches to the chat panel if a chat
		// tool already exists.
		stackLayout.topControl = bottom;

		// Actions are made before initChat so that its enableActions call has a group to act on.
		makeActions();

		// The page input is taken to be the workspace; the cast throws ClassCastException if it is
		// anything else.
		this.space = (IWorkSpace) getSite().getPage().getInput();

		initChat();
		space.addToolListener(this);
	}

	/**
	 * Creates the chat tool from the "ChatTool" template and stores it, but does not switch
	 * panels. That happens only in initChat, for example when toolAdded posts it.
	 */
	protected void createChatToolWidgetSelected() {
		IToolTemplate template = space.getToolTemplate(templateId);
		tool = (IChatTool) space.createTool(template, "Chat");
	}

	protected void initChat() {
		user = space.getIdentity();
		tool = getChatToolIfExists();
		if (tool != null) {
			chatComposite.init(tool);
			stackLayout.topControl = chatComposite;
			composite.layout();
			if (fActionSet != null) {
				fActionSet.enableActions(true);
			}
		}
	}

	private void removeChat() {
		chatComposite.clearAll();
		stackLayout.topControl = bottom;
		composite.layout();
		if (fActionSet != null) {
			fActionSet.enableActions(false);
		}
	}

	/**
	 * Returns the first tool that is a chat tool, in the order getTools gives, or null when there
	 * is none.
	 */
	public IChatTool getChatToolIfExists() {
		ITool[] tools = space.getTools();
		for (int x = 0; x < tools.length; x++) {
			if (tools[x] instanceof IChatTool) {
				return (IChatTool) tools[x];
			}
		}
		return null;
	}

	public void setFocus() {
		chatComposite.setFocus();
	}

	/**
	 * Returns the first parent of the given object that's an instance of the
	 * given class. Returns null if there's no such parent.
	 */
	static public Object getParent(Object o, Class type) {
		// The walk starts at o itself, so o is returned when it already matches type. Each step
		// asks the object, or its IWorkbenchAdapter adapter, for its parent. An object with
		// neither, or a null parent, ends the walk with null.
		Object ret = o;
		while (!type.isInstance(ret)) {
			if (ret instanceof IWorkbenchAdapter) {
				IWorkbenchAdapter adapter = (IWorkbenchAdapter) ret;
				ret = adapter.getParent(ret);
				if (ret == null) {
					return null;
				}
			} else if (ret instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) ret;
				IWorkbenchAdapter adapter = (IWorkbenchAdapter) adaptable.getAdapter(IWorkbenchAdapter.class);
				if (adapter == null) {
					return null;
				}
				ret = adapter.getParent(ret);
				if (ret == null) {
					return null;
				}
			} else {
				return null;
			}
		}
		return ret;
	}

	public void makeActions() {
		fActionSet = new ChatViewActionGroup(this);

		IActionBars actionBars = getViewSite().getActionBars();
		fActionSet.fillActionBars(actionBars);
	}

	/**
	 * Clears the tool's stored history, then the displayed history for the local member's contact.
	 * Does nothing while no tool is set.
	 */
	public void clearAll() {
		if (tool != null) {
			tool.clearHistory();
			chatComposite.clearChatHistory(tool.getIdentityMember().getContact());
		}
	}

	/**
	 * Same as clearAll, but asks the tool to clear the history across the network.
	 */
	public void clearAllFromNetwork() {
		if (tool != null) {
			tool.clearHistoryFromNetwork();
			chatComposite.clearChatHistory(tool.getIdentityMember().getContact());
		}
	}

	@Override
	public void toolAdded(ITool newTool, IContact contact) {
		if (newTool instanceof IChatTool) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					initChat();
				}
			});
		}
	}

	@Override
	public void toolModified(ITool changedTool, IContact contact, String property) {

	}

	@Override
	public void toolRemoved(ITool tool, IContact contact) {
		// The parameter shadows the field. Only removal of the very tool this view shows, compared
		// by identity, resets the view; initChat then picks any other chat tool still in the
		// workspace.
		if (this.tool == tool) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					removeChat();
					initChat();
				}
			});
		}
	}

	@Override
	public void dispose() {
		// Each guard covers a field that stays null when createPartControl did not get that far.
		if (space != null) {
			space.removeToolListener(this);
		}
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		if (readTimer != null) {
			readTimer.cancel();
		}
		super.dispose();
	}
}
