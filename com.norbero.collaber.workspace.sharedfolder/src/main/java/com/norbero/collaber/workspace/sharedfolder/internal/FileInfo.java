/*
 * Carries one shared file through Java serialization: its metadata fields plus its content, staged
 * in a temp copy under the user's home directory and named by a generated id. The constructor
 * makes that copy. writeObject emits the fields, then the copy's bytes, and then deletes the copy.
 * readObject restores the fields and writes all remaining stream bytes into a new temp file.
 * moveTo renames that file into place, and finalize removes any copy left behind.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.utils.FileUtils;
import com.norbero.collaber.utils.SecureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileInfo implements Serializable {

	private static String FS = File.separator;
	private static final long serialVersionUID = 1L;

	public static final int FILE_NOCHANGE = 1;
	public static final int FILE_DATACHANGED = -1;
	public static final int FILE_NEW = 0;

	private long size;
	private long lastModified;
	private int fileVersion;
	private String lastModifierId;
	private String relativePath;
	/**
	 * Transient, so each deserialized instance gets a fresh id and its own temp file.
	 */
	private transient String id;
	
	public static String tempPath = System.getProperty("user.home") + FS + ".collaber"+ FS +"temp" + FS;
	
	public FileInfo(FileSyncFile fsf){
		id = SecureUtils.createID();
		this.size = fsf.getSize();
		this.lastModified = fsf.getLastModified();
		String absPath = fsf.getAbsolutePath();
		this.relativePath = fsf.getRelativePath();
		this.fileVersion = fsf.getFileVersion();
		this.lastModifierId = fsf.getLastModifier().getID();
		FileUtils.copyFile(new File(absPath),new File(tempPath+id));
		
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		File f = new File(tempPath+id);
		InputStream in = new FileInputStream(f);
		if (in == null) {
			this.size = 0;
			out.defaultWriteObject();
			return;
		}
		// The fields go first so that defaultReadObject on the reading side consumes them before
		// the raw content.
		out.defaultWriteObject();
		byte[] buff = new byte[4096];
		int n;
		long len = this.size;
		try {
			while (len > 0) {
				// Writes exactly size bytes in chunks of up to 4096, so a 10000-byte file goes out
				// as 4096, 4096 and 1808.
				n = in.read(buff, 0, (int) Math.min(len, buff.length));
				out.write(buff, 0, n);
				len -= n;
			}
			in.close();
			// After this the temp copy is gone, so a second write or a moveTo on this same
			// instance finds no content.
			f.delete();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		try {
			String tempFile = SecureUtils.createID();
			this.id = tempFile;
			FileOutputStream fos;
			File tempDirectory = new File(tempPath);
			if (!tempDirectory.exists()) {
				tempDirectory.mkdirs();
			}
			fos = new FileOutputStream(tempPath + tempFile);
			byte[] b = new byte[4096];
			int len = 0;
			// Everything after the fields, up to the end of the stream, is taken as content.
			while (true) {
				len = in.read(b);
				if (len != -1) {
					fos.write(b, 0, len);
				}
				if (len == -1) {
					break;
				}
			}
			fos.close();

		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Returns the relative path, not the bare file name.
	 */
	public String getName() {
		return relativePath;
	}
	
	public long getSize(){
		return this.size;
	}
	
	public long getLastModified(){
		return lastModified;
	}
	
	public int getFileVersion(){
		return fileVersion;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getLastModifier(){
		return lastModifierId;
	}
	
	public String getRelativePath(){
		return this.relativePath;
	}
	
	public boolean moveTo(File fd) {
		// Any existing destination is deleted and its parent folders are created before the
		// rename. The result is that of File.renameTo, which can be false, for example across file
		// systems.
		fd.delete();
		fd.getParentFile().mkdirs();
		File f = new File(tempPath+id);
		return f.renameTo(fd);
	}
	
	@Override
	protected void finalize() throws Throwable {
		File file = new File(tempPath+id);
		if (file.exists()) {	
			file.delete();				
		}		
	}
}
