/*
 * Keeps one XMPP chat connection for the logged-in user and hands every incoming message body to
 * MessageExplainer. start and disconnect only queue work on a single background thread, so
 * connect, login and disconnect run one at a time in call order and never block the caller. The
 * connection and the login name it was built for are kept between calls: start reuses them for the
 * same login name and replaces them when the name changes. init must be called before start,
 * otherwise start does nothing.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;

import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * 聊天连接。连接与断开在同一个后台线程上依次进行。
 */
public class XMPPManager {

	private static final String TAG = "XMPPManager";
	private static final XMPPManager INSTANCE = new XMPPManager();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Context context;
	private XMPPTCPConnection connection;
	private String connectionUser;

	public static XMPPManager getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		// The application context is kept so the singleton does not hold on to an activity.
		this.context = ctx.getApplicationContext();
	}

	/**
	 * 有登录用户且未连接时，连接并登录
	 */
	public void start() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Without a context or a logged-in user there is nothing to connect, so the task
				// just ends.
				if (context == null || SeuMobileUtil.getCurrentUser() == null) {
					return;
				}
				PreferenceUtil pu = PreferenceUtil.getInstance(context);
				// queryPersistSysString returns an empty string rather than null, so the equals
				// call below does not throw.
				String loginName = pu.queryPersistSysString("login_name");
				try {
					// A new connection is built only the first time or when the login name
					// changed; the old one is disconnected first so two sessions do not stay open.
					if (connection == null || !loginName.equals(connectionUser)) {
						if (connection != null) {
							connection.disconnect();
						}
						connection = createConnection(loginName, pu.queryPersistSysString("login_password"));
						connectionUser = loginName;
					}
					// Connecting and logging in are checked separately, so a connection left
					// connected but unauthenticated, or one closed by disconnect, is brought back
					// to a logged-in state.
					if (!connection.isConnected()) {
						connection.connect();
					}
					if (!connection.isAuthenticated()) {
						connection.login();
					}
				} catch (Exception e) {
					SeuLogUtil.error(TAG, "连接聊天服务器失败", e);
				}
			}
		});
	}

	private XMPPTCPConnection createConnection(String user, String password) throws Exception {
		// The XMPP domain and the host address both come from Urls.XMPP_HOST; the host name is
		// resolved by DNS here, which is why this runs on the executor thread inside start.
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(Urls.XMPP_HOST).setHostAddress(InetAddress.getByName(Urls.XMPP_HOST))
				.setPort(Urls.XMPP_PORT).setUsernameAndPassword(user, password)
				.setSecurityMode(SecurityMode.disabled).build();
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		// 每条消息的正文是一条消息json
		conn.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza stanza) {
				String body = ((org.jivesoftware.smack.packet.Message) stanza).getBody();
				try {
					MessageExplainer.getInstance().explainMessage(Message.fromJson(body), context);
				} catch (IllegalArgumentException e) {
					SeuLogUtil.error(TAG, "无法解析的消息：" + body);
				}
			}
		}, MessageWithBodiesFilter.INSTANCE);
		return conn;
	}

	public boolean isConnected() {
		// The field is copied into a local so the null check and the call use the same object
		// while start may be replacing it on the executor thread.
		XMPPTCPConnection conn = connection;
		return conn != null && conn.isAuthenticated();
	}

	public void disconnect() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The connection object is kept, so a later start for the same user connects and
				// logs in with it again.
				if (connection != null) {
					connection.disconnect();
				}
			}
		});
	}
}
