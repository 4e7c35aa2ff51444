/*
 * Shows a table as an HTML report inside a modal, resizable dialog. The constructor picks a
 * per-instance folder under the system temp directory. When the dialog area is built, showHtml
 * writes the table's name, description, column headers and records into database.html in that
 * folder and loads it in an embedded browser. Save As copies that generated file to a path the
 * user picks, so it relies on showHtml having set outFile first.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.utils.CopyUtils;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class TableReportDialog extends Dialog {

	private Composite comp;
	private Browser browser;
	private Button btSaveAs;
	private Button btPrint;
	private Button btDone;
	private String tempDir;
	private ITable table;
	private File outFile;

	public TableReportDialog(Shell parent, ITable table) {
		super(parent);
		this.table = table;
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE
				| SWT.APPLICATION_MODAL);

		// The generated ID gives each dialog its own subfolder, because the report file name is
		// fixed. The folder is only created later, in showHtml.
		tempDir = new File(System.getProperty("java.io.tmpdir"),
				SecureUtils.createID()).getPath();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("TableReportDialog.TableReport"));

		comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layComp = new GridLayout(1, false);
		comp.setLayout(layComp);

		// The browser must exist before showHtml runs, because showHtml ends by calling
		// browser.setUrl.
		browser = new Browser(comp, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 700;
		data.heightHint = 300;
		data.horizontalSpan = 5;
		browser.setLayoutData(data);
		showHtml();
		return comp;

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Ids 3 and 2 are neither OK nor Cancel, so the base Dialog does not close on these
		// buttons. Done uses id 0, which the base class treats as OK and closes the dialog.
		btSaveAs = createButton(parent, 3,
				Messages.getString("TableReportDialog.SaveAs"), false);
		btSaveAs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyFile();
			}
		});

		btPrint = createButton(parent, 2,
				Messages.getString("TableReportDialog.Print"), false);
		btPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		btDone = createButton(parent, 0,
				Messages.getString("TableReportDialog.Done"), true);
		btDone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
	}

	protected void copyFile() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.htm" });
		// open returns null when the user cancels, and then nothing is copied.
		String savePath = dialog.open();
		if (savePath != null) {
			File nFile = new File(savePath);
			CopyFile(outFile, nFile);
		}
	}

	/**
	 * Here the parameter outFile is the destination and hides the field of the same name. The
	 * field is passed in as tempFile.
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

	/**
	 * Escapes HTML special characters; null is written as "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "null";
		}
		// Sized to the input length; each escaped character grows the output, e.g. "a&b" (3 chars)
		// becomes "a&amp;b" (7 chars).
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void showHtml() {
		String tempName = "database.html";
		File dir = new File(tempDir);
		if (!dir.exists()) {
			// mkdir creates only this last folder level, which is enough because the temp
			// directory itself already exists.
			dir.mkdir();
		}
		outFile = new File(dir, tempName);
		if (!outFile.exists()) {
			try {
				outFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			// FileWriter truncates any existing content, so each call rewrites the report from
			// scratch.
			BufferedWriter bw = new BufferedWriter(new FileWriter(outFile));
			bw.write("<html>");
			bw.append("<body>");
			// Every value from the table goes through escapeHtml, so markup characters in names or
			// data appear as text instead of changing the page.
			bw.append(""
					+ "<table cellpadding=\"3\" cellspacing=\"1\" width=\"100%\"> <tbody><tr><td></td>"
					+ "<td align=\"right\"><h2><em>Name:&nbsp;&nbsp;"
					+ escapeHtml(table.getName())
					+ "</em></h2></td></tr>");
			bw.append(""
					+ "<tr><td colspan=\"2\" align=\"right\"><em>Table Description:&nbsp;&nbsp;"
					+ escapeHtml(table.getDescription())
					+ "</em></td></tr></tbody></table>");
			// The header row has a black background, and each column name is drawn in white.
			bw.append(""
					+ "<table cellpadding=\"2\" cellspacing=\"0\" width=\"100%\"><tbody><tr "
					+ "style=\"background-color: rgb(0, 0, 0);\">");
			for (String each : table.getColumnNames()) {
				bw.append("<th align=\"left\">" + "<span style=\"color: rgb(255, 255, 255);\">");
				bw.append(escapeHtml(each));
				bw.append("</span></th>");
			}
			bw.append("</tr>");

			// Each record becomes one row, with one cell per value in the order getValues returns
			// them.
			for (ITableRecord each : table.getRecords()) {
				bw.append("<tr>");
				for (String col : each.getValues()) {
					bw.append(""
							+ "<td align=\"left\"><span style=\"color: rgb(0, 0, 0);\">"
							+ escapeHtml(col) + "</span></td>");
				}
				bw.append("</tr>");
			}
			bw.append("</tbody></table></body></html>");
			bw.close();
			// The file is loaded only after close, so the buffered writes have been flushed to
			// disk.
			browser.setUrl(outFile.getAbsolutePath());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
