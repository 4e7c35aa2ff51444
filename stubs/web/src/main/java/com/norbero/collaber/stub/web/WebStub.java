/*
 * Stand-in for the vendor web servers that Collaber talks to and that cannot be had (hosts *.example in the code):
 *   directory.example/collaber/directory1.php           public contact directory (register, unregister, search; 001)
 *   www.relay-vendor.example/activate/activate.php      relay licence activation: always refuses (003)
 *   www.vendor.example/users/messageno.php, message.php start-up news number and page (007)
 *   www.mailer.example/feedback/feedback.php            feedback and problem reports, zipped log attached (007)
 *   www.invite-service.example/invite/invitation.php    space invitation by e-mail with its .csi file (007)
 *   www.invites.example/activate/importercsv.php        address book import from CSV/LDIF files (007)
 *   www.invites.example/activate/importer.php           web-mail sign-in import: answers as a failed sign-in (007)
 *   www.invites.example/activate/invite.php             invitations to Collaber by e-mail (007)
 * The program reaches it as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; requests come with
 * absolute URIs and are dispatched on host and path. No mail is sent: each message is written as readable files
 * to <data>/outbox. Port: first argument or -Dcollaber.web.port (7680); data folder: -Dcollaber.web.data (web-data).
 * News: -Dcollaber.web.news.number / -Dcollaber.web.news.page, else <data>/news/messageno.txt and message.html.
 */
