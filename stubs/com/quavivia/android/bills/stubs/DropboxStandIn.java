/*
 * TEST STAND-IN, not part of the app: a local replacement for the Dropbox API servers, which can't
 * be reached here. install() places it beneath the real Dropbox SDK client through
 * URL.setURLStreamHandlerFactory, so the app's own Dropbox code runs unchanged; only https URLs to
 * api.dropboxapi.com and content.dropboxapi.com are answered here (in-process, no network), any other
 * https URL goes to Java's own handler. It answers the three calls the app makes:
 * 2/users/get_current_account, 2/files/upload and 2/files/download, keeping the uploaded files in a
 * local folder. Any non-empty bearer token is accepted (sign-in is not rebuilt).
 */
package com.quavivia.android.bills.stubs;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DropboxStandIn extends URLStreamHandler {

	/** JVM-wide, since the URL factory can be set only once per JVM. */
	private static final String FOLDER = "bills.dropbox.standin.folder";
	private static final String ACCOUNT = "{\"account_id\":\"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\","
			+ "\"name\":{\"given_name\":\"Local\",\"surname\":\"User\",\"familiar_name\":\"Local\","
			+ "\"display_name\":\"Local User\",\"abbreviated_name\":\"LU\"},\"email\":\"local@localhost\","
			+ "\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"https://localhost/\","
			+ "\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},"
			+ "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";

	private final URL javaHttps;

	private DropboxStandIn(URL javaHttps) {
		this.javaHttps = javaHttps;
	}

	/** Keeps the files in folder (created if needed); installs the handler on the first call. */
	public static synchronized void install(File folder) throws IOException {
		folder.mkdirs();
		System.setProperty(FOLDER, folder.getAbsolutePath());
		if (System.getProperty(FOLDER + ".installed") != null)
			return;
		final DropboxStandIn handler = new DropboxStandIn(new URL("https://localhost/"));
		URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? handler : null);
		System.setProperty(FOLDER + ".installed", "true");
	}

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return openConnection(u, Proxy.NO_PROXY);
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws IOException {
		if (u.getHost().endsWith(".dropboxapi.com"))
			return new Call(u);
		return new URL(javaHttps, u.toExternalForm()).openConnection(p);
	}

	/** One API call: the request is collected, then answered on the first look at the response. */
	private static final class Call extends HttpURLConnection {
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		private byte[] answer;

		Call(URL u) {
			super(u);
		}

		@Override
		public void connect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public void disconnect() {
		}

		@Override
		public OutputStream getOutputStream() {
			return body;
		}

		@Override
		public int getResponseCode() throws IOException {
			if (answer == null)
				respond();
			return responseCode;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (getResponseCode() >= 400)
				throw new IOException("HTTP " + responseCode);
			return new ByteArrayInputStream(answer);
		}

		@Override
		public InputStream getErrorStream() {
			return responseCode >= 400 ? new ByteArrayInputStream(answer) : null;
		}

		@Override
		public Map<String, List<String>> getHeaderFields() {
			return headers;
		}

		private void respond() throws IOException {
			String auth = getRequestProperty("Authorization");
			String arg = getRequestProperty("Dropbox-API-Arg");
			connected = true;
			File folder = new File(System.getProperty(FOLDER));
			String call = url.getPath();
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
				answer(401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
			} else if (call.equals("/2/users/get_current_account")) {
				answer(200, ACCOUNT);
			} else if (call.equals("/2/files/upload")) {
				String path = path(arg);
				File f = new File(folder, path);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), body.toByteArray());
				answer(200, metadata(path, f));
			} else if (call.equals("/2/files/download")) {
				String path = path(arg);
				File f = new File(folder, path);
				if (!f.isFile()) {
					answer(409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
				} else {
					headers.put("Dropbox-API-Result", Collections.singletonList(metadata(path, f)));
					headers.put("Content-Type", Collections.singletonList("application/octet-stream"));
					responseCode = 200;
					answer = Files.readAllBytes(f.toPath());
				}
			} else {
				answer(400, "Unknown API function: " + call);
			}
		}

		private void answer(int code, String text) {
			responseCode = code;
			answer = text.getBytes(StandardCharsets.UTF_8);
			headers.put("Content-Type", Collections.singletonList("application/json"));
		}

		/** The "path" member of the call's JSON argument. */
		private static String path(String arg) throws IOException {
			JsonParser p = new JsonFactory().createParser(arg);
			while (p.nextToken() != null)
				if (p.getCurrentToken() == JsonToken.FIELD_NAME && "path".equals(p.getCurrentName())) {
					p.nextToken();
					return p.getText();
				}
			throw new IOException("no path in " + arg);
		}

		private static String metadata(String path, File f) {
			String quoted = "\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			String time = java.time.Instant.ofEpochMilli(f.lastModified() / 1000 * 1000).toString();
			return "{\".tag\":\"file\",\"name\":\"" + f.getName() + "\",\"id\":\"id:" + f.getName().hashCode()
					+ "\",\"client_modified\":\"" + time + "\",\"server_modified\":\"" + time
					+ "\",\"rev\":\"" + String.format("%09x", f.lastModified()) + "\",\"size\":" + f.length()
					+ ",\"path_lower\":" + quoted.toLowerCase() + ",\"path_display\":" + quoted + "}";
		}
	}
}
