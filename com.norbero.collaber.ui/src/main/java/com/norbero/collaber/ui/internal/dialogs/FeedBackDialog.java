/*
 * An application window that collects feedback or a bug report and posts it as an HTTP form to a
 * mail handler script. On Send, the widget values are copied into fields and BusyDialog runs
 * sendFeedBack with them, so the upload never reads widgets. A bug report with the attach box
 * checked zips the workspace log files and posts them as multipart data, then deletes the zip.
 * Results come back through Display.asyncExec: an error box on failure, or an info box on success
 * that then closes the window.
 */
package com.norbero.collaber.ui.internal.dialogs;

import HTTPClient.Codecs;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.BusyDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FeedBackDialog extends ApplicationWindow {

	private Text tbName;
	private Text tbDescription;
	private Button btAttach;
	private Text tbEmail;
	private Combo cmbType;
	private GridData attachData;
	private Composite composite;
	private IIdentity identity;
	private StyledText txtDetails;
	private String selectedCategory;
	private String details;
	private String description;
	private boolean isAttachmentSelected;
	private static String FEED_BACK = Messages
			.getString("FeedBackDialog.Feedback"); //$NON-NLS-1$
	private static String REPORT_BUG = Messages
			.getString("FeedBackDialog.ReportProblem"); //$NON-NLS-1$
	private Logger LOG = Logger.getLogger(FeedBackDialog.class);
	private Text txtEmail;
	private String emailAddress;

	public FeedBackDialog(IIdentity identity, Shell parent) {
		super(parent);
		this.identity = identity;
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(
				Messages.getString("FeedBackDialog.FeedbackReport")); //$NON-NLS-1$
		composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lbCategory = new Label(composite, SWT.NONE);
		lbCategory.setText(Messages.getString("FeedBackDialog.Category")); //$NON-NLS-1$

		cmbType = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbType.add(FEED_BACK);
		cmbType.add(REPORT_BUG);
		// Index 1 is REPORT_BUG, which matches the attach checkbox starting visible and checked.
		cmbType.select(1);
		cmbType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmbType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only hides or shows the checkbox; its checked state stays as it was, which is
				// why sendFeedBack also tests the category before attaching.
				if (cmbType.getItem(cmbType.getSelectionIndex()).equals(
						REPORT_BUG)) {
					btAttach.setVisible(true);
					composite.layout();
				} else {
					btAttach.setVisible(false);
					composite.layout();
				}
			}
		});

		Label lbEMail = new Label(composite, SWT.NONE);
		lbEMail.setText(Messages.getString("FeedBackDialog.EmailAddress")); //$NON-NLS-1$

		txtEmail = new Text(composite, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only prefilled from the identity; the edited text is what gets posted, while the Name
		// field always comes from identity.getName().
		txtEmail.setText(identity.getEmailAddress());
		Label lbDescription = new Label(composite, SWT.NONE);
		lbDescription
				.setText(Messages.getString("FeedBackDialog.BriefDescription")); //$NON-NLS-1$

		tbDescription = new Text(composite, SWT.BORDER);
		tbDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group grpDetails = new Group(composite, SWT.NONE);
		grpDetails.setLayout(new GridLayout());

		GridData grpData = new GridData(GridData.FILL_BOTH);
		grpData.horizontalSpan = 2;
		grpDetails.setLayoutData(grpData);
		grpDetails.setText(Messages.getString("FeedBackDialog.Details")); //$NON-NLS-1$

		txtDetails = new StyledText(grpDetails, SWT.BORDER | SWT.V_SCROLL
				| SWT.WRAP);
		GridData txtData = new GridData(GridData.FILL_BOTH);
		txtData.minimumHeight = 200;
		txtData.minimumWidth = 350;
		txtData.horizontalSpan = 2;
		txtDetails.setLayoutData(txtData);

		btAttach = new Button(composite, SWT.CHECK);
		btAttach.setText(Messages.getString("FeedBackDialog.AttachLogFiles")); //$NON-NLS-1$
		btAttach.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,
				1));
		btAttach.setSelection(true);
		Composite btComposite = new Composite(composite, SWT.NONE);
		btComposite.setLayout(new GridLayout(2, false));
		btComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				false, 2, 1));
		Button btSend = new Button(btComposite, SWT.PUSH);
		btSend.setImage(CollaberUiImages.SEND.createImage());
		btSend.setText(Messages.getString("FeedBackDialog.Send")); //$NON-NLS-1$
		btSend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sendWidgetSelected();
			}
		});
		Button btCancel = new Button(btComposite, SWT.PUSH);
		btCancel.setText(Messages.getString("FeedBackDialog.Cancel")); //$NON-NLS-1$
		btCancel.setImage(CollaberUiImages.CANCEL.createImage());
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				closeDialog();
			}
		});
		return composite;
	}

	private void closeDialog() {
		super.close();
	}

	/**
	 * Snapshots every input into fields before BusyDialog runs the upload, so sendFeedBack uses
	 * only these copies.
	 */
	protected void sendWidgetSelected() {
		selectedCategory = cmbType.getItem(cmbType.getSelectionIndex());
		details = txtDetails.getText();
		description = tbDescription.getText();
		emailAddress = txtEmail.getText();
		isAttachmentSelected = btAttach.getSelection();
		BusyDialog.show(getShell(),
				Messages.getString("FeedBackDialog.Sending"), //$NON-NLS-1$
				Messages.getString("FeedBackDialog.PleaseWait"), //$NON-NLS-1$
				new Runnable() {
					@Override
					public void run() {
						sendFeedBack();
					}
				});
	}

	private void sendFeedBack() {
		try {
			// Slots 0-8 are fixed mail handler settings, 9-13 the user's fields; the array size
			// must match the filled count.
			NVPair[] form_data = new NVPair[14];
			form_data[0] = new NVPair("formmail_submit", "Y"); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[1] = new NVPair("esh_formmail_recipient", "feedback@mailer.example"); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[2] = new NVPair("esh_formmail_subject", "Collaber FeedBack"); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[3] = new NVPair("esh_formmail_cc", ""); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[4] = new NVPair("esh_formmail_bcc", ""); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[5] = new NVPair("esh_formmail_return_subject", ""); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[6] = new NVPair("esh_formmail_return_msg", ""); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[7] = new NVPair("esh_formmail_mail_and_file", ""); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[8] = new NVPair("esh_formmail_charset", ""); //$NON-NLS-1$ //$NON-NLS-2$
			form_data[9] = new NVPair("Category", selectedCategory); //$NON-NLS-1$
			form_data[10] = new NVPair("Name", identity.getName()); //$NON-NLS-1$
			form_data[11] = new NVPair("Email_Address", emailAddress); //$NON-NLS-1$
			form_data[12] = new NVPair("Details", details); //$NON-NLS-1$
			form_data[13] = new NVPair("Description", description); //$NON-NLS-1$

			HTTPConnection con = new HTTPConnection("www.mailer.example"); //$NON-NLS-1$
			HTTPResponse rsp = null;
			con.setAllowUserInteraction(false);
			// Multipart encoding is used only for a bug report with attachments. If zipping
			// returns null, nothing is posted, rsp stays null, and the status check below fails
			// into the catch block, so the user sees the connection error.
			if (selectedCategory.equals(REPORT_BUG) && isAttachmentSelected) {
				String zippedPath = getZippedLogFile();
				if (zippedPath != null) {
					NVPair[] files = { new NVPair("Attach_Log_File", //$NON-NLS-1$
							zippedPath) };
					// The same hdrs array goes to both the encoder and Post, so the encoded body
					// and its headers are sent together.
					NVPair[] hdrs = new NVPair[1];
					byte[] data = Codecs.mpFormDataEncode(form_data, files,
							hdrs);
					rsp = con.Post("/feedback/feedback.php", data, hdrs); //$NON-NLS-1$

					// The zip exists only for this upload, so it is removed once the post returns.
					deleteZipFile(zippedPath);
				}
			} else {
				rsp = con.Post("/feedback/feedback.php", form_data); //$NON-NLS-1$
			}
			// Any status of 300 or more counts as failure, so a 302 redirect is reported like a
			// 500; only 2xx responses reach notifyFinish.
			if (rsp.getStatusCode() >= 300) {
				LOG.info(Messages.getString("FeedBackDialog.ErrorPostingData")); //$NON-NLS-1$
				notifyError();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyError();
			return;
		}
		notifyFinish();

	}

	private void notifyError() {
		// Message boxes must open on the UI thread, so the box is queued there with asyncExec
		// rather than opened from this code's thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(getShell(), Messages.getString("FeedBackDialog.Feedback"), //$NON-NLS-1$
						Messages.getString("FeedBackDialog.ErrorConnection")); //$NON-NLS-1$
			}
		});
	}

	private void notifyFinish() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(getShell(),
						Messages.getString("FeedBackDialog.Feedback"), //$NON-NLS-1$
						Messages.getString("FeedBackDialog.RequestSentMessage")); //$NON-NLS-1$
				// openInformation blocks until the user dismisses it, so the window closes only
				// after the success message is acknowledged.
				closeDialog();
			}
		});
	}

	/**
	 * Builds log.zip, relative to the working directory, from the workspace's log files. It
	 * returns the zip's absolute path, or null if any file operation throws.
	 */
	private String getZippedLogFile() {
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.toOSString();
		File dir = new File(path);
		File[] list = dir.listFiles();
		File zipFile = new File("log.zip"); //$NON-NLS-1$
		ZipOutputStream out;
		byte[] buf = new byte[1024];
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			// First adds every .log file directly inside the workspace's .metadata folder, named
			// by file name only.
			File metaDataLog = new File(dir, ".metadata"); //$NON-NLS-1$
			if (metaDataLog.exists()) {
				for (File each : metaDataLog.listFiles()) {
					if (each.getName().endsWith(".log")) { //$NON-NLS-1$
						ZipEntry entry = new ZipEntry(each.getName());
						out.putNextEntry(entry);
						FileInputStream in = new FileInputStream(each);
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						out.closeEntry();
						in.close();
					}
				}
			}
			for (File each : list) {
				if (each.isFile()) {
					String name = each.getName();
					// Needs at least one character between the prefix and the suffix, so
					// "Collaber-1.log" is added but "Collaber.log" is not. A name that was also
					// added from .metadata makes putNextEntry throw, and the method returns null.
					boolean result = name.matches("Collaber(.+)\\.log"); //$NON-NLS-1$
					if (result) {
						FileInputStream in = new FileInputStream(each);

						ZipEntry entry = new ZipEntry(each.getName());
						out.putNextEntry(entry);

						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						out.closeEntry();
						in.close();
					}
				}
			}
			out.close();
			return zipFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the caller treats null as "no attachment" and skips the
		// multipart post.
		return null;
	}

	private void deleteZipFile(String zipFilePath) {
		File f = new File(zipFilePath);
		if (f.exists()) {
			f.delete();
		}
	}
}
