/*
 * Stand-in for the campus portal server, for tests and local runs (the real server is not
 * available). Run: java stubs/portal/PortalServer.java PORT DATA_DIR
 * Users come from users.txt and transaction counts from counts.txt beside this file. Devices
 * and sessions live in memory; every visit statistic and error log upload is appended as one
 * line (its form body) to DATA_DIR/statistic.log and DATA_DIR/errorlog.log.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class PortalServer {

	static final Path HERE = Paths.get(System.getProperty("portal.home", "stubs/portal"));
	static Path data;
	/** session id -> user id */
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** serialNo -> device fields (userId, jpushId, deviceName) */
	static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		data = Paths.get(args[1]);
		Files.createDirectories(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/portal/", PortalServer::handle);
		server.start();
		System.out.println("portal stand-in on http://localhost:" + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath().substring("/portal/".length());
			switch (path) {
			case "login": login(ex, p); break;
			case "device/register": {
				Map<String, String> d = new LinkedHashMap<>(p);
				d.remove("serialNo");
				devices.put(p.getOrDefault("serialNo", ""), d);
				json(ex, 200, "{\"result\":\"1\"}");
				break;
			}
			case "device/list": deviceList(ex); break;
			case "device/vitiate": {
				String user = sessionUser(ex);
				Map<String, String> d = devices.get(p.getOrDefault("serialNo", ""));
				if (user == null || d == null || !user.equals(d.get("userId"))) {
					json(ex, 401, "{\"result\":\"0\",\"reason\":\"未登录或设备不存在\"}");
				} else {
					devices.remove(p.get("serialNo"));
					json(ex, 200, "{\"result\":\"1\"}");
				}
				break;
			}
			case "statistic":
				record("statistic.log", p);
				json(ex, 200, "{\"result\":\"1\"}");
				break;
			case "errorlog":
				if (p.getOrDefault("remark", "").isEmpty()) {
					json(ex, 200, "{\"result\":\"0\",\"reason\":\"remark为空\"}");
				} else {
					record("errorlog.log", p);
					json(ex, 200, "{\"result\":\"1\"}");
				}
				break;
			case "transactionCount": transactionCount(ex, p); break;
			case "head/icon": case "head/normal": head(ex, p); break;
			default: json(ex, 404, "{\"result\":\"0\",\"reason\":\"not found\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			json(ex, 500, "{\"result\":\"0\",\"reason\":\"" + e + "\"}");
		}
	}

	static void login(HttpExchange ex, Map<String, String> p) throws IOException {
		for (String[] u : rows("users.txt")) {
			if (u[0].equals(p.get("loginName")) && u[1].equals(p.get("password"))) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, u[2]);
				ex.getResponseHeaders().add("Set-Cookie", "PORTALSESSION=" + session + "; Path=/");
				json(ex, 200, "{\"result\":\"1\",\"user\":{\"id\":" + u[2] + ",\"loginName\":\"" + u[0]
						+ "\",\"userName\":\"" + u[3] + "\",\"sex\":\"" + u[4] + "\",\"isActivated\":" + u[5]
						+ ",\"hasPhoto\":" + u[6] + "}}");
				return;
			}
		}
		json(ex, 200, "{\"result\":\"0\",\"reason\":\"用户名或密码错误\"}");
	}

	static void deviceList(HttpExchange ex) throws IOException {
		String user = sessionUser(ex);
		if (user == null) {
			json(ex, 401, "{\"result\":\"0\",\"reason\":\"未登录\"}");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> e : devices.entrySet()) {
			if (user.equals(e.getValue().get("userId"))) {
				sb.append(sb.length() == 0 ? "" : ",").append("{\"serialNo\":\"").append(e.getKey())
						.append("\",\"deviceName\":\"").append(e.getValue().getOrDefault("deviceName", ""))
						.append("\",\"jpushId\":\"").append(e.getValue().getOrDefault("jpushId", "")).append("\"}");
			}
		}
		json(ex, 200, "{\"result\":\"1\",\"devices\":[" + sb + "]}");
	}

	/** The sign is the MD5 of userId + appId + timestamp; the count comes from counts.txt. */
	static void transactionCount(HttpExchange ex, Map<String, String> p) throws Exception {
		String userId = p.get("userId"), appId = p.get("appId"), timestamp = p.get("timestamp");
		if (userId == null || appId == null || timestamp == null || !md5(userId + appId + timestamp).equals(p.get("sign"))) {
			json(ex, 200, "{\"result\":\"0\",\"reason\":\"签名错误\"}");
			return;
		}
		int count = 0;
		for (String[] c : rows("counts.txt")) {
			if (c[0].equals(appId) && c[1].equals(userId)) {
				count = Integer.parseInt(c[2]);
			}
		}
		json(ex, 200, "{\"result\":\"1\",\"transactionCount\":" + count + "}");
	}

	/** A plain placeholder head image: blue for boys, pink for girls. */
	static void head(HttpExchange ex, Map<String, String> p) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor("2".equals(p.get("sex")) ? new Color(0xd8, 0x1b, 0x60) : new Color(0x19, 0x76, 0xd2));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		ex.getResponseHeaders().add("Content-Type", "image/png");
		ex.sendResponseHeaders(200, out.size());
		ex.getResponseBody().write(out.toByteArray());
		ex.close();
	}

	static String sessionUser(HttpExchange ex) {
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : cookies.split(";\\s*")) {
				if (c.startsWith("PORTALSESSION=")) {
					return sessions.get(c.substring("PORTALSESSION=".length()));
				}
			}
		}
		return null;
	}

	static synchronized void record(String file, Map<String, String> p) throws IOException {
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			line.append(line.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue().replace("\n", "\\n"));
		}
		Files.write(data.resolve(file), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static List<String[]> rows(String file) throws IOException {
		return Files.readAllLines(HERE.resolve(file)).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
				.map(l -> l.split(":")).toList();
	}

	/** Query string and form body parameters. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static void json(HttpExchange ex, int code, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
