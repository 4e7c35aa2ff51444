package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessageHistoryListener;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.actions.ChangePasswordAction;
import com.norbero.collaber.ui.actions.FeedBackAction;
import com.norbero.collaber.ui.actions.MessageHistoryAction;
import com.norbero.collaber.ui.actions.OpenFileAction;
import com.norbero.collaber.ui.actions.StatusChangeAction;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Menus, tool bar, status line and, for the launch pad, the system tray of a workbench window.
 * The launch pad is the window whose advisor hid the cool bar.
 */
public class CollaberWorkbenchActionBuilder extends ActionBarAdvisor {

	private static final IdentityStatusManager statusManager = new IdentityStatusManager();

	private final IWorkbenchWindow window;
	private final boolean launchPad;

	private IWorkbenchAction quit;
	private IWorkbenchAction newWizardDropDown;
	private IWorkbenchAction newWizard;
	private IAction newSpace;
	private IAction openFile;
	private IAction messageHistory;
	private IAction changePassword;
	private IAction feedback;
	private IWorkbenchAction[] file;
	private IWorkbenchAction[] edit;
	private IWorkbenchAction[] shortcuts;
	private IWorkbenchAction[] history;
	private IWorkbenchAction preferences;
	private IWorkbenchAction openNewWindow;
	private IWorkbenchAction about;

	private IMessageHistoryListener countListener;

	public CollaberWorkbenchActionBuilder(IActionBarConfigurer configurer) {
		super(configurer);
		window = configurer.getWindowConfigurer().getWindow();
		launchPad = !configurer.getWindowConfigurer().getShowCoolBar();
	}

	private IWorkbenchAction create(ActionFactory factory) {
		IWorkbenchAction action = factory.create(window);
		register(action);
		return action;
	}

	private IWorkbenchAction[] create(ActionFactory... factories) {
		IWorkbenchAction[] actions = new IWorkbenchAction[factories.length];
		for (int i = 0; i < factories.length; i++) {
			actions[i] = create(factories[i]);
		}
		return actions;
	}

