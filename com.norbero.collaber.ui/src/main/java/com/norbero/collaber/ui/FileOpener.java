/*
 * Writes a stream to a fresh file in the system temp directory, opens it with the platform's
 * associated program, and tracks it under a caller's data key, which is compared by identity.
 * Opening again with the same key deletes the earlier copy first. getModified polls timestamps to
 * report the keys whose files changed, and delete and finalize remove the tracked files.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.utils.CopyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.swt.program.Program;

public class FileOpener {

	class OpenedFile {
		public OpenedFile(File tempFile, long time, Object data) {
			this.data = data;
			this.file = tempFile;
			lastModified = time;
		}
		File file;
		long lastModified;
		Object data;
	}

	private ArrayList<OpenedFile> list;

	/**
	 * Absolute paths already handed out by getTemporaryFile; the list is never cleared, so a name
	 * is not reused within this instance even after its file is gone.
	 */
	private ArrayList<String> openedFiles = new ArrayList<String>();
	private String tempDir;

	public FileOpener() {
		list = new ArrayList<FileOpener.OpenedFile>();
		tempDir = System.getProperty("java.io.tmpdir");
	}

	public void openFile(InputStream in, String name, Object data) {
		OpenedFile prev = null;
		for (OpenedFile of : list) {
			if (of.data == data) {
				prev = of;
			}
		}
		if (prev != null) {
			list.remove(prev);
			// If deletion fails, the JVM deletes the file at exit instead.
			if (!prev.file.delete()) {
				prev.file.deleteOnExit();
			}
		}
		File tempFile = getTemporaryFile(tempDir, name);
		// On IOException the stack trace is printed and the file is not tracked, but its name
		// stays reserved in openedFiles.
		try {
			FileOutputStream fos = new FileOutputStream(tempFile);
			CopyUtils.copy(in, fos);
			in.close();
			fos.close();
			// The timestamp taken right after writing is the baseline that getModified compares
			// against.
			OpenedFile of = new OpenedFile(tempFile, tempFile.lastModified(),
					data);
			Program.launch(tempFile.getAbsolutePath());
			list.add(of);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getTemporaryFile(String dirPath, String fname) {
		// Keeps only the last path element, e.g. "a/b.txt" gives "b.txt".
		fname = new File(fname).getName();
		File nf = new File(dirPath, fname);
		if (!nf.exists() && !openedFiles.contains(nf.getAbsolutePath())) {
			openedFiles.add(nf.getAbsolutePath());
			return nf;
		}
		// On a clash a counter goes before the last dot, so report.txt tries report0.txt,
		// report1.txt and so on; a name without a dot gets the counter appended.
		int index = fname.lastIndexOf(".");
		String fileName = "";
		String extension = "";
		if (index != -1) {
			fileName = fname.substring(0, index);
			extension = fname.substring(index);
		} else {
			fileName = fname;
		}
		int i = 0;
		while (true) {
			nf = new File(dirPath, fileName + i + extension);
			if (!nf.exists() && !openedFiles.contains(nf.getAbsolutePath())) {
				openedFiles.add(nf.getAbsolutePath());
				break;
			}
			i++;
		}
		return nf;
	}

	public void delete() {
		for (OpenedFile of : list) {
			if (!of.file.delete()) {
				of.file.deleteOnExit();
			}
		}
		list.clear();
	}

	public Object[] getModified() {
		ArrayList<Object> modlist = new ArrayList<Object>();
		for (OpenedFile of : list) {
			// Each change is reported once, because the baseline moves to the new timestamp; files
			// that no longer exist are skipped.
			if (of.file.exists() && of.file.lastModified() > of.lastModified) {
				modlist.add(of.data);
				of.lastModified = of.file.lastModified();
			}
		}
		return modlist.toArray();
	}

	public File getTempFile(Object data) {
		for (OpenedFile of : list) {
			if (of.data == data) {
				return of.file;
			}
		}
		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		for (OpenedFile of : list) {
			if (!of.file.delete()) {
				of.file.deleteOnExit();
			}
		}
		list = null;
	}
}
