/*
 * Shows one notepad tool's notes in a sortable, filterable table under a pane that either previews
 * the selected note as HTML or holds a form for writing a new note or editing one. The tool feeds
 * notes into the table through the inner content provider, and its change events reach the widgets
 * through Display.asyncExec. A table selection fills the preview and starts a one-second timer
 * that marks the note read. Save-and-close sends the form to the tool, either as a new note or as
 * a saved revision of the note being edited; checkEdit and editNote pick which. init must run
 * before createPartControl, because the tool and timer it sets are used while the controls and
 * actions are built.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.actions.RenameAction;
import com.norbero.collaber.ui.actions.RetargetEditorAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INoteToolListener;
import com.norbero.collaber.workspace.notepad.INotepadTool;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NotepadToolEditor extends BasicToolEditor implements
		IMenuListener, IFilterSupportedEditor, ISelectionChangedListener,
		ControlListener, IToolRemoveListener, ISpacePart,
		INoteToolListener, IHighlighter {

	/**
	 * Feeds the tool's notes into the table and keeps the rows in step with the tool's add, remove
	 * and modify events, each replayed on the UI thread.
	 */
	private class NotepadEditorContentProvider implements IStructuredContentProvider,
			INoteToolListener {

		/**
		 * Set in inputChanged, which JFace calls before getElements during setInput, so it is
		 * ready when getElements and the async runnables use it.
		 */
		private TableViewer viewer;

		/**
		 * Besides returning the notes, this selects the first one and scrolls to it, so a freshly
		 * set input opens on a note. An input that is not an INotepadTool yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof INotepadTool) {
				INotepadTool tool = (INotepadTool) inputElement;
				if (tool.getNotes().length > 0) {
					viewer.setSelection(new StructuredSelection(tool.getNotes()[0]), true);
				}
				return tool.getNotes();
			}
			return null;
		}

		public void dispose() {
		}

		/**
		 * Moves this provider's note-listener registration from the old tool to the new one, so
		 * only the current input's events reach the table.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			this.viewer = (TableViewer) viewer;
			if (oldInput != null) {
				INotepadTool oldTool = (INotepadTool) oldInput;
				oldTool.removeNoteToolListener(this);
			}
			if (newInput != null) {
				INotepadTool tool = (INotepadTool) newInput;
				tool.addNoteToolListener(this);
			}
		}

		@Override
		public void noteRemoved(final INote note, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Removing the note on display clears the preview and the edit form. Other
					// removals leave them as they are.
					if (note == prevSelectedNote) {
						editor.setHTML("");
						nameL.setText("");
						noteViewer.setHTML("");
					}
					viewer.remove(note);
				}
			});
		}

		@Override
		public void noteAdded(final INote note, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					viewer.add(note);
					viewer.setSelection(new StructuredSelection(note));
				}
			});
		}

		@Override
		public void noteModified(final INote note, final String property,
				IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					viewer.update(note, new String[] { property });
				}
			});
		}

		@Override
		public void toolModified(INotepadTool tool, String property) {
		}
	}

	/**
	 * Supplies the text, icon and sort order for five columns, in the order of allFieldNames:
	 * name, size, modified date, modifier and tags.
	 */
	private class NotepadEditorLabelProvider extends
			CustomizableTableLabelProvider {
		private String[] allFieldNames = new String[] {
				Messages.getString("NotepadToolEditor.Name"),
				Messages.getString("NotepadToolEditor.Size"),
				Messages.getString("NotepadToolEditor.ModifiedDate"),
				Messages.getString("NotepadToolEditor.ModifiedBy"), "Tags" };

		/**
		 * All five columns are shown by default, listed by their index in allFieldNames.
		 */
		private int[] defaultFields = new int[] { 0, 1, 2, 3, 4 };

		public NotepadEditorLabelProvider(TableViewer viewer,
				String identifier, boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			init();
		}

		/**
		 * The field index is the column position in allFieldNames. The tags column (4) and any
		 * other index fall to default and compare as equal.
		 */
		protected int compareField(int field, Object e1, Object e2) {
			INote note1 = (INote) e1;
			INote note2 = (INote) e2;
			switch (field) {
			// Name column
			case 0:
				return note1.getName()
						.compareToIgnoreCase(note2.getName());
			// Size column
			case 1:
				// Notes of the same size compare as equal. Like getFieldText, null data counts
				// as size 0.
				int size1 = note1.getData() == null ? 0 : note1.getData().length();
				int size2 = note2.getData() == null ? 0 : note2.getData().length();
				return size1 < size2 ? -1 : (size1 == size2 ? 0 : 1);
			// Modified date column
			case 2:
				return note1.getLastModifiedDate().compareTo(
						note2.getLastModifiedDate());
			// Modified by
			case 3:
				// Orders by the getAlaise text of each last modifier, case-sensitively, unlike the
				// name column.
				return note1.getLastModifier().getAlaise()
						.compareTo(note2.getLastModifier().getAlaise());
			default:
				return 0;
			}
		}

		protected String[] getAllFieldNames() {
			return allFieldNames;
		}

		protected int[] getDefaultFields() {
			return defaultFields;
		}

		/**
		 * Only the name column has an icon: the system icon for the txt extension, looked up on
		 * first use and kept in txtImage for every row. If no program or image data is found, the
		 * name column has no icon and the lookup is not retried, since txtImageLoaded is already
		 * true.
		 */
		protected Image getFieldImage(Object element, int field) {
			if (field == 0) {
				if (!txtImageLoaded) {
					txtImageLoaded = true;
					Program program = Program.findProgram("txt");
					ImageData imageData = (program == null) ? null : program
							.getImageData();
					if (imageData != null) {
						// The Image is built once and shared. It is created on
						// Display.getCurrent(), so this must run on the UI thread.
						txtImage = new Image(Display.getCurrent(), imageData);
					}
				}
				return txtImage;
			}
			return null;
		}

		/**
		 * Every column gets 100, whatever the field index.
		 */
		protected int getFieldLength(int field) {
			switch (field) {
			case 0:
				return 100;
			case 1:
				return 100;
			case 2:
				return 100;
			case 3:
				return 100;
			default:
				return 100;
			}
		}

		protected String getFieldText(Object element, int field) {
			INote note = (INote) element;
			switch (field) {
			case 0:
				return note.getName();
			case 1:
				// Null data shows as "0" without going through Util.sizeToString.
				if (note.getData() == null)
					return "0";
				return Util.sizeToString(note.getData().length(), true);
			case 2:
				// The same date is formatted twice, first as a date and then as a time, giving one
				// locale-formatted string.
				return MessageFormat.format("{0,date} {0,time}",
						note.getLastModifiedDate());
			case 3:
				return note.getLastModifier().getAlaise();
			case 4:
				// Each tag is followed by a comma, so tags {"a", "b"} show as "a,b,". A null or
				// empty tag array shows as an empty cell.
				StringBuffer buff = new StringBuffer();
				String[] tags = note.getTags();
				if (tags != null) {
					for (String each : tags) {
						buff.append(each);
						buff.append(",");
					}
				}
				return buff.toString();
			default:
				return "";
			}
		}
	}

	/**
	 * Returned by getID.
	 */
	static final String ID = "com.norbero.collaber.workspace.notepadeditor";

	/**
	 * Read-only page of the stack: the bold title label, nameL with the note's name, and the HTML
	 * preview below.
	 */
	private Composite displayComp;
	private Label nameL;

	private Label titleL;
	private Button calcelbE;

	private Button saveAndCloseB;
	private Text titleT;
	/**
	 * Edit page of the stack: title text, save-and-close and cancel buttons, and the HTML editor
	 * across all four columns.
	 */
	private Composite editComp;



	/**
	 * Cleared by hideList and set again by showList and by the save-and-close and cancel handlers.
	 * addNewNote and editNote collapse the list without changing it.
	 */
	public boolean isListVisible = true;
	/**
	 * Runs the delayed read-marking tasks off the UI thread. Only one task is kept pending, in
	 * timerTask.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private INotepadTool tool;
	private AddNoteAction addNoteAction;
	private EditNoteAction editNoteAction;
	private ShowListAction showListAction;
	private HideListAction hideListAction;
	private NextNoteAction nextNoteAction;
	private PreviousNoteAction previousNoteAction;
	private RenameAction renameNoteAction;
	private DeleteAction deleteNoteAction;
	private TableViewer viewer;
	private Menu fContextMenu;
	/**
	 * Switches controlComp between displayComp and editComp. isNoteEditor reads its topControl to
	 * tell which page is showing.
	 */
	private StackLayout topStackLayout;
	private Composite controlComp;
	private HTMLEditor editor;
	/**
	 * True while the form edits an existing note, false while it creates one. Save-and-close
	 * branches on it.
	 */
	private boolean checkEdit;
	/**
	 * Holds the note pane above the table. hideList, showList and the editing methods change its
	 * weights to collapse or share space with the table.
	 */
	private SashForm sashForm;
	private Label subjectL;
	private RenameAction nRenameAction;
	private DeleteAction nDeleteAction;
	private RetargetEditorAction deleteFilesAction;
	private MarkReadAction fMarkAction;
	/**
	 * The note being edited, taken from the selection by editNote. It is null while creating a
	 * note and after a save.
	 */
	private INote editNote;
	/**
	 * The note given by the latest selection event, null when the selection is empty. Events for
	 * this note refresh or clear the preview.
	 */
	private INote prevSelectedNote;
	private HTMLViewer noteViewer;
	private ShowRevisionsAction showRevisionsAction;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;
	private Image txtImage;
	private boolean txtImageLoaded;


	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Gets the tool from the input and subscribes this editor to its removal and note events
	 * before any control exists. The timer is made only if none exists yet.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		tool = (INotepadTool) ((NotepadEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addNoteToolListener(this);
		this.setPartName(tool.getName());
		if (timer == null) {
			timer = new Timer();
		}
	}

	public boolean isDirty() {
		return false;
	}

	/**
	 * Builds a vertical SashForm: the note pane on top and the note table below. The table's input
	 * is set before the selection listener is added, so the selection made in getElements does not
	 * reach selectionChanged. The preview is filled directly from the table's selection after
	 * setInput, and the first note is selected again once the actions exist.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IContextService contextService = (IContextService) this.getSite()
				.getService(IContextService.class);
		contextService
				.activateContext("com.norbero.collaber.workspace.notepad.notepadEditorContext");
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setSize(SWT.DEFAULT, SWT.DEFAULT);
		FormToolkit formToolkit = new FormToolkit(sashForm.getDisplay());
		final Composite top = formToolkit.createComposite(sashForm);
		GridLayout topLayout = new GridLayout();
		top.setLayout(topLayout);
		controlComp = formToolkit.createComposite(top, SWT.NONE);
		topStackLayout = new StackLayout();
		GridData controlCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
		controlCompData.horizontalAlignment = GridData.FILL;
		controlComp.setLayout(topStackLayout);
		controlComp.setLayoutData(controlCompData);
		displayComp = formToolkit.createComposite(controlComp, SWT.NONE);
		GridLayout displayLayout = new GridLayout(2, false);
		displayComp.setLayout(displayLayout);
		displayComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		subjectL = formToolkit.createLabel(displayComp,
				Messages.getString("NotepadToolEditor.TitleLabel"), SWT.NONE);
		// Bold title label font for the display page.
		Font font = new Font(null, "Helvetica", 10, SWT.BOLD);
		subjectL.setText(Messages.getString("NotepadToolEditor.TitleLabel"));
		subjectL.setFont(font);
		nameL = formToolkit.createLabel(displayComp, "", SWT.NONE);
		GridData nameLayoutData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		nameL.setLayoutData(nameLayoutData);
		noteViewer = new HTMLViewer(displayComp, SWT.BORDER,
				SWT.NONE);
		GridData noteViewerData = new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1);
		noteViewer.setLayoutData(noteViewerData);
		editComp = formToolkit.createComposite(controlComp, SWT.NONE);
		GridLayout editLayout = new GridLayout(4, false);
		editComp.setLayout(editLayout);
		titleL = formToolkit.createLabel(editComp, "", SWT.NONE);
		GridData titleLData = new GridData();
		titleL.setLayoutData(titleLData);
		titleL.setText(Messages.getString("NotepadToolEditor.Title"));
		GridData titleTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleTextData.exclude = true;
		GridData titleTextData1 = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		titleTextData1.minimumWidth = 50;
		titleT = formToolkit.createText(editComp, "", SWT.SINGLE | SWT.BORDER);
		titleT.setLayoutData(titleTextData1);
		// The edit page is not yet on top of the stack when focus is requested here.
		titleT.setFocus();
		saveAndCloseB = formToolkit.createButton(editComp, "", SWT.PUSH | SWT.CENTER);
		GridData saveAndCloseBLData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		saveAndCloseBLData.horizontalAlignment = GridData.BEGINNING;
		saveAndCloseB.setLayoutData(saveAndCloseBLData);
		saveAndCloseB.setImage(NotepadUIImages.SAVE_CLOSE.createImage());
		saveAndCloseB.setText(Messages
				.getString("NotepadToolEditor.SaveAndClose"));
		saveAndCloseB.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveAndCloseBWidgetSelected(evt);
			}
		});
		calcelbE = formToolkit.createButton(editComp, "", SWT.PUSH | SWT.CENTER);
		GridData cancelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		cancelData.horizontalAlignment = GridData.BEGINNING;
		calcelbE.setLayoutData(cancelData);
		calcelbE.setImage(NotepadUIImages.CANCEL.createImage());
		calcelbE.setText(Messages.getString("NotepadToolEditor.Cancel"));
		calcelbE.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				cancelBEWidgetSelected(evt);
			}
		});
		editor = new HTMLEditor(editComp, SWT.NONE, 2);
		GridData editorData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		editor.setLayoutData(editorData);
		topStackLayout.topControl = displayComp;
		top.layout();
		formToolkit.adapt(top);
		// Multi-select table; double-click editing and the preview act on the first selected note
		// only.
		viewer = new TableViewer(sashForm, SWT.FULL_SELECTION | SWT.MULTI
				| SWT.BORDER);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer.setContentProvider(new NotepadEditorContentProvider());
		viewer.setInput(((ICollaberEditorInput) getEditorInput()).getObject());
		viewer.setLabelProvider(new DecoratingTableLabelProvider(
				new NotepadEditorLabelProvider(viewer, tool.getID(), true),
				PlatformUI.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));
		viewer.addSelectionChangedListener(this);
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				// Double-click opens the editor only when exactly one note is selected.
				if (selection.size() == 1) {
					editNote();
				}
			}
		});
		this.getSite().setSelectionProvider(viewer);
		// Fills the preview and the edit form from the note that getElements selected, since that
		// selection was made before this editor listened.
		IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
		INote note = (INote) sel.getFirstElement();
		if (note != null && note.getData() != null) {
			noteViewer.setHTML(note.getData());
			editor.setHTML(note.getData());
		}
		// Make a context menu manager
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied before each display and menuAboutToShow
		// fills it again.
		menuMgr.setRemoveAllWhenShown(true);
		// Make the menu be our listener
		menuMgr.addMenuListener((IMenuListener) this);
		fContextMenu = menuMgr.createContextMenu(table);
		table.setMenu(fContextMenu);
		createActions();
		initDrag();
		getSite().registerContextMenu(menuMgr, viewer);

		// The selection is set again now that createActions has added its listeners. Re-applying
		// the viewer's own selection notifies them, and setNoteViewer updates the preview for the
		// first note.
		if (tool.getNotes().length > 0) {
			viewer.getTable().setSelection(0);
			viewer.setSelection(viewer.getSelection());
			setNoteViewer(tool.getNotes()[0]);
		} else {
			viewer.setSelection(null);
		}
		// The key is built from the space ID and tool ID. dispose unregisters with the same
		// string, so both must stay identical.
		HighLightManager.getInstance().register("SPACES/"
				+ tool.getSpace().getID() + "/TOOLS/" + tool.getID() + "/NOTES/",
				this);
	}

	/**
	 * Lets selected notes be dragged as a local selection for copy, move or link drops.
	 */
	public void initDrag() {
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] { new SelectionTransferDragAdapter(
				viewer) };
		viewer.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(
				viewer, dragListeners));
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {

		toolBarManager.add(deleteFilesAction);

	}

	/**
	 * Builds the editor's actions and connects them to the table's selection. The table must
	 * already exist, since most actions are added as its selection listeners. Rename and delete
	 * are each made twice: the n-prefixed pair handles the workbench's global Delete and Rename
	 * commands, and the other pair is placed in the context menu and used by deleteNote.
	 */
	protected void createActions() {
		IWorkbenchPartSite site = getSite();
		addNoteAction = new AddNoteAction(site, Messages
				.getString("NotepadToolEditor.AddNote"));
		addNoteAction.setEditor(this);
		// Adding a note is enabled only if the tool's PERMISSION_ADD_NEWNOTE permission passes for
		// the tool's identity member.
		if(tool.getPermission(
				"PERMISSION_ADD_NEWNOTE").check(
				tool.getIdentityMember())){

			addNoteAction.setEnabled(true);
		}else{
			addNoteAction.setEnabled(false);
		}
		setAction("Add Note", addNoteAction);
		editNoteAction = new EditNoteAction(site, Messages
				.getString("NotepadToolEditor.EditNoteBtn"));
		editNoteAction.setEditor(this);
		setAction("Edit Note", editNoteAction);
		nextNoteAction = new NextNoteAction(site, Messages
				.getString("NotepadToolEditor.NextNoteBtn"));
		nextNoteAction.setEditor(this);
		setAction("Next Note", nextNoteAction);
		previousNoteAction = new PreviousNoteAction(site, Messages
				.getString("NotepadToolEditor.PreviousNoteBtn"));
		previousNoteAction.setEditor(this);
		setAction("Previous Note", previousNoteAction);
		hideListAction = new HideListAction(site, Messages
				.getString("NotepadToolEditor.HideListBtn"));
		hideListAction.setEditor(this);
		setAction("Hide List", hideListAction);
		showListAction = new ShowListAction(site, Messages
				.getString("NotepadToolEditor.ShowListBtn"));
		showListAction.setEditor(this);
		setAction("Show List", showListAction);
		showListAction.setEnabled(false);
		nRenameAction = new RenameAction(site);
		nRenameAction.setText(Messages.getString("NotepadToolEditor.Rename"));
		nRenameAction.setEnabled(false);

		// One clipboard is shared by the paste and copy actions.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());
		fPasteAction = new PasteAction(site, fClipboard, tool);
		fPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
		fPasteAction.setText(Messages.getString("NotepadToolEditor.Paste"));
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);
		
		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
		fCopyAction.setText(Messages.getString("NotepadToolEditor.Copy"));
		fCopyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), fCopyAction);

		nDeleteAction = new DeleteAction(site);
		nDeleteAction.setText(Messages.getString("NotepadToolEditor.Delete"));
		setAction("Delete Note", nDeleteAction);
		nDeleteAction.setEnabled(false);

		viewer.addSelectionChangedListener(nDeleteAction);
		viewer.addSelectionChangedListener(nRenameAction);

		IActionBars actionBars = getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				nDeleteAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(),
				nRenameAction);
		actionBars.updateActionBars();

		renameNoteAction = new RenameAction(site);
		renameNoteAction
				.setText(Messages.getString("NotepadToolEditor.Rename"));
		deleteNoteAction = new DeleteAction(site);
		deleteNoteAction
				.setText(Messages.getString("NotepadToolEditor.Delete"));
		fMarkAction = new MarkReadAction(site);

		setAction("Mark Action", fMarkAction);

		showRevisionsAction = new ShowRevisionsAction(site);

		// Sets the same selection provider as createPartControl does.
		getSite().setSelectionProvider(viewer);
		viewer.addSelectionChangedListener(showRevisionsAction);
		viewer.addSelectionChangedListener(deleteNoteAction);
		viewer.addSelectionChangedListener(renameNoteAction);
		viewer.addSelectionChangedListener(fMarkAction);
		viewer.addSelectionChangedListener(nextNoteAction);
		viewer.addSelectionChangedListener(previousNoteAction);
		viewer.addSelectionChangedListener(hideListAction);
		viewer.addSelectionChangedListener(showListAction);
		viewer.addSelectionChangedListener(fCopyAction);
		viewer.addSelectionChangedListener(fPasteAction);

	}

	/**
	 * Weights {1, 0} give the whole sash to the note pane, hiding the table, and the show/hide
	 * actions swap which one is enabled.
	 */
	protected void hideList() {
		sashForm.setWeights(new int[] { 1, 0 });
		displayComp.layout();
		isListVisible = false;
		showListAction.setEnabled(true);
		hideListAction.setEnabled(false);
	}

	/**
	 * Weights {4, 3} split the sash in a 4:3 ratio; with 700 pixels of height the pane gets about
	 * 400 and the table about 300.
	 */
	protected void showList() {
		sashForm.setWeights(new int[] { 4, 3 });
		displayComp.layout();
		isListVisible = true;
		showListAction.setEnabled(false);
		hideListAction.setEnabled(true);
	}

	/**
	 * Steps back one row and wraps around: with 5 rows and row 0 selected, sel becomes -1 and
	 * wraps to 4. With no selection the index is -1, so it also starts from the last row.
	 */
	protected void previousNote() {
		int count = viewer.getTable().getItemCount();
		int sel = viewer.getTable().getSelectionIndex();
		if (--sel < 0) {
			sel = count - 1;
		}
		INote note = (INote) viewer.getTable().getItem(sel).getData();
		viewer.setSelection(new StructuredSelection(note));
	}

	/**
	 * Steps forward one row and wraps around: with 5 rows and row 4 selected, sel becomes 5 and
	 * wraps to 0. With no selection the index -1 becomes 0, the first row.
	 */
	protected void nextNote() {
		int count = viewer.getTable().getItemCount();
		int sel = viewer.getTable().getSelectionIndex();
		if (++sel >= count) {
			sel = 0;
		}
		INote note = (INote) viewer.getTable().getItem(sel).getData();
		viewer.setSelection(new StructuredSelection(note));
	}

	/**
	 * Opens an empty edit form for a new note. checkEdit is set false, so save-and-close creates
	 * a note.
	 */
	protected void addNewNote() {
		// Cleared together so that save-and-close takes the create branch and does not write into
		// an earlier note.
		checkEdit = false;
		editNote = null;
		topStackLayout.topControl = editComp;
		titleT.setText("");
		editor.setHTML("");
		noteViewer.setHTML("");
		sashForm.setWeights(new int[] { 1, 0 });
		controlComp.layout();
		viewer.setSelection(null);
	}
	
	/**
	 * True when the table has at least one row, counting only the rows it currently shows.
	 */
	protected boolean canMoveNote() {
		int sel = viewer.getTable().getItemCount();
		if(sel > 0)
			return true;
		return false;
	}

	/**
	 * Loads the first selected note into the form and shows the edit page with the table
	 * collapsed. With nothing selected, nothing changes.
	 */
	protected void editNote() {
		this.editNote = (INote) ((IStructuredSelection) viewer.getSelection())
				.getFirstElement();
		if (editNote != null) {
			String noteContent = editNote.getData();
			// Set so that save-and-close saves a revision of editNote and does not create a new
			// note.
			checkEdit = true;
			topStackLayout.topControl = editComp;
			editor.setHTML(noteContent);
			editor.setFocus();
			titleT.setText(editNote.getName());
			sashForm.setWeights(new int[] { 1, 0 });
			controlComp.layout();
		}
	}

	/**
	 * Runs the context-menu delete action on the current selection, then empties the preview, the
	 * form and the name label. If the action throws, the error is printed and the widgets keep
	 * their content.
	 */
	protected void deleteNote() {
		try {
			deleteNoteAction.run((IStructuredSelection) viewer.getSelection());
			editor.setHTML("");
			noteViewer.setHTML("");
			nameL.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty title shows an error box and keeps the form open. Otherwise an edited note gets its
	 * new content and name and is saved with a revision note, or a new note is created by the
	 * tool. The display page and the 4:3 split are then restored.
	 */
	private void saveAndCloseBWidgetSelected(SelectionEvent evt) {
		isListVisible = true;
		if (!titleT.getText().equalsIgnoreCase("")) {
			if (checkEdit) {
				// The revision text is asked for before any change is written; cancelling the
				// dialog saves with an empty revision text.
				String revisionNote = askForRevisionNote();
				String name = editor.getHTML();
				editNote.setContent(name);
				editNote.setName(titleT.getText());
				editNote.save(revisionNote);
				checkEdit = false;
				editNote = null;
			} else {
				// The tool creates the note with the title, the form's HTML is set as its content,
				// and it is then handed to addNewNote.
				INote note = tool.createNote(titleT.getText());
				String name = editor.getHTML();
				note.setContent(name);
				tool.addNewNote(note);
			}
			topStackLayout.topControl = displayComp;
			sashForm.setWeights(new int[] { 4, 3 });
			controlComp.layout();
			isListVisible = true;
		} else {
			MessageBox msg = new MessageBox(getSite().getShell(), SWT.ICON_ERROR | SWT.YES);
			msg.setMessage(Messages
					.getString("NotepadToolEditor.AssignNoteName"));
			msg.setText(Messages.getString("NotepadToolEditor.Error"));
			msg.open();
		}
	}

	/**
	 * Returns the text entered in the dialog, or an empty string when the dialog is closed with
	 * anything other than OK.
	 */
	private String askForRevisionNote() {
		InputDialog dialog = new InputDialog(this.getSite().getShell(), Messages.getString("NotepadToolEditor.Revisions"), Messages.getString("NotepadToolEditor.EnterRevisionDescription"), "", null);
		if (dialog.open() == Window.OK) {
			return dialog.getValue();
		}
		return "";
	}

	/**
	 * Returns to the display page without writing anything. editNote and checkEdit stay as they
	 * were until addNewNote or editNote sets them again.
	 */
	private void cancelBEWidgetSelected(SelectionEvent evt) {
		topStackLayout.topControl = displayComp;
		sashForm.setWeights(new int[] { 4, 3 });
		controlComp.layout();
		isListVisible = true;
	}

	public void setFocus() {
		viewer.getTable().setFocus();

	}

	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	/**
	 * Actions go into named groups created by createStandardGroups, so the group names used here
	 * must match those separators.
	 */
	private void fillContextMenu(IMenuManager manager) {
		createStandardGroups(manager);
		manager.appendToGroup("group.new", addNoteAction);
		manager.appendToGroup("group.new", editNoteAction);
		manager.appendToGroup("group.organize", fCopyAction);
		manager.appendToGroup("group.organize", fPasteAction);
		manager.appendToGroup("group.organize", renameNoteAction);
		manager.appendToGroup("group.organize", deleteNoteAction);
		manager.appendToGroup("group.organize", fMarkAction);
		manager.appendToGroup("group.properties", showRevisionsAction);
	}

	/**
	 * Adds the group separators only to an empty menu. Because the menu is cleared before each
	 * display, this normally runs every time.
	 */
	private void createStandardGroups(IMenuManager menu) {
		if (!menu.isEmpty()) {
			return;
		}
		menu.add(new Separator("group.new"));
		menu.add(new Separator("group.open"));
		menu.add(new GroupMarker("group.goto"));
		menu.add(new Separator("group.message"));
		menu.add(new Separator("group.invite"));
		menu.add(new Separator("group.save"));
		menu.add(new Separator("group.organize"));
		menu.add(new Separator("group.communication"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("group.properties"));
	}

	/**
	 * Filters only hide table rows. They also limit the rows that nextNote, previousNote and
	 * canMoveNote see.
	 */
	public void addFilter(ViewerFilter filter) {
		viewer.addFilter(filter);

	}

	public void removeFilter(ViewerFilter filter) {
		viewer.removeFilter(filter);

	}

	public void refresh() {
		viewer.refresh();
	}

	
	public Object getEditorObject() {
		return tool;
	}

	public String getID() {
		return ID;
	}

	public ISelectionProvider getSelectionProvider() {
		return viewer;
	}

	/**
	 * Runs for every table selection change. A non-empty selection refreshes the preview, and a
	 * task marks the first selected note read one second later. Each new selection cancels the
	 * pending task, so quickly moving from note A to note B within half a second marks only B.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		final INote note = (INote) sel.getFirstElement();
		prevSelectedNote = note;
		if (note != null) {
			setNoteViewer(note);
		}
		// Cancelling the old task keeps a passed-over note unread.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {

			public void run() {
				if(note != null){
					//This is for marking the note as readed
					note.setRead(true);
				}
			}
		};
		// Makes a timer here too if init has not.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(timerTask, 1000);
	}

	/**
	 * Posts the update to the UI thread, so it is safe to call from listener threads. The disposed
	 * check covers a runnable that runs after the editor has closed. A note with null data updates
	 * the name label but keeps the previous HTML.
	 */
	private void setNoteViewer(final INote note) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!noteViewer.isDisposed()) {
					if (note != null) {
						nameL.setText(note.getName());
						String noteContent = note.getData();
						if (noteContent != null) {
							editor.setHTML(noteContent);
							noteViewer.setHTML(noteContent);
						}
					} else {
						editor.setHTML("");
						noteViewer.setHTML("");
						nameL.setText("");
					}
				}

			}
		});
	}

	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
	}

	/**
	 * Closes this editor without a save prompt when its tool is removed. The close is posted to
	 * the UI thread because the event may come from another thread.
	 */
	public void toolRemoved(final ITool tool, IMember member) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor(
						(IEditorPart) getSite().getPart(), false);
			}
		});
	}

	/**
	 * True while the edit page is on top of the stack, whether for a new note or an edit.
	 */
	public boolean isNoteEditor() {
		if (topStackLayout.topControl != displayComp) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the remove listener, the highlight registration and the name column icon. The note
	 * listener added in init is not removed here.
	 */
	public void dispose() {
		tool.removeRemoveListener(this);
		HighLightManager.getInstance().unregister("SPACES/"
				+ tool.getSpace().getID() + "/TOOLS/" + tool.getID() + "/NOTES/");
		super.dispose();
		if (txtImage != null) {
			txtImage.dispose();
		}
	}

	/**
	 * The space is taken from the tool each time and not stored.
	 */
	public ISpace getSpace() {
		return tool.getSpace();
	}

	@Override
	public void noteAdded(INote note, IContact contact) {
	}

	@Override
	public void noteModified(INote note, String property, IContact contact) {
		if (note == prevSelectedNote) {
			setNoteViewer(note);
		}
	}

	@Override
	public void noteRemoved(INote note, IContact contact) {
	}

	@Override
	public void toolModified(final INotepadTool tool, String property) {
		if (property.equals("info")) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					setPartName(tool.getName());
				}
			});
		}
	}

	@Override
	public Object highlight(String[] id) {
		INote note = tool.getNote(id[0]);
		if(note != null){			
			viewer.setSelection(new StructuredSelection(note));
		}
		return note;
	}
}
