/*
 * Adds to ContentConnection the parts of the URL, the request method and properties, and the
 * response status and header fields. The response reads and the setters declare IOException, while
 * the URL parts do not.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.IOException;

/**
 * An HTTP connection from Connector.open.
 */
public interface HttpConnection extends ContentConnection {

	long getDate() throws IOException;

	long getExpiration() throws IOException;

	String getFile();

	/**
	 * Headers can be read by position, with getHeaderFieldKey giving the name at the same index as
	 * this value.
	 */
	String getHeaderField(int index) throws IOException;

	String getHeaderField(String name) throws IOException;

	long getHeaderFieldDate(String name, long def) throws IOException;

	int getHeaderFieldInt(String name, int def) throws IOException;

	String getHeaderFieldKey(int index) throws IOException;

	String getHost();

	long getLastModified() throws IOException;

	int getPort();

	String getProtocol();

	String getQuery();

	String getRef();

	String getRequestMethod();

	String getRequestProperty(String key);

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	String getURL();

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;
}
