/*
 * A command-line launcher that sends one request to a server on local port 7690 and reports
 * failures in a dialog. main picks the action from a flag and one argument: -o sends a generated
 * script that opens an invitation or contact file, -r asks the server to run a file, and -l passes
 * a link to a highlight call. Each action opens its own socket, writes a command line, then its
 * payload, then quit, and closes the socket. Missing files and connection errors go through
 * showMessage.
 */
package com.norbero.collaber.shell;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Main {

	public static void main(String[] args) {
		// Any argument count other than two only echoes the arguments; with two arguments, a flag
		// other than -o, -r or -l does nothing.
		if (args.length != 2) {
			showHelpDialog(args);
		} else if (args[0].equals("-o")) {
			openFile(args[1]);
		} else if (args[0].equals("-r")) {
			runFile(args[1]);
		} else if (args[0].equals("-l")) {
			openLink(args[1]);
		}
	}

	private static void openLink(String link) {
		try {
			Socket sock = new Socket();
			// The connect waits at most 500 ms, so if no server is listening the call fails
			// quickly into the IOException branch instead of hanging.
			sock.connect(new InetSocketAddress("127.0.0.1", 7690), 500);
			BufferedWriter br = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			br.write("runscript\r\n");
			String commandStart = "highlighter.highlight('";
			// The line holding a single dot ends the script body, and the quit line that follows
			// ends the session.
			String commandEnd = "');\r\n.\r\n";
			// keep the link inside the script's string literal
			String escapedLink = link.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
					.replace("\n", "\\n");
			// Backslashes are doubled before quotes are escaped, so the backslashes added for
			// quotes are not doubled again; the link a'b\c is sent as
			// highlighter.highlight('a\'b\\c');
			br.write(commandStart + escapedLink + commandEnd);
			br.write("quit\r\n");
			br.flush();
			br.close();
			sock.close();
		} catch (UnknownHostException e) {
			showMessage("Unable to connect to Collaber. Make sure Collaber is running.", "Collaber Shell",
					SWT.OK | SWT.ICON_ERROR);
		} catch (IOException e) {
			showMessage("Unable to connect to Collaber. Make sure Collaber is running.", "Collaber Shell",
					SWT.OK | SWT.ICON_ERROR);
		}
	}

	private static void runFile(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {
			showMessage("Unable to open file: " + filePath, "Collaber Shell", SWT.OK | SWT.ICON_ERROR);
			return;
		}
		try {
			Socket sock = new Socket();
			sock.connect(new InetSocketAddress("127.0.0.1", 7690), 500);
			BufferedWriter br = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			// The runfile line ends with a bare newline, while the path and quit lines end with
			// CRLF; the path is sent as given on its own line.
			br.write("runfile\n");
			br.write(filePath + "\r\n");
			br.write("quit\r\n");
			// Closing the writer flushes the buffered commands before the socket is closed.
			br.close();
			sock.close();
		} catch (UnknownHostException e) {
			showMessage("Unable to connect to Collaber. Make sure Collaber is running.", "Collaber Shell",
					SWT.OK | SWT.ICON_ERROR);
		} catch (IOException e) {
			showMessage("Unable to connect to Collaber. Make sure Collaber is running.", "Collaber Shell",
					SWT.OK | SWT.ICON_ERROR);
		}
	}

	private static void openFile(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {
			showMessage("Unable to open file: " + filePath, "Collaber Shell", SWT.OK | SWT.ICON_ERROR);
			return;
		}
		try {
			Socket sock = new Socket();
			sock.connect(new InetSocketAddress("127.0.0.1", 7690), 500);
			BufferedWriter br = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			br.write("runscript\r\n");
			br.write(getOpenFileScript(filePath));
			br.write("quit\r\n");
			br.flush();
			br.close();
			sock.close();
		} catch (UnknownHostException e) {
			showMessage("Unable to connect to Collaber. Make sure Collaber is running.", "Collaber Shell",
					SWT.OK | SWT.ICON_ERROR);
		} catch (IOException e) {
			showMessage("Unable to connect to Collaber. Make sure Collaber is running.", "Collaber Shell",
					SWT.OK | SWT.ICON_ERROR);
		}
	}

	private static String getOpenFileScript(String filePath) {
		// replaceAll treats both arguments as regex text: the pattern matches one backslash and
		// the replacement writes two, so C:\a becomes C:\\a inside the script literal.
		filePath = filePath.replaceAll("\\\\", "\\\\\\\\");
		// keep the path inside the script's string literal
		filePath = filePath.replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
		StringBuffer sb = new StringBuffer();
		sb.append("var identity=collaber.account.identity;\r\n");
		// Only the .csi and .ccd endings add a call; any other file yields a script that only
		// declares identity and then ends.
		if (filePath.endsWith(".csi")) {
			sb.append("identity.openInvitation(\"" + filePath + "\");\r\n");
		} else if (filePath.endsWith(".ccd")) {
			sb.append("identity.importContact(\"" + filePath + "\");\r\n");
		}
		sb.append(".\r\n");
		return sb.toString();
	}

	private static int showMessage(String message, String title, int style) {
		// A new Display and Shell are created for each message. open blocks until the box is
		// dismissed and returns the SWT id of the button that was pressed.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setActive();
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setText(title);
		messageBox.setMessage(message);
		return messageBox.open();
	}

	private static void showHelpDialog(String[] args) {
		String s = "";
		// Each argument gets a trailing comma, so the arguments a b c show as a,b,c, and no
		// arguments show an empty message.
		for (int x = 0; x < args.length; x++) {
			s += args[x] + ",";
		}
		showMessage(s, "Collaber Shell", SWT.OK | SWT.ICON_INFORMATION);
	}

	private static String getHelpString() {
		return "Test";
	}

}
