/*
 * Serves files from the app's folder on external storage over HTTP, listening only on the loopback
 * address. One static instance is kept; startServer and stopServer are synchronized on the class
 * so concurrent calls cannot create two servers on the same port. serve maps each request path to
 * a file under the folder and answers 404 for anything that is not a file inside it.
 */
package com.minonix.iportal.service.httpserver;

import com.minonix.iportal.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地http服务：提供下载文件夹中的文件，只监听127.0.0.1
 */
public class SimpleServer extends NanoHTTPD {

	public static final int PORT = 18089;
	private static SimpleServer server;

	private SimpleServer() {
		super("127.0.0.1", PORT);
	}

	public static synchronized void startServer() throws IOException {
		// A server that exists but is no longer alive is replaced by a fresh instance, so a
		// repeated start is a no-op only while the current one is running.
		if (server == null || !server.isAlive()) {
			server = new SimpleServer();
			// The second argument makes NanoHTTPD's listener a daemon thread, so it does not keep
			// the process alive.
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		}
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		File folder = new File(FileUtil.EXTERNALS_STORAGE + "/com.minonix.iportal/");
		// The request URI, leading slash included, is resolved as a child path of the folder.
		File file = new File(folder, session.getUri());
		// Canonical paths resolve any .. segments, so a URI such as /../x lands outside the folder
		// and gets 404.
		if (!file.isFile() || !isInside(folder, file)) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
		try {
			return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
					new FileInputStream(file), file.length());
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
		}
	}

	private static boolean isInside(File folder, File file) {
		try {
			// The separator is appended so a sibling folder whose name merely starts with the same
			// text does not count as inside.
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
