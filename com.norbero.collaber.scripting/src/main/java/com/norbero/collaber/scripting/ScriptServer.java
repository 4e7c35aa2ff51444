package com.norbero.collaber.scripting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Takes scripts from the Collaber shell on local port 7690, one connection at a time, line by line:
 * "runscript" then the script's lines up to a lone ".", "runfile" then a path, "quit". Every script runs on
 * this server's thread, which is the thread that creates the ScriptRunner, as Rhino requires.
 */
public class ScriptServer extends Thread {

	public static final int PORT = 7690;

	public ScriptServer() {
		super("Collaber script server");
		// A daemon thread, so it never keeps the JVM alive.
		setDaemon(true);
		// The thread starts itself, so constructing a server is enough to start serving.
		start();
	}

	public void run() {
		// Bound to loopback only, with a backlog of 50 waiting connections.
		try (ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress())) {
			while (true) {
				// An IOException ends only the current connection; the loop goes on accepting.
				try (Socket sock = server.accept()) {
					serve(new BufferedReader(new InputStreamReader(sock.getInputStream())));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve(BufferedReader in) throws IOException {
		String line;
		// "quit" or end of stream closes the connection. Unknown lines are ignored.
		while ((line = in.readLine()) != null && !line.equals("quit")) {
			if (line.equals("runscript")) {
				StringBuilder script = new StringBuilder();
				// A script missing its closing "." still runs, with the lines read before end of
				// stream.
				while ((line = in.readLine()) != null && !line.equals(".")) {
					script.append(line).append('\n');
				}
				CollaberScriptingPlugin.getScriptRunner().runScript(script.toString());
			} else if (line.equals("runfile") && (line = in.readLine()) != null) {
				CollaberScriptingPlugin.getScriptRunner().runFile(line);
			}
		}
	}
}