package com.norbero.collaber.stub.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStub {

	private static final String TEXT = "text/plain; charset=UTF-8";

	private final File data;
	private final Map<String, String[]> directory = new LinkedHashMap<String, String[]>();
	private final AtomicInteger seq = new AtomicInteger();

	/** An uploaded file of a multipart form. */
	record Upload(String name, byte[] bytes) {
	}

	/** A decoded form: text fields and uploaded files by field name. */
	record Form(Map<String, String> fields, Map<String, Upload> files) {
		String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}
	}

	public WebStub(File data) throws IOException {
		this.data = data;
		data.mkdirs();
		File f = new File(data, "directory.txt");
		if (f.exists()) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String[] e = line.split("\t", -1);
				if (e.length == 6) {
					directory.put(e[0], e);
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("collaber.web.port", 7680);
		HttpServer server = new WebStub(new File(System.getProperty("collaber.web.data", "web-data"))).start(port);
		System.out.println("Collaber web stand-in on 127.0.0.1:" + server.getAddress().getPort()
				+ " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getAddress().getPort() + ")");
	}

	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestURI().getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			}
			host = host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			System.out.println(ex.getRequestMethod() + " " + host + path);
			switch (host + path) {
			case "directory.example/collaber/directory1.php":
				reply(ex, 200, TEXT, directory(new String(body, StandardCharsets.UTF_8)));
				break;
			case "www.relay-vendor.example/activate/activate.php":
				// licence server: no key is ever accepted here; anything but "OK" is a refusal
				reply(ex, 200, TEXT, "INVALID");
				break;
			case "www.vendor.example/users/messageno.php":
				reply(ex, 200, TEXT, news("number", "messageno.txt").trim());
				break;
			case "www.vendor.example/users/message.php":
				String page = news("page", "message.html");
				reply(ex, page.isEmpty() ? 404 : 200, "text/html; charset=UTF-8", page);
				break;
			case "www.mailer.example/feedback/feedback.php":
			case "www.invite-service.example/invite/invitation.php":
				reply(ex, 200, TEXT, formMail(path.contains("feedback") ? "feedback" : "invitation", form(ex, body)));
				break;
			case "www.invites.example/activate/importercsv.php":
				Form f = form(ex, body);
				Upload u = f.files().get("file");
				reply(ex, u == null ? 404 : 200, TEXT, u == null ? "no file" : importBook(f.get("format"), decode(u.bytes())));
				break;
			case "www.invites.example/activate/importer.php":
				// a web-mail sign-in service: this stand-in holds no accounts, so every sign-in fails
				reply(ex, 403, TEXT, "Sign-in failed for " + form(ex, body).get("email"));
				break;
			case "www.invites.example/activate/invite.php":
				reply(ex, 200, TEXT, invite(form(ex, body)));
				break;
			default:
				reply(ex, 404, TEXT, "Not found: " + host + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 502, TEXT, String.valueOf(e));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	// ---- public directory: raw (not URL-encoded) fields COMMAND, NAME, EMAIL, IDENTITYID, RELAYS, ENCKEY, SIGNKEY, QUERY

	synchronized String directory(String body) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		String command = p.getOrDefault("COMMAND", ""), id = p.get("IDENTITYID");
		if (command.equals("search")) {
			String q = p.getOrDefault("QUERY", "").trim().toLowerCase();
			StringBuilder sb = new StringBuilder();
			for (String[] e : directory.values()) {
				if (q.equals("*") || e[0].equalsIgnoreCase(q) || e[1].toLowerCase().contains(q) || e[2].toLowerCase().contains(q)) {
					sb.append("OK\n");
					for (String s : e) {
						sb.append(s).append('\n');
					}
				}
			}
			return sb.toString();
		}
		if (id == null || !(command.equals("register") || command.equals("unregister"))) {
			return "ERROR unknown request";
		}
		// a register carrying only the identity is how the client unregisters
		if (command.equals("unregister") || !p.containsKey("ENCKEY")) {
			directory.remove(id);
		} else {
			directory.put(id, new String[] { id, p.getOrDefault("NAME", ""), p.getOrDefault("EMAIL", ""),
					p.getOrDefault("RELAYS", "").replaceAll(",+$", ""), p.get("ENCKEY"), p.getOrDefault("SIGNKEY", "") });
		}
		StringBuilder sb = new StringBuilder();
		for (String[] e : directory.values()) {
			sb.append(String.join("\t", e).replaceAll("[\r\n]", " ")).append('\n');
		}
		Files.write(new File(data, "directory.txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return "OK";
	}

	// ---- start-up news

	private String news(String property, String file) throws IOException {
		String v = System.getProperty("collaber.web.news." + property);
		File f = new File(new File(data, "news"), file);
		return v != null ? v : f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	// ---- forms (urlencoded as HTTPClient's Post(file, NVPair[]) sends, or multipart from Codecs.mpFormDataEncode)

	static Form form(HttpExchange ex, byte[] body) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Form f = new Form(new LinkedHashMap<String, String>(), new LinkedHashMap<String, Upload>());
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && b.find()) {
			String s = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
			String[] parts = s.split(Pattern.quote("\r\n--" + b.group(1)));
			for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
				int h = parts[i].indexOf("\r\n\r\n");
				String head = parts[i].substring(0, h), content = parts[i].substring(h + 4);
				Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (!n.find()) {
					continue;
				}
				if (fn.find()) {
					f.files().put(n.group(1), new Upload(new File(fn.group(1).replace('\\', '/')).getName(),
							content.getBytes(StandardCharsets.ISO_8859_1)));
				} else {
					f.fields().put(n.group(1), content);
				}
			}
		} else {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					f.fields().put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return f;
	}

	// ---- outbox: each mail is a folder with message.txt and its attachments

	private File mail(String kind, String to, String subject, String text, Map<String, Upload> files) throws IOException {
		File dir = new File(new File(data, "outbox"), new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-"
				+ seq.incrementAndGet() + "-" + kind);
		dir.mkdirs();
		StringBuilder sb = new StringBuilder("To: " + to + "\nSubject: " + subject + "\nDate: " + new Date() + "\n");
		for (Map.Entry<String, Upload> e : files.entrySet()) {
			Files.write(new File(dir, e.getValue().name()).toPath(), e.getValue().bytes());
			sb.append("Attachment: " + e.getValue().name() + " (" + e.getKey() + ", " + e.getValue().bytes().length + " bytes)\n");
		}
		sb.append('\n').append(text).append('\n');
		Files.write(new File(dir, "message.txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("  mail to " + to + " kept in " + dir);
		return dir;
	}

	String formMail(String kind, Form f) throws IOException {
		String to = f.get("esh_formmail_recipient").isEmpty() ? f.get("Recipient_Email_Address") : f.get("esh_formmail_recipient");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : f.fields().entrySet()) {
			if (!e.getKey().startsWith("esh_formmail_") && !e.getKey().equals("formmail_submit")) {
				sb.append(e.getKey().replace('_', ' ')).append(e.getValue().contains("\n") ? ":\n" : ": ").append(e.getValue()).append('\n');
			}
		}
		return "OK " + mail(kind, to, f.get("esh_formmail_subject"), sb.toString(), f.files()).getName();
	}

	/** invite.php: contacts are "first\tlast\temail" lines; one mail per contact. */
	String invite(Form f) throws IOException {
		int n = 0;
		for (String line : f.get("contacts").split("\n")) {
			String[] c = line.split("\t");
			if (c.length == 3 && c[2].contains("@")) {
				String name = (c[0].trim() + " " + c[1].trim()).trim();
				mail("invite", name + " <" + c[2].trim() + ">", f.get("subject"),
						(f.get("salutation") + " " + name).trim() + ",\n\n" + f.get("message"), Map.of());
				n++;
			}
		}
		return "OK " + n + " invitations sent";
	}

	// ---- address book import: answers "name\temail" lines

	static String decode(byte[] b) {
		if (b.length > 1 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE || b[0] == (byte) 0xFE && b[1] == (byte) 0xFF)) {
			return new String(b, StandardCharsets.UTF_16);
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString().replace("\uFEFF", "");
		} catch (CharacterCodingException e) {
			return new String(b, Charset.forName("windows-1252"));
		}
	}

	static String importBook(String format, String text) {
		StringBuilder out = new StringBuilder();
		if (format.equals("tbldif")) {
			for (String record : text.replace("\r\n", "\n").replace("\n ", "").split("\n\\s*\n")) {
				Map<String, String> a = new LinkedHashMap<String, String>();
				for (String line : record.split("\n")) {
					int i = line.indexOf(':');
					if (i > 0 && !line.startsWith("#")) {
						String v = line.substring(i + 1);
						v = v.startsWith(":") ? new String(Base64.getMimeDecoder().decode(v.substring(1).trim()), StandardCharsets.UTF_8) : v.trim();
						a.putIfAbsent(line.substring(0, i).toLowerCase(), v);
					}
				}
				entry(out, a.get("cn"), a.get("givenname"), null, a.get("sn"), a.get("mail"));
			}
			return out.toString();
		}
		String first = text.split("\r?\n", 2)[0];
		char d = first.split(";", -1).length > first.split(",", -1).length ? ';' : ',';
		List<List<String>> rows = csv(text, d);
		if (rows.isEmpty()) {
			return "";
		}
		List<String> head = new ArrayList<String>();
		for (String h : rows.get(0)) {
			head.add(h.trim().toLowerCase());
		}
		int mail = col(head, "e-mail address", "primary email", "email address", "e-mail", "email");
		int name = col(head, "name", "display name"), fn = col(head, "first name"), mn = col(head, "middle name"), ln = col(head, "last name");
		int start = 1;
		if (mail < 0 && format.equals("tb")) {
			// Thunderbird without (or with a translated) header: first, last, display, nickname, primary email
			fn = 0;
			ln = 1;
			name = 2;
			mail = 4;
			start = 0;
		}
		for (List<String> r : rows.subList(start, rows.size())) {
			entry(out, cell(r, name), cell(r, fn), cell(r, mn), cell(r, ln), cell(r, mail));
		}
		return out.toString();
	}

	private static void entry(StringBuilder out, String display, String first, String middle, String last, String mail) {
		if (mail == null || !mail.contains("@")) {
			return;
		}
		String name = display == null ? "" : display.trim();
		if (name.isEmpty()) {
			for (String s : new String[] { first, middle, last }) {
				name += s == null || s.isBlank() ? "" : " " + s.trim();
			}
		}
		name = name.trim().isEmpty() ? mail : name.trim();
		out.append(name.replaceAll("\\s+", " ")).append('\t').append(mail.trim()).append('\n');
	}

	private static int col(List<String> head, String... names) {
		for (String n : names) {
			if (head.contains(n)) {
				return head.indexOf(n);
			}
		}
		return -1;
	}

	private static String cell(List<String> r, int i) {
		return i >= 0 && i < r.size() ? r.get(i) : null;
	}

	static List<List<String>> csv(String s, char d) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder f = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quoted) {
				if (c != '"') {
					f.append(c);
				} else if (i + 1 < s.length() && s.charAt(i + 1) == '"') {
					f.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == d) {
				row.add(f.toString());
				f.setLength(0);
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					i++;
				}
				row.add(f.toString());
				f.setLength(0);
				rows.add(row);
				row = new ArrayList<String>();
			} else {
				f.append(c);
			}
		}
		if (f.length() > 0 || !row.isEmpty()) {
			row.add(f.toString());
			rows.add(row);
		}
		return rows;
	}
}
