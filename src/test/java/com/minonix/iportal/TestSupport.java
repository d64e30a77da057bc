package com.minonix.iportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.minonix.iportal.my.UserDeviceManageActivity;
import com.minonix.iportal.service.LoginService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared by the tests: pump the main looper until a condition holds; the portal stand-in. */
public class TestSupport {

	public static final URI SERVER = URI.create(System.getProperty("iportal.server"));

	/** Runs the main looper until done returns true; fails after timeoutMs. */
	public static void pumpUntil(long timeoutMs, Callable<Boolean> done) throws Exception {
		long deadline = System.nanoTime() + timeoutMs * 1_000_000;
		while (!done.call()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts stubs/portal/PortalServer.java once, on the port of iportal.server, recording in target/portal. */
	public static synchronized void startPortal() throws Exception {
		if (listening()) {
			return;
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/portal/PortalServer.java",
				String.valueOf(SERVER.getPort()), "target/portal").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		pumpUntil(30_000, TestSupport::listening);
	}

	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", SERVER.getPort())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Lines the stand-in recorded in target/portal/NAME. */
	public static List<String> recorded(String name) throws Exception {
		File f = new File("target/portal", name);
		return f.exists() ? Files.readAllLines(f.toPath()) : List.of();
	}

	/** Logs in through LoginService and waits for its success. */
	public static void loginAs(String name, String password) throws Exception {
		String[] result = { "pending" };
		LoginService.getInstance().login(name, password, r -> result[0] = r);
		pumpUntil(10000, () -> result[0] == null);
	}

	/** Opens device management and waits until its list holds serial. */
	public static ListView waitForDevice(String serial) throws Exception {
		UserDeviceManageActivity a = Robolectric.buildActivity(UserDeviceManageActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.device_list);
		pumpUntil(10000, () -> LoginTest.position(list, serial) >= 0);
		return list;
	}

	/** The stand-in's device list of a user, read over HTTP as that user. */
	public static String portalDevices(String name, String password) throws Exception {
		HttpURLConnection login = (HttpURLConnection) SERVER.resolve("/portal/login").toURL().openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write(("loginName=" + name + "&password=" + password).getBytes());
		URLConnection list = SERVER.resolve("/portal/device/list").toURL().openConnection();
		list.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
		return new String(list.getInputStream().readAllBytes(), "UTF-8");
	}
}
