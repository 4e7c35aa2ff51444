/*
 * Eclipse editor for a shared folder tool's settings: the folder location, a maximum folder depth,
 * a maximum file size and a list of filtered file extensions. init must run before
 * createPartControl, because it takes the tool from the editor input and registers for removal;
 * createPartControl builds the form and then calls initControls to copy the default filter's
 * current values into the widgets. Every user change is written straight into the tool's default
 * filter and saved with saveChanges, so doSave has nothing to do and isDirty stays false. When the
 * tool is removed the editor closes itself, and dispose drops the listener registration.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.utils.FileUtils;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.sharedfolder.IDefaultFilter;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SharedFolderToolEditor extends BasicToolEditor implements
		IToolRemoveListener, SelectionListener {

	public static final String ID = "com.norbero.collaber.workspace.sharedfolder.editor";

	private FormText text;
	private Text txtLocation;
	private Button btBrowse;
	private Button btFilters;
	private Group grpFolderDepth;
	private Button btFolderDepth;
	/**
	 * Enabled only while the depth check box is ticked; its value is what gets stored as the
	 * folder depth.
	 */
	protected Spinner spinFolderDepth;
	private Group grpSize;

	private Button btNoLimit;
	private Button btSmall;
	private Button btMedium;
	private Button btLarge;
	private Button btSpecifySize;
	/**
	 * Size in kilobytes; it is multiplied by 1024 before being stored as the filter's byte limit.
	 */
	private Spinner spinSize;
	private Group grpExtensions;

	private Text txtExtensions;

	private Button btAdd;
	private Button btRemove;

	private List lstExtensions;
	private ISharedFolderTool tool;

	@SuppressWarnings("unused")
	private int sizeType;
	@SuppressWarnings("unused")
	private int sizeLimit;
	@SuppressWarnings("unused")
	private int depth;

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		// The input must be a SharedFolderEditorInput wrapping an ISharedFolderTool, or the cast
		// throws ClassCastException; every later method reads the tool field set here.
		this.tool = (ISharedFolderTool) ((SharedFolderEditorInput) input)
				.getObject();
		// Registration lets toolRemoved close this editor when the tool goes away; dispose removes
		// it again.
		tool.addRemoveListener(this);
		setPartName(tool.getName());
	}

	public void createPartControl(Composite parent) {
		FormToolkit kit = new FormToolkit(parent.getDisplay());
		parent.setLayout(new GridLayout());
		Composite composite = kit
				.createComposite(parent);
		// Four columns hold the Folder label, location field, Browse and Open on one row, while
		// the section and the filter group span all four.
		composite.setLayout(new GridLayout(4, false));
		GridData layoutData2 = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		composite.setLayoutData(layoutData2);

		Section section = kit
				.createSection(composite, Section.TITLE_BAR);
		section.setLayoutData(new GridData(GridData.FILL, SWT.NONE,
				true, false, 4, 1));
		section.setText(Messages.getString("SharedFolderToolEditor.SharedFolders"));
		this.text = kit
				.createFormText(section, true);
		section.setClient(this.text);

		Label lbFolder = kit
				.createLabel(composite, Messages.getString("SharedFolderToolEditor.Folder"));
		lbFolder.setLayoutData(new GridData(SWT.LEFT,
				SWT.NONE, false, false));
		txtLocation = kit
				.createText(composite, "");
		txtLocation.setLayoutData(new GridData(GridData.FILL, SWT.NONE,
				true, false));

		btBrowse = kit.createButton(composite,
				Messages.getString("SharedFolderToolEditor.Browse"), SWT.PUSH);
		btBrowse.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false,
				false));
		btBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseWidgetSelected();
			}
		});

		Button btOpen = kit.createButton(composite,
				Messages.getString("SharedFolderToolEditor.OpenFolder"), SWT.PUSH);
		btOpen.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		btOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openWidgetSelected();
			}
		});

		Group grpFilter = new Group(composite, SWT.NONE);
		grpFilter.setText(Messages.getString("SharedFolderToolEditor.Filters"));
		grpFilter.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true,
				false, 4, 1));
		// Two columns: the depth and size groups stack on the left, and the extensions group spans
		// two rows on the right.
		grpFilter.setLayout(new GridLayout(2, false));

		grpFolderDepth = new Group(grpFilter, SWT.NONE);
		kit.adapt(grpFolderDepth);
		grpFolderDepth.setLayout(new GridLayout(2, false));
		GridData grpFolderDepthLData = new GridData(GridData.FILL,
				SWT.NONE, true, false, 1, 1);
		grpFolderDepth.setLayoutData(grpFolderDepthLData);
		grpFolderDepth.setText("Maximum Folder Depth");

		btFolderDepth = kit.createButton(grpFolderDepth,
				Messages.getString("SharedFolderToolEditor.EnableFolderDepth"),
				SWT.CHECK | SWT.LEFT);
		btFolderDepth.setLayoutData(new GridData());
		// The editor itself handles these events; widgetSelected tells the sources apart by
		// comparing e.widget.
		btFolderDepth.addSelectionListener(this);

		spinFolderDepth = new Spinner(grpFolderDepth, SWT.BORDER);
		spinFolderDepth.setLayoutData(new GridData());
		spinFolderDepth.addSelectionListener(this);

		grpExtensions = new Group(grpFilter, SWT.NONE);
		kit.adapt(grpExtensions);
		grpExtensions.setLayout(new GridLayout(3, false));
		GridData grpExtensionsLData = new GridData(GridData.FILL,
				GridData.FILL, true, true, 1, 2);
		grpExtensions.setLayoutData(grpExtensionsLData);
		grpExtensions.setText(Messages.getString("SharedFolderToolEditor.FilteredExtensions"));

		txtExtensions = kit.createText(grpExtensions, "",
				SWT.BORDER);
		txtExtensions.setLayoutData(new GridData(GridData.FILL, SWT.NONE,
				true, false));

		btAdd = kit.createButton(grpExtensions,
				Messages.getString("SharedFolderToolEditor.Add"), SWT.PUSH | SWT.CENTER);
		btAdd.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false,
				false));
		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Surrounding spaces are trimmed, and blank input is ignored.
				String text = txtExtensions.getText().trim();

				if (text.equals("")) {
					return;
				}

				boolean found = false;
				// The duplicate check ignores case, so "TXT" is not added when "txt" is already
				// listed; in that case nothing changes and the text stays in the field.
				for (String ext : lstExtensions.getItems()) {
					if (ext.equalsIgnoreCase(text)) {
						found = true;
						break;
					}
				}

				if (!found) {
					// The filter is updated and saved before the list shows the new entry, and the
					// field is cleared only on success.
					tool.getDefaultFilter().addFileExtension(text);
					tool.getDefaultFilter().saveChanges();
					lstExtensions.add(text);
					txtExtensions.setText("");
				}
			}
		});

		btRemove = kit.createButton(grpExtensions,
				Messages.getString("SharedFolderToolEditor.Remove"), SWT.PUSH);
		btRemove.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false,
				false));
		btRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected item is removed even though the list allows multiple
				// selection; -1 means nothing is selected.
				int index = lstExtensions.getSelectionIndex();
				if (index != -1) {
					String extension = lstExtensions.getItem(index);
					lstExtensions.remove(index);
					tool.getDefaultFilter().removeFileExtension(extension);
					tool.getDefaultFilter().saveChanges();
				}
			}
		});

		// Created after the Add and Remove buttons, so it starts a new row and spans all three
		// columns below them.
		lstExtensions = new List(grpExtensions, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true,
				3, 1);
		lstExtensions.setLayoutData(data);

		// Fills the list with the extensions the filter already holds.
		for (String each : tool.getDefaultFilter().getFilteredFileExtensions()) {
			this.lstExtensions.add(each);
		}

		lstExtensions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (lstExtensions.getSelectionIndex() != -1) {
					// This handler only ever enables Remove; initDefaults is where it gets
					// disabled.
					btRemove.setEnabled(true);
				}
			}
		});

		kit.adapt(grpFilter);

		grpSize = new Group(grpFilter, SWT.NONE);

		kit.adapt(grpSize);
		grpSize.setLayout(new GridLayout(2, false));
		grpSize.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true,
				false, 1, 1));
		// Each of the four radio buttons gets its own GridData spanning both columns. The
		// Specify Size button gets no span, so it sits beside the size spinner.
		GridData widgetData = new GridData();
		widgetData.horizontalSpan = 2;

		grpSize.setText(Messages.getString("SharedFolderToolEditor.MaxLimit"));

		btNoLimit = kit.createButton(grpSize,
				Messages.getString("SharedFolderToolEditor.NoSizeLimit"), SWT.RADIO | SWT.LEFT);
		btNoLimit.addSelectionListener(this);
		btNoLimit.setLayoutData(widgetData);

		btSmall = kit.createButton(grpSize,
				Messages.getString("SharedFolderToolEditor.Small"), SWT.RADIO | SWT.LEFT);
		btSmall.addSelectionListener(this);
		btSmall.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		btMedium = kit.createButton(grpSize,
				Messages.getString("SharedFolderToolEditor.Medium"), SWT.RADIO | SWT.LEFT);
		btMedium.addSelectionListener(this);
		btMedium.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		btLarge = kit.createButton(grpSize,
				Messages.getString("SharedFolderToolEditor.Large"), SWT.RADIO | SWT.LEFT);
		btLarge.addSelectionListener(this);
		btLarge.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		btSpecifySize = kit.createButton(grpSize,
				Messages.getString("SharedFolderToolEditor.SpecifySize"), SWT.RADIO | SWT.LEFT);
		// Replaces the localized label set just above with fixed text.
		btSpecifySize.setText("Specify Size (in KB)");
		btSpecifySize.addSelectionListener(this);

		// Takes the second column beside the Specify Size button, which has no column span.
		spinSize = new Spinner(grpSize, SWT.BORDER);
		spinSize.setMinimum(1);
		// With at most 4,000,000 KB, the stored limit can reach 4,096,000,000 bytes, which is why
		// widgetSelected multiplies by 1024L.
		spinSize.setMaximum(4000000);
		spinSize.addSelectionListener(this);

		// Must run after every widget exists, because it sets their selection and enabled states.
		initControls();

		kit.adapt(composite);
		composite.layout();
	}

	protected void openWidgetSelected() {
		FileUtils.openFolder(tool.getDirectoryPath());
	}

	private void initControls() {
		String path = tool.getDirectoryPath();
		// Once a path exists the field is locked and Browse is relabelled Change; with no path the
		// field stays editable and empty.
		if (path != null) {
			txtLocation.setText(path);
			txtLocation.setEnabled(false);
			btBrowse.setText(com.norbero.collaber.workspace.sharedfolder.ui.Messages.getString("SharedFolderToolEditor.Change"));
		}

		// All radios are cleared first so that exactly one size option ends up selected below.
		btNoLimit.setSelection(false);
		btSmall.setSelection(false);
		btMedium.setSelection(false);
		btLarge.setSelection(false);
		btSpecifySize.setSelection(false);
		btFolderDepth.setSelection(false);

		// Byte limits are matched against the presets used in widgetSelected: 0 is No Limit,
		// 102,400 is Small, 1,048,576 is Medium and 1,073,741,824 is Large. Any other value
		// selects Specify Size and shows the limit in KB, for example 512,000 bytes gives 500.
		// Integer division truncates, so 1,500 bytes shows as 1.
		long limit = tool.getDefaultFilter().getSizeLimit();
		if (limit == 0) {
			btNoLimit.setSelection(true);
		} else if (limit == (1024 * 100)) {
			btSmall.setSelection(true);
		} else if (limit == (1024 * 1024)) {
			btMedium.setSelection(true);
		} else if (limit == (1024 * 1024 * 1024)) {
			btLarge.setSelection(true);
		} else {
			btSpecifySize.setSelection(true);
			int size = (int) (limit / 1024);
			spinSize.setSelection(size);
		}

		int depth = tool.getDefaultFilter().getFolderDepth();
		// A depth of 0 means no depth limit, so the check box is cleared and the spinner is
		// disabled.
		if (depth == 0) {
			btFolderDepth.setSelection(false);
			spinFolderDepth.setEnabled(false);
		} else {
			btFolderDepth.setSelection(true);
			spinFolderDepth.setEnabled(true);
			spinFolderDepth.setSelection(depth);
		}
	}

	/**
	 * Handles the browse button widget selected operation.
	 */
	protected void browseWidgetSelected() {
		DirectoryDialog dialog = new DirectoryDialog(getSite().getShell());
		// open returns null when the dialog is cancelled, and the tool is then left unchanged.
		String selectedDirectory = dialog.open();
		if (selectedDirectory != null) {
			// Unlike initControls, this does not lock the field or relabel the button.
			tool.setDirectoryPath(selectedDirectory);
			txtLocation.setText(selectedDirectory);
		}
	}

	/**
	 * This method disables/enables the filter controls
	 *
	 * @param enabled
	 *            Specifies whether to enable controls
	 */
	public void setWidgetControlsEnabled(boolean enabled) {
		// Each child is also enabled or disabled on its own, so every control shows its own state
		// as well as the group's.
		grpFolderDepth.setEnabled(enabled);
		grpSize.setEnabled(enabled);
		grpExtensions.setEnabled(enabled);

		for (Control c : grpFolderDepth.getChildren()) {
			c.setEnabled(enabled);
		}

		for (Control c : grpSize.getChildren()) {
			c.setEnabled(enabled);
		}

		for (Control c : grpExtensions.getChildren()) {
			c.setEnabled(enabled);
		}
	}

	/**
	 * Initializes the controls with default settings
	 */
	public void initDefaults() {

		// Only widget states are set here; the filter itself is not changed.
		btNoLimit.setSelection(true);
		btFolderDepth.setSelection(false);
		spinFolderDepth.setEnabled(false);
		btRemove.setEnabled(false);
	}

	@Override
	public boolean isDirty() {
		// Nothing is ever pending, because each edit is saved as soon as it is made.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {

	}

	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	@Override
	public void toolRemoved(ITool tool, IMember member) {
		// Removal may be reported off the UI thread; the editor of a deleted tool is closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Closes without saving; all edits were already saved when they were made.
				getSite().getPage().closeEditor(SharedFolderToolEditor.this, false);
			}
		});
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The depth checks and the size checks are separate chains, and a single event matches at
		// most one widget.
		IDefaultFilter defaultFilter = tool.getDefaultFilter();
		if (e.widget.equals(btFolderDepth)) {
			if (btFolderDepth.getSelection()) {
				// Ticking the box stores the spinner's current value; clearing it stores 0, which
				// means no depth limit.
				defaultFilter.setFolderDepth(spinFolderDepth.getSelection());
				spinFolderDepth.setEnabled(true);
			} else {
				defaultFilter.setFolderDepth(0);
				spinFolderDepth.setEnabled(false);
			}
		} else if (e.widget.equals(spinFolderDepth)) {
			defaultFilter.setFolderDepth(spinFolderDepth.getSelection());
		}
		if (e.widget.equals(btNoLimit)) {
			defaultFilter.setSizeLimit(0);
		} else if (e.widget.equals(btSmall)) {
			// These byte values must stay equal to the ones initControls tests for, or a saved
			// preset would reopen as Specify Size.
			defaultFilter.setSizeLimit(1024 * 100);
		} else if (e.widget.equals(btMedium)) {
			defaultFilter.setSizeLimit(1024 * 1024);
		} else if (e.widget.equals(btLarge)) {
			defaultFilter.setSizeLimit(1024 * 1024 * 1024);
		} else if (e.widget.equals(btSpecifySize)) {
			// The multiplication is done in long, for example 2,500 KB becomes 2,560,000 bytes.
			defaultFilter.setSizeLimit(spinSize.getSelection() * 1024L);
		}
		// Runs for every event, including ones that match none of the branches above.
		defaultFilter.saveChanges();
	}

	@Override
	public void dispose() {
		// Unregistering first stops toolRemoved from firing for an editor that is already being
		// disposed.
		tool.removeRemoveListener(this);
		super.dispose();
	}
}
