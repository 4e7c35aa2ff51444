package com.norbero.collaber.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtils {
	private CopyUtils() {
	}

	/**
	 * Copies everything from in to out. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}
}
