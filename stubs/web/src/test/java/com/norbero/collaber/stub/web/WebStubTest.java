package com.norbero.collaber.stub.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import HTTPClient.Codecs;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the stand-in as the program does: through the proxy properties, with HttpURLConnection and HTTPClient. */
class WebStubTest {

	@TempDir
	static Path dir;
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new WebStub(dir.toFile()).start(0);
		// set before HTTPConnection is loaded: it reads them once, as in the program
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String directory(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http", "directory.example", 80, "/collaber/directory1.php").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes());
		}
		return new String(c.getInputStream().readAllBytes());
	}

	@Test
	void registerThenSearch() throws Exception {
		directory("COMMAND=register&NAME=Alice Smith&EMAIL=alice@mail.example&IDENTITYID=ID1&RELAYS=relay1,relay2,&ENCKEY=0A0B&SIGNKEY=0C0D&");
		assertEquals("OK\nID1\nAlice Smith\nalice@mail.example\nrelay1,relay2\n0A0B\n0C0D\n", directory("COMMAND=search&QUERY=alice"));
		assertEquals("", directory("COMMAND=search&QUERY=bob"));
		directory("COMMAND=register&IDENTITYID=ID1");
		assertEquals("", directory("COMMAND=search&QUERY=alice"));
	}

	@Test
	void csvImport() throws Exception {
		File csv = dir.resolve("book.csv").toFile();
		Files.writeString(csv.toPath(), "First Name,Middle Name,Last Name,E-mail Address\r\nBob,,\"Jones, Jr\",bob@mail.example\r\n,,,\r\n");
		NVPair[] hdrs = new NVPair[1];
		byte[] data = Codecs.mpFormDataEncode(new NVPair[] { new NVPair("format", "o") },
				new NVPair[] { new NVPair("file", csv.getPath()) }, hdrs);
		HTTPResponse rsp = new HTTPConnection("www.invites.example").Post("/activate/importercsv.php", data, hdrs);
		assertEquals(200, rsp.getStatusCode());
		assertEquals("Bob Jones, Jr\tbob@mail.example\n", rsp.getText());
	}

	@Test
	void activationRefused() throws Exception {
		HTTPConnection con = new HTTPConnection("www.relay-vendor.example");
		con.setAllowUserInteraction(false);
		HTTPResponse rsp = con.Post("activate/activate.php", new NVPair[] { new NVPair("id", "ID1"), new NVPair("key", "ABCD-EFGH-IJKL-MNOP") });
		assertNotEquals("OK", rsp.getText());
	}
}
