/*
 * Opens connections by name, in the style of a generic connection factory. open(name, mode) checks
 * the mode, parses the name as a java.net URL, opens a URLConnection with caching off and its
 * input/output flags set from the mode, and then wraps it. HTTP connections get
 * AndroidHttpConnection and others get AndroidStreamConnection. The wrappers form a chain (stream,
 * then content, then HTTP), and every layer delegates to the same underlying URLConnection. The
 * static stream helpers open in READ_WRITE mode and hand back only a stream.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Connector {
	/** Access mode READ: Open the connection for reading. */
	public static final int READ = 1;
	/** Access mode READ_WRITE: Open the connection for reading and writing. */
	public static final int READ_WRITE = 3;
	/** Access mode WRITE: Open the connection for writing. */
	public static final int WRITE = 2;
	/**
	 * open returns null for names that begin with this prefix and does not open them.
	 */
	private static String SMS_CONNECTION_PREFIX = "sms://";

	/**
	 * Adds content metadata to the stream wrapper by reading the URLConnection's encoding, length
	 * and type.
	 */
	private static class AndroidContentConnection extends
			AndroidStreamConnection implements ContentConnection {
		protected AndroidContentConnection(URLConnection conn) {
			super(conn);
		}

		public String getEncoding() {
			return urlConnection.getContentEncoding();
		}

		/**
		 * URLConnection reports -1 when the length is unknown, and the int is widened to long, so
		 * callers also see -1.
		 */
		public long getLength() {
			return urlConnection.getContentLength();
		}

		public String getType() {
			return urlConnection.getContentType();
		}
	}

	/**
	 * Keeps a second, typed reference to the same connection so HTTP-only calls need no cast; URL
	 * parts are read through getURL() on each call.
	 */
	private static class AndroidHttpConnection extends
			AndroidContentConnection implements HttpConnection {
		protected HttpURLConnection httpURLConnection = null;

		protected AndroidHttpConnection(HttpURLConnection conn) {
			super(conn);
			httpURLConnection = conn;
		}

		public long getDate() throws IOException {
			return httpURLConnection.getDate();

		}

		public long getExpiration() throws IOException {
			return httpURLConnection.getExpiration();

		}

		public String getFile() {
			return httpURLConnection.getURL().getFile();
		}

		public String getHeaderField(int index) throws IOException {
			return httpURLConnection.getHeaderField(index);

		}

		public String getHeaderField(String name) throws IOException {
			return httpURLConnection.getHeaderField(name);

		}

		public long getHeaderFieldDate(String name, long def)
				throws IOException {
			return httpURLConnection.getHeaderFieldDate(name, def);

		}

		public int getHeaderFieldInt(String name, int def) throws IOException {
			return httpURLConnection.getHeaderFieldInt(name, def);

		}

		public String getHeaderFieldKey(int index) throws IOException {
			return httpURLConnection.getHeaderFieldKey(index);

		}

		public String getHost() {
			return httpURLConnection.getURL().getHost();
		}

		public long getLastModified() throws IOException {
			return httpURLConnection.getLastModified();
		}

		/**
		 * java.net.URL gives -1 when the URL names no explicit port.
		 */
		public int getPort() {
			return httpURLConnection.getURL().getPort();
		}

		public String getProtocol() {
			return httpURLConnection.getURL().getProtocol();
		}

		public String getQuery() {
			return httpURLConnection.getURL().getQuery();
		}

		public String getRef() {
			return httpURLConnection.getURL().getRef();
		}

		public String getRequestMethod() {
			return httpURLConnection.getRequestMethod();
		}

		public String getRequestProperty(String key) {
			return httpURLConnection.getRequestProperty(key);
		}

		public int getResponseCode() throws IOException {
			return httpURLConnection.getResponseCode();
		}

		public String getResponseMessage() throws IOException {
			return httpURLConnection.getResponseMessage();
		}

		public String getURL() {
			return httpURLConnection.getURL().toString();
		}

		public void setRequestMethod(String method) throws IOException {
			httpURLConnection.setRequestMethod(method);

		}

		public void setRequestProperty(String key, String value)
				throws IOException {
			httpURLConnection.setRequestProperty(key, value);
		}

		/**
		 * The base wrapper's close does nothing; this one disconnects the HttpURLConnection.
		 */
		public void close() throws IOException {
			httpURLConnection.disconnect();
		}
	}

	/**
	 * Streams come straight from the URLConnection, and the Data variants wrap a fresh stream on
	 * each call.
	 */
	private static class AndroidStreamConnection implements StreamConnection {
		/** Underlying URL connection. */
		protected URLConnection urlConnection = null;

		protected AndroidStreamConnection(URLConnection conn) {
			urlConnection = conn;
		}

		public void close() throws IOException {
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		public InputStream openInputStream() throws IOException {
			return urlConnection.getInputStream();
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public OutputStream openOutputStream() throws IOException {
			return urlConnection.getOutputStream();
		}
	}

	/**
	 * Defaults to READ_WRITE, so the connection is set up for both input and output.
	 */
	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE);
	}

	public static Connection open(String name, int mode) throws IOException {
		// Only the mode values 1, 2 and 3 pass; 0 or any other number throws, and so does a null
		// name.
		if (name == null || (mode != READ && mode != READ_WRITE && mode != WRITE))
			throw new IllegalArgumentException();

		if (name.startsWith(SMS_CONNECTION_PREFIX)) {
			return null;

		} else {

			URL url;
			try {
				// A malformed name is reported as ConnectionNotFoundException instead of
				// MalformedURLException.
				url = new URL(name);
			} catch (MalformedURLException e) {
				throw new ConnectionNotFoundException();
			}

			URLConnection urlConnection = url.openConnection();

			urlConnection.setUseCaches(false);

			// READ (1) sets doInput true and doOutput false, WRITE (2) does the reverse, and
			// READ_WRITE (3) sets both.
			urlConnection.setDoInput(mode == READ || mode == READ_WRITE);

			urlConnection.setDoOutput(mode == WRITE || mode == READ_WRITE);

			// HTTP is tested first because AndroidHttpConnection is the narrower case; testing the
			// general URLConnection first would always pick the stream wrapper.
			if (urlConnection instanceof HttpURLConnection)
				return new AndroidHttpConnection((HttpURLConnection) urlConnection);

			else if (urlConnection instanceof URLConnection)
				return new AndroidStreamConnection(urlConnection);
		}

		return null;
	}

	/**
	 * The timeouts flag is not read, so this is the same as open(name, mode).
	 */
	public static Connection open(String name, int mode, boolean timeouts)
			throws IOException {
		return open(name, mode);
	}

	public static DataInputStream openDataInputStream(String name)
			throws IOException {
		// The Connection itself is not returned. The result is null when open gives null or when
		// the connection is not an InputConnection.
		Connection conn = open(name);
		if (conn != null && conn instanceof InputConnection)
			return ((InputConnection) conn).openDataInputStream();
		return null;
	}

	public static DataOutputStream openDataOutputStream(String name)
			throws IOException {
		// Follows the same pattern as openDataInputStream but checks for OutputConnection.
		Connection conn = open(name);
		if (conn != null && conn instanceof OutputConnection)
			return ((OutputConnection) conn).openDataOutputStream();
		return null;
	}

	public static InputStream openInputStream(String name) throws IOException {
		Connection conn = open(name);
		if (conn != null && conn instanceof InputConnection)
			return ((InputConnection) conn).openInputStream();
		return null;
	}

	public static OutputStream openOutputStream(String name) throws IOException {
		Connection conn = open(name);
		if (conn != null && conn instanceof OutputConnection)
			return ((OutputConnection) conn).openOutputStream();
		return null;
	}
}
