/*
 * Checks that HttpService, taken as the first service the application started, serves files from
 * the com.minonix.iportal folder on external storage at SimpleServer.PORT. It answers 404 for a
 * missing file and stops listening after SimpleServer.stopServer. The service is created and
 * started twice before any request, so the requests also show that a second start leaves a working
 * server.
 */
package com.minonix.iportal.service.httpserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.minonix.iportal.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	@Test
	public void servesDownloadFolderUntilStopped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The assertion fails unless the first service the application recorded as started is
		// HttpService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HttpService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(HttpService.class, started).create().startCommand(0, 1);
		Robolectric.buildService(HttpService.class, started).create().startCommand(0, 2);

		File dir = new File(FileUtil.EXTERNALS_STORAGE + "/com.minonix.iportal/");
		dir.mkdirs();
		// The zero and the 255 (stored as byte -1) make the comparison fail if the body is decoded
		// as text or its sign changes.
		byte[] bytes = { 1, 2, 3, 0, (byte) 255 };
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"))) {
			out.write(bytes);
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SimpleServer.PORT + "/a.bin").openConnection();
		assertArrayEquals(bytes, c.getInputStream().readAllBytes());
		c = (HttpURLConnection) new URL("http://127.0.0.1:" + SimpleServer.PORT + "/missing.bin").openConnection();
		assertEquals(404, c.getResponseCode());

		SimpleServer.stopServer();
		boolean open;
		try (Socket s = new Socket("127.0.0.1", SimpleServer.PORT)) {
			open = true;
		} catch (java.io.IOException e) {
			open = false;
		}
		assertFalse(open);
	}
}
