/*
 * Builds an XML report of a task tool's task tree, shows it in an embedded browser, and lets the
 * user filter it, print it or save it. The constructor collects every assignee and copies the
 * stylesheets, script and images from the bundle into a per-dialog temp directory. Each combo
 * change calls reportUpdate, which rewrites the XML file there through the shared bw writer and
 * reloads the browser. The report's stylesheet link is relative, so the XML and its resources must
 * stay in one directory, both in the temp directory and where Save As copies them. Closing deletes
 * these temp files and the directory.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.utils.CopyUtils;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ProjectReportDialog extends Dialog {

	private static final String DEFAULT_XSL = "Default.xsl";
	private static final String HIERARCHY_XSL = "Hierarchy.xsl";
	private static final String HIERARCHY_JS = "Hierarchy.js";
	private static final String HIERARCHY_PLUS = "plus.gif";
	private static final String HIERARCHY_MINUS = "minus.gif";
	private static final String SCRIPTS_PATH = "scripts/";

	private Combo cmbStatus;
	private Combo cmbParticipant;
	private Browser browser;
	private Button btPrint;
	private Button btSaveAs;
	private Button btDone;

	private ITaskTool tool;
	private ArrayList<IContact> contacts = new ArrayList<IContact>();
	private Combo cmbReportType;

	private Composite comp;
	private BufferedWriter bw;
	/**
	 * Temp report file names, one per report type, so switching type writes a separate file
	 * instead of overwriting the other.
	 */
	private String fancy = "fancytemp.xml";
	private String basic = "basictemp.xml";

	private String tempDir;
	/**
	 * Indexed directly by task.getPriority(), so priorities must be 0 to 3.
	 */
	private String[] priority = { Messages
			.getString("ProjectReportDialog.LOW"),
			Messages.getString("ProjectReportDialog.NORMAL"),
			Messages.getString("ProjectReportDialog.IMPORTANT"),
			Messages.getString("ProjectReportDialog.CRITICAL") };
	/**
	 * Uses a 12-hour clock with an AM/PM marker, so a start date prints like 05:03:2020 ,02:30 PM.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd:MM:yyyy ,hh:mm a");
	private String TASK_STATUS = Messages.getString("TaskViewControl.STATUS");

	protected ProjectReportDialog(Shell parentShell, ITaskTool tool) {
		super(parentShell);
		this.tool = tool;
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE
				| SWT.BORDER | SWT.APPLICATION_MODAL);
		// Contacts must be gathered here, before createDialogArea runs, because the participant
		// combo is filled from this list.
		updateContacts(tool.getRootTask());
		// Each dialog writes into its own subdirectory of the system temp folder, named by
		// SecureUtils.createID().
		tempDir = new File(System.getProperty("java.io.tmpdir"),
				SecureUtils.createID()).getPath();
		initFiles();
	}

	private void initFiles() {
		File dir = new File(tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		CreateFile(dir, DEFAULT_XSL);
		CreateFile(dir, HIERARCHY_XSL);
		CreateFile(dir, HIERARCHY_JS);
		CreateFile(dir, HIERARCHY_PLUS);
		CreateFile(dir, HIERARCHY_MINUS);
	}

	/**
	 * Copies one resource from the bundle's scripts/ folder into dir, but only if the file is not
	 * there already; an IOException is printed and the file is left missing.
	 */
	private void CreateFile(File dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				InputStream in = FileLocator.openStream(Platform
						.getBundle("com.norbero.collaber.workspace.taskmanager.ui"),
						new Path(SCRIPTS_PATH + fileName), false);
				CopyUtils.copy(in, fos);
				fos.close();
				in.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Walks the task tree depth-first and adds each non-null assignee once, using contains
	 * (equals) to skip duplicates, so the combo order follows first appearance in the tree.
	 */
	private void updateContacts(ITask task) {
		IContact con = task.getAssignedTo();
		if (con != null) {
			if (!contacts.contains(con)) {
				contacts.add(con);
			}
		}
		for (ITask subTask : task.getSubTasks()) {
			updateContacts(subTask);
		}
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("ProjectReportDialog.ProjectTimeLine"));

		comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four columns: the first row holds the three labels with Participant spanning two cells,
		// and the second row holds the three combos.
		GridLayout layComp = new GridLayout(4, false);
		comp.setLayout(layComp);

		Label lblReportTyp = new Label(comp, SWT.NONE);
		lblReportTyp.setText(Messages.getString("ProjectReportDialog.ReportType"));
		GridData reportData = new GridData();
		reportData.minimumWidth = 50;
		reportData.grabExcessHorizontalSpace = true;
		lblReportTyp.setLayoutData(reportData);

		Label lblStatus = new Label(comp, SWT.NONE);
		lblStatus.setText(Messages.getString("ProjectReportDialog.Status"));

		Label lblParticipant = new Label(comp, SWT.NONE);
		lblParticipant.setText(Messages.getString("ProjectReportDialog.Participant"));
		lblParticipant.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false,
				false, 2, 1));

		cmbReportType = new Combo(comp, SWT.READ_ONLY);
		cmbReportType.setItems(new String[] { Messages.getString("ProjectReportDialog.BASIC"),
				Messages.getString("ProjectReportDialog.FANCY") });
		// Index 0 is the basic report and 1 the fancy one; reportUpdate and copyFile both depend
		// on this order.
		cmbReportType.select(0);
		GridData cReportData = new GridData();
		cReportData.widthHint = 80;
		cReportData.grabExcessHorizontalSpace = true;
		cmbReportType.setLayoutData(cReportData);
		cmbReportType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reportUpdate();
			}
		});

		cmbStatus = new Combo(comp, SWT.READ_ONLY);
		cmbStatus.setItems(new String[] { Messages.getString("ProjectReportDialog.ALL"),
				Messages.getString("ProjectReportDialog.NOT_STARTED"),
				Messages.getString("ProjectReportDialog.IN_PROGRESS"),
				Messages.getString("ProjectReportDialog.COMPLETE") });
		cmbStatus.select(0);
		GridData cmbStatusData = new GridData();
		cmbStatusData.grabExcessHorizontalSpace = true;
		cmbStatus.setLayoutData(cmbStatusData);
		cmbStatus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reportUpdate();
			}
		});

		// Item 0 is All and item 1 is Unassigned; contact aliases start at index 2, which
		// isSelected relies on.
		cmbParticipant = new Combo(comp, SWT.READ_ONLY);
		cmbParticipant.add(Messages.getString("ProjectReportDialog.ALL"));
		cmbParticipant.add(Messages.getString("ProjectReportDialog.UNASSIGNED"));
		for (IContact con : contacts) {
			cmbParticipant.add(con.getAlaise());
		}
		cmbParticipant.select(0);
		GridData cmbParticipantData = new GridData();
		cmbParticipantData.grabExcessHorizontalSpace = true;
		cmbParticipant.setLayoutData(cmbParticipantData);
		cmbParticipant.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reportUpdate();
			}
		});

		browser = new Browser(comp, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 700;
		data.heightHint = 300;
		data.horizontalSpan = 5;
		browser.setLayoutData(data);

		// Writes and shows the first report with the default selections once the widgets exist,
		// since reportUpdate reads all three combos.
		reportUpdate();
		return comp;
	}

	@Override
	protected void handleShellCloseEvent() {
		File dir = new File(tempDir);
		new File(dir, fancy).delete();
		new File(dir, basic).delete();
		new File(dir, DEFAULT_XSL).delete();
		new File(dir, HIERARCHY_XSL).delete();
		new File(dir, HIERARCHY_JS).delete();
		new File(dir, HIERARCHY_PLUS).delete();
		new File(dir, HIERARCHY_MINUS).delete();
		dir.delete();
		super.handleShellCloseEvent();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		btSaveAs = createButton(parent, 3, "", false);
		btSaveAs.setImage(TaskUIImages.SAVE_CLOSE.createImage());
		btSaveAs.setText(Messages.getString("ProjectReportDialog.SaveAs"));

		btSaveAs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyFile();
			}
		});
		btPrint = createButton(parent, 2, "", false);
		btPrint.setImage(TaskUIImages.PRINT.createImage());
		btPrint.setText(Messages.getString("ProjectReportDialog.PRINT"));
		btPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browser.execute("window.print();");
			}
		});

		btDone = createButton(parent, IDialogConstants.OK_ID, "", true);
		btDone.setImage(TaskUIImages.OK.createImage());
		btDone.setText(Messages.getString("ProjectReportDialog.DONE"));

		btDone.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Done runs the same cleanup as closing the window, so the temp files are removed
				// either way.
				handleShellCloseEvent();
			}
		});
	}

	/**
	 * Both filters must pass. Participant index 0 keeps any task, index 1 keeps unassigned tasks,
	 * and for an assigned task the assignee's alias must equal the selected item text. For status,
	 * a task at 40 falls in bucket 1, so it passes only when the status combo is at index 2.
	 */
	private boolean isSelected(ITask task) {
		int selectedContactIndex = cmbParticipant.getSelectionIndex();
		int selectedStatusIndex = cmbStatus.getSelectionIndex();
		boolean pass = true;
		if (selectedContactIndex != 0) {
			IContact con = task.getAssignedTo();
			if (con == null && selectedContactIndex != 1) {
				pass = false;
			} else if (con != null
					&& !con.getAlaise().equals(
							cmbParticipant.getItem(selectedContactIndex))) {
				pass = false;
			}
		}
		if (pass && selectedStatusIndex != 0) {
			// Status is a percentage: entries after All are not started (0), in progress (1 to 99)
			// and complete (100).
			int status = task.getStatus();
			pass = (selectedStatusIndex - 1) == (status == ITask.STATUS_NOT_STARTED ? 0 : status == ITask.STATUS_COMPLETED ? 2 : 1);
		}
		return pass;
	}

	/**
	 * The href written into the processing instruction is just the quoted file name, so the
	 * browser resolves it against the temp directory, where initFiles placed the stylesheets.
	 */
	private void reportUpdate() {
		try {
			String styleType = null;
			String tempName = null;
			if (cmbReportType.getSelectionIndex() == 0) {
				styleType = "\"" + DEFAULT_XSL + "\"";
				tempName = basic;
			} else if (cmbReportType.getSelectionIndex() == 1) {
				styleType = "\"" + HIERARCHY_XSL + "\"";
				tempName = fancy;
			}
			File dir = new File(tempDir);
			File outFile = new File(dir, tempName);

			// The writer is kept in a field because saveTask appends to it recursively; it must be
			// open before saveTask runs and closed before the browser loads the file.
			bw = new BufferedWriter(new FileWriter(outFile));
			bw.write("<?xml version='1.0'?><?collaber.com version='1.0'?>");
			bw.append("\n");

			bw.append("<?xml-stylesheet type=\"text/xsl\" href=" + styleType
					+ "?>" + "\n");

			bw.append("<ProjectToolReport>\n");
			saveTask(tool.getRootTask());
			bw.append("</ProjectToolReport>");
			bw.close();
			browser.setUrl(outFile.getAbsolutePath());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	// Escapes XML markup characters so user text cannot break the report document.
	private String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/**
	 * A task that fails the filter writes nothing itself, but its subtasks are still visited, so
	 * matching descendants appear at the level of its nearest written ancestor. A matching task's
	 * subtasks are written inside its own Task element, which gives the nesting the hierarchy view
	 * reads.
	 */
	private void saveTask(ITask task) throws IOException {
		if (!isSelected(task)) {
			for (ITask subTask : task.getSubTasks()) {
				saveTask(subTask);
			}
			return;
		}
		String assign;
		if (task.getAssignedTo() != null) {
			assign = task.getAssignedTo().toString();
		} else {
			assign = Messages.getString("ProjectReportDialog.UnAssigned");
		}
		bw.append("<Task>" + "\n");
		bw.append("<ProjectTaskId>" + "\n" + task.getID() + "\n"
				+ "</ProjectTaskId>" + "\n");
		bw.append("<ProjectTaskLeader>" + "\n" + escape(task.getTool().getCreator())
				+ "\n" + "</ProjectTaskLeader>" + "\n");
		bw.append("<TaskName>" + "\n" + escape(task.getName()) + "\n" + "</TaskName>"
				+ "\n");
		bw.append("<AssignedTo>" + "\n" + escape(assign) + "\n" + "</AssignedTo>"
				+ "\n");
		bw.append("<Priority>" + "\n" + priority[task.getPriority()] + "\n"
				+ "</Priority>" + "\n");
		bw.append("<StartDate>" + "\n" + df.format(task.getStartDate()) + "\n"
				+ "</StartDate>" + "\n");
		bw.append("<FinishDate>" + "\n"
				+ df.format(task.getActualFinishedDate()) + "\n"
				+ "</FinishDate>" + "\n");
		bw.append("<Status>" + "\n" + getStatusString(task) + "\n"
				+ "</Status>" + "\n");
		bw.append("<Description>" + "\n" + escape(task.getDescription()) + "\n"
				+ "</Description>" + "\n");
		bw.append("<ID>" + "\n" + task.getID() + "\n" + "</ID>" + "\n");
		// The root task has no parent and is written with ParentID 0.
		if (task.getParentTask() != null) {
			bw.append("<ParentID>" + "\n" + task.getParentTask().getID() + "\n"
					+ "</ParentID>" + "\n");
		} else {
			bw.append("<ParentID>" + "\n" + 0 + "\n" + "</ParentID>" + "\n");
		}
		for (ITask subTask : task.getSubTasks()) {
			saveTask(subTask);
		}
		bw.append("</Task>" + "\n");
	}

	/**
	 * Saves the report for the current type and copies all five resources next to it, so the
	 * relative stylesheet link still works from the chosen folder. Cancelling the file dialog
	 * returns null and nothing is copied.
	 */
	private void copyFile() {
		String tempName = null;
		if (cmbReportType.getSelectionIndex() == 0) {
			tempName = basic;
		} else if (cmbReportType.getSelectionIndex() == 1) {
			tempName = fancy;
		}
		FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.xml" });

		String savePath = dialog.open();

		if (savePath != null) {
			File dir = new File(tempDir);
			File tempFile = new File(dir, tempName);
			File outFile = new File(savePath);
			CopyFile(tempFile, outFile);
			CopyFile(new File(dir, DEFAULT_XSL), new File(
					outFile.getParentFile(), DEFAULT_XSL));
			CopyFile(new File(dir, HIERARCHY_XSL), new File(
					outFile.getParentFile(), HIERARCHY_XSL));
			CopyFile(new File(dir, HIERARCHY_JS), new File(
					outFile.getParentFile(), HIERARCHY_JS));
			CopyFile(new File(dir, HIERARCHY_PLUS), new File(
					outFile.getParentFile(), HIERARCHY_PLUS));
			CopyFile(new File(dir, HIERARCHY_MINUS), new File(
					outFile.getParentFile(), HIERARCHY_MINUS));
		}

	}

	/**
	 * Builds the status text, for example a task at 40 gives the TaskViewControl.STATUS text
	 * followed by 40%, while 0 and 100 also get the not-started or completed word.
	 */
	private String getStatusString(ITask task) {
		int status = task.getStatus();
		String strStatus = null;
		if (status == ITask.STATUS_NOT_STARTED) {
			strStatus = "0% - "
					+ Messages.getString("TaskViewControl.NOT_STARTED");
		} else if (status == ITask.STATUS_COMPLETED) {
			strStatus = "100% - "
					+ Messages.getString("TaskViewControl.COMPLETED");
		} else {
			strStatus = status + "%";
		}
		return TASK_STATUS + strStatus;
	}

	/**
	 * Any failure, such as a missing source or an unwritable target, is printed and that single
	 * copy is skipped; the remaining copies in copyFile still run.
	 */
	private void CopyFile(File tempFile, File outFile) {
		try {
			FileInputStream stream = new FileInputStream(tempFile);
			FileOutputStream fos = new FileOutputStream(outFile);
			CopyUtils.copy(stream, fos);
			fos.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
