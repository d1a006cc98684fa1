/*
 * Every Client request and every invalidate call goes through port(), so the first one in a run
 * starts the server and later ones reuse it. The server, its sessions and the H2 database named
 * fcms then last for the rest of the JVM, which is why tests check counts as differences. Client
 * keeps cookies between requests, and queryOne reads the app's data over its own JDBC connection.
 */
package com.ixbevan.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configurations;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts src/main/webapp (web.xml, jetty-env.xml, JSPs) once in an embedded Jetty, as jetty:run
 * does, and talks to it over plain HTTP/1.0 from a chosen loopback address.
 */
public class WebApp {

	private static int port = 0;
	private static WebAppContext webapp;

	/**
	 * Synchronized so that concurrent first calls start only one server; port stays 0 until the
	 * start succeeds.
	 */
	public static synchronized int port() throws Exception {
		if (port == 0) {
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			// Env and Plus configurations read jetty-env.xml and bind its JNDI resources, which
			// the app's data source needs.
			Configurations.setServerDefault(server).add(new EnvConfiguration(), new PlusConfiguration(),
				new AnnotationConfiguration());

			webapp = new WebAppContext("src/main/webapp", "/fcms");
			// UserLogFilter logs only on a listed server: list this machine's own address.
			File override = File.createTempFile("override-web", ".xml");
			override.deleteOnExit();
			Files.writeString(override.toPath(), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\">"
				+ "<filter><filter-name>UserLogFilter</filter-name><init-param><param-name>log_server_ip_list</param-name>"
				+ "<param-value>" + InetAddress.getLocalHost().getHostAddress() + "</param-value></init-param></filter></web-app>");
			// Override descriptors apply after web.xml, so this init-param replaces the one
			// declared there.
			webapp.addOverrideDescriptor(override.getPath());
			server.setHandler(webapp);
			server.start();
			// No port was set on the connector, so the bound port is read back after start.
			port = connector.getLocalPort();
		}
		return port;
	}

	/** Ends a session on the server side, as its expiry does. */
	public static void invalidate(String sessionId) throws Exception {
		port();
		webapp.getSessionHandler().getSession(sessionId).invalidate();
	}

	/** The app's own database, as jetty-env.xml binds it. */
	public static String queryOne(String sql, String... params) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so this
		// connection sees what the app writes in the same JVM.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:fcms;DB_CLOSE_DELAY=-1", "sa", "");
			 PreparedStatement pstmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) pstmt.setString(i + 1, params[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Returns the first column of the first row, or null when there is no row.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Takes name, value pairs; only the values are URL-encoded as UTF-8, and an odd count throws
	 * on the missing value.
	 */
	public static String form(String... nameValues) throws Exception {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			if (buf.length() > 0) buf.append('&');
			buf.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return buf.toString();
	}

	public static class Response {
		public int status;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body;

		public String text() {
			return text(StandardCharsets.UTF_8);
		}

		public String text(Charset charset) {
			return new String(body, charset);
		}
	}

	/** A browser: keeps its cookies and always connects from the same loopback address. */
	public static class Client {
		/**
		 * Local address the socket binds to, so the server sees requests coming from it.
		 */
		private final String from;
		public final Map<String, String> cookies = new LinkedHashMap<String, String>();

		public Client(String from) {
			this.from = from;
		}

		public Client() {
			this("127.0.0.1");
		}

		public String sessionId() {
			String id = cookies.get("JSESSIONID");
			// Drops everything from the first dot, e.g. abc.node0 becomes abc, the form that
			// invalidate looks sessions up by.
			return id == null ? null : id.replaceAll("\\..*", "");
		}

		public Response get(String path) throws Exception {
			return send("GET", path, null, new byte[0]);
		}

		public Response post(String path, String form) throws Exception {
			return send("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
		}

		/** fields: name, value pairs; a value of the form "file:NAME:CONTENT" is sent as a file. */
		public Response multipart(String path, String... fields) throws Exception {
			String boundary = "----fcmsboundary";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < fields.length; i += 2) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"";
				String value = fields[i + 1];
				if (value.startsWith("file:")) {
					// Splitting at most twice keeps colons in the content: file:a.txt:x:y sends
					// x:y as a.txt.
					String[] file = value.split(":", 3);
					head += "; filename=\"" + file[1] + "\"\r\nContent-Type: application/octet-stream";
					value = file[2];
				}
				out.write((head + "\r\n\r\n" + value + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return send("POST", path, "multipart/form-data; boundary=" + boundary, out.toByteArray());
		}

		public Response send(String method, String path, String contentType, byte[] body) throws Exception {
			try (Socket socket = new Socket()) {
				// Port 0 lets the system pick the local port while the address stays fixed.
				socket.bind(new InetSocketAddress(from, 0));
				socket.connect(new InetSocketAddress("127.0.0.1", port()));
				// HTTP/1.0 makes the server close the connection after one response, which is what
				// readAllBytes below waits for.
				StringBuilder req = new StringBuilder(method + " " + path + " HTTP/1.0\r\nHost: 127.0.0.1\r\n");
				if (!cookies.isEmpty()) {
					req.append("Cookie: ");
					cookies.forEach((k, v) -> req.append(k).append('=').append(v).append("; "));
					req.append("\r\n");
				}
				if (contentType != null) req.append("Content-Type: ").append(contentType).append("\r\n");
				req.append("Content-Length: ").append(body.length).append("\r\n\r\n");
				OutputStream out = socket.getOutputStream();
				out.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();

				InputStream in = socket.getInputStream();
				byte[] all = in.readAllBytes();
				// Headers end at the first blank line, and the body starts four bytes later, after
				// CR LF CR LF.
				int end = new String(all, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
				String[] lines = new String(all, 0, end, StandardCharsets.ISO_8859_1).split("\r\n");
				Response res = new Response();
				res.status = Integer.parseInt(lines[0].split(" ")[1]);
				for (int i = 1; i < lines.length; i++) {
					// Names are lowercased for lookups such as headers.get("content-type"); a
					// repeated header keeps only its last value.
					String name = lines[i].substring(0, lines[i].indexOf(':')).toLowerCase();
					String value = lines[i].substring(lines[i].indexOf(':') + 1).trim();
					res.headers.put(name, value);
					if (name.equals("set-cookie")) {
						// Only the name=value part before the first ; is kept, and a newer value
						// for the same name replaces the old one.
						String pair = value.split(";")[0];
						cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
				}
				res.body = java.util.Arrays.copyOfRange(all, end + 4, all.length);
				return res;
			}
		}
	}
}