	@Override
	protected void makeActions(final IWorkbenchWindow window) {
		quit = create(ActionFactory.QUIT);
		newWizardDropDown = create(CollaberActionFactory.NEW_WIZARD_DROP_DOWN);
		newWizard = create(ActionFactory.NEW);
		newSpace = new Action(CollaberWorkbenchMessages.NewSpaceAction_text, newWizard.getImageDescriptor()) {
			@Override
			public void run() {
				newWizard.run();
			}
		};
		newSpace.setToolTipText(CollaberWorkbenchMessages.NewSpaceAction_NewSpaceToolTip);
		openFile = new OpenFileAction(window);
		messageHistory = new MessageHistoryAction(window);
		changePassword = new ChangePasswordAction(window);
		feedback = new Action(com.norbero.collaber.ui.internal.dialogs.Messages
				.getString("FeedBackDialog.FeedbackReport")) { //$NON-NLS-1$
			@Override
			public void run() {
				new FeedBackAction().run(window);
			}
		};
		file = create(ActionFactory.REVERT, ActionFactory.PRINT, ActionFactory.IMPORT, ActionFactory.EXPORT,
				ActionFactory.PROPERTIES);
		edit = create(ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.CUT, ActionFactory.COPY,
				ActionFactory.PASTE, ActionFactory.DELETE, ActionFactory.SELECT_ALL, ActionFactory.RENAME,
				ActionFactory.FIND);
		shortcuts = create(ActionFactory.SHOW_VIEW_MENU, ActionFactory.MAXIMIZE, ActionFactory.MINIMIZE,
				ActionFactory.NEXT_EDITOR, ActionFactory.PREVIOUS_EDITOR, ActionFactory.NEXT_PART,
				ActionFactory.PREVIOUS_PART);
		history = create(ActionFactory.BACKWARD_HISTORY, ActionFactory.FORWARD_HISTORY);
		preferences = create(ActionFactory.PREFERENCES);
		openNewWindow = create(ActionFactory.OPEN_NEW_WINDOW);
		openNewWindow.setText(CollaberWorkbenchMessages.Workbench_openNewWindow);
		about = create(ActionFactory.ABOUT);

		if (launchPad) {
			CollaberApplication.createSystemTray(new ArrayList<IAction>(Arrays.asList(messageHistory, openFile,
					preferences)), window);
		}
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		if (quit == null) {
			return;
		}
		MenuManager fileMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_file, IWorkbenchActionConstants.M_FILE);
		MenuManager newMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_new, ActionFactory.NEW.getId());
		newMenu.add(new com.norbero.collaber.ui.internal.actions.NewWizardMenu(window));
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
		fileMenu.add(newMenu);
		fileMenu.add(newSpace);
		fileMenu.add(openFile);
		fileMenu.add(messageHistory);
		fileMenu.add(new Separator());
		add(fileMenu, file);
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator(IWorkbenchActionConstants.FILE_END));
		fileMenu.add(quit);

		MenuManager editMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_edit, IWorkbenchActionConstants.M_EDIT);
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_START));
		editMenu.add(edit[0]);
		editMenu.add(edit[1]);
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.UNDO_EXT));
		editMenu.add(new Separator());
		add(editMenu, Arrays.copyOfRange(edit, 2, 8));
		editMenu.add(new Separator(IWorkbenchActionConstants.FIND_EXT));
		editMenu.add(edit[8]);
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_END));

		MenuManager optionsMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_options, "options"); //$NON-NLS-1$
		optionsMenu.add(preferences);
		optionsMenu.add(changePassword);
		optionsMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager windowMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_window, IWorkbenchActionConstants.M_WINDOW);
		windowMenu.add(openNewWindow);
		windowMenu.add(new Separator());
		MenuManager perspectives = new MenuManager(CollaberWorkbenchMessages.Workbench_openPerspective, "openPerspective"); //$NON-NLS-1$
		perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
		windowMenu.add(perspectives);
		MenuManager views = new MenuManager(CollaberWorkbenchMessages.Workbench_showView, "showView"); //$NON-NLS-1$
		views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(views);
		MenuManager shortcutsMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_shortcuts, "shortcuts"); //$NON-NLS-1$
		add(shortcutsMenu, shortcuts);
		windowMenu.add(shortcutsMenu);
		windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager navigateMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_navigate, IWorkbenchActionConstants.M_NAVIGATE);
		navigateMenu.add(new GroupMarker(IWorkbenchActionConstants.NAV_START));
		MenuManager goTo = new MenuManager(CollaberWorkbenchMessages.Workbench_goTo, IWorkbenchActionConstants.GO_TO);
		goTo.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		navigateMenu.add(goTo);
		MenuManager showIn = new MenuManager(CollaberWorkbenchMessages.Workbench_showIn, "showIn"); //$NON-NLS-1$
		showIn.add(ContributionItemFactory.VIEWS_SHOW_IN.create(window));
		navigateMenu.add(showIn);
		navigateMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		add(navigateMenu, history);
		navigateMenu.add(new GroupMarker(IWorkbenchActionConstants.NAV_END));

		MenuManager helpMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_help, IWorkbenchActionConstants.M_HELP);
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.HELP_START));
		IPreferenceStore store = CollaberUIPlugin.getDefault().getPreferenceStore();
		for (String group : new String[] { "group.main", "group.assist", "group.updates" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			helpMenu.add(store.getBoolean("useSeparator.help." + group) ? new Separator(group) : new GroupMarker(group)); //$NON-NLS-1$
		}
		helpMenu.add(feedback);
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.HELP_END));
		helpMenu.add(new Separator("group.about")); //$NON-NLS-1$
		helpMenu.add(about);

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(optionsMenu);
		menuBar.add(navigateMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}

	private static void add(IMenuManager menu, IAction[] actions) {
		for (IAction action : actions) {
			menu.add(action);
		}
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		if (quit == null || launchPad) {
			return;
		}
		IToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.add(newWizardDropDown);
		toolBar.add(newSpace);
		toolBar.add(openFile);
		toolBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		coolBar.add(new ToolBarContributionItem(toolBar, IWorkbenchActionConstants.TOOLBAR_FILE));
	}

	/**
	 * The launch pad shows the status picker, the unread count and the invitation link; a space
	 * window the status of its identity and the unread count.
	 */
	@Override
	protected void fillStatusLine(IStatusLineManager statusLine) {
		if (quit == null) {
			return;
		}
		if (launchPad) {
			statusLine.add(new ActionContributionItem(new StatusChangeAction(window, statusManager)));
		} else {
			statusLine.add(new StatusLineActionContributionItem(window, statusManager));
		}
		final MessageCountContributionItem count = new MessageCountContributionItem(window, statusManager);
		statusLine.add(count);
		if (launchPad) {
			statusLine.add(new InviteToCollaberContributionItem(window));
		}
		final Display display = window.getShell().getDisplay();
		countListener = () -> display.asyncExec(() -> {
			if (!window.getShell().isDisposed()) {
				count.refresh();
			}
		});
		CollaberUIPlugin.getIdentity(window).getMessageHistoryManager().addMessageHistoryListener(countListener);
	}

	@Override
	public void dispose() {
		if (countListener != null) {
			IIdentity identity = CollaberUIPlugin.getIdentity(window);
			if (identity != null) {
				identity.getMessageHistoryManager().removeMessageHistoryListener(countListener);
			}
		}
		super.dispose();
	}

	/**
	 * The custom available and busy statuses, shared by all windows and kept in the preferences
	 * as comma-separated lists.
	 */
	private static class IdentityStatusManager implements IIdentityStatusManager {

		private static final String AVAILABLE = "customAvailable"; //$NON-NLS-1$
		private static final String BUSY = "customBusy"; //$NON-NLS-1$

		private String[] get(String key) {
			String value = CollaberUIPlugin.getDefault().getPreferenceStore().getString(key);
			return value.length() == 0 ? new String[0] : value.split(","); //$NON-NLS-1$
		}

		private void add(String key, String status) {
			String[] list = get(key);
			if (!Arrays.asList(list).contains(status)) {
				String value = String.join(",", list); //$NON-NLS-1$
				set(key, value.length() == 0 ? status : value + "," + status); //$NON-NLS-1$
			}
		}

		private void set(String key, String value) {
			CollaberUIPlugin.getDefault().getPreferenceStore().setValue(key, value);
			CollaberUIPlugin.getDefault().savePluginPreferences();
		}

		public String[] getAvailableStatusList() {
			return get(AVAILABLE);
		}

		public String[] getBusyStatusList() {
			return get(BUSY);
		}

		public void addAvailableStatusList(String status) {
			add(AVAILABLE, status.replace(',', ' '));
		}

		public void addBusyStatusList(String status) {
			add(BUSY, status.replace(',', ' '));
		}

		public void clearCustomStatusList() {
			set(AVAILABLE, ""); //$NON-NLS-1$
			set(BUSY, ""); //$NON-NLS-1$
		}
	}
}
