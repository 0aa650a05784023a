/*
 * Builds, without opening it, an HTTP connection for resumable downloads, with 15-second connect
 * and read timeouts.
 */
package com.youku.base.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDelegate {

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * A GET of url that asks for the bytes from startPosition on (Range header) when it is above 0,
	 * so a partial file can be resumed. Redirects are followed.
	 */
	public static HttpURLConnection createConnection(String url, long startPosition) throws IOException {
		// This only configures the connection; the request is sent when the caller connects or
		// reads from it.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		if (startPosition > 0) {
			// The range is open-ended: a startPosition of 4096 asks for byte 4096 to the end, and
			// 0 or less sends no Range and fetches the whole body.
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-");
		}
		return conn;
	}
}
