package com.selveno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.selveno.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Runs the app's own classes against an in-process stand-in server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected static StubServer server;
	protected Context context;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
	}

	@Before
	public void pointAtServer() {
		HttpUtils.SERVERIP = server.url();
		context = RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context.getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
	}

	/** Posts a form straight to the stand-in server, as the app would, and returns the reply text. */
	public static String post(String name, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/shundao/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Registers a user through the server's SMS-code flow and returns the user id. */
	public static int register(String phone, String password) throws Exception {
		post("getvcode", "phone", phone, "type", "0");
		post("testvcode", "phone", phone, "vcode", server.smsCode(phone));
		post("regist", "umobile", phone, "password", password);
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(post("login", "phone", phone, "password", password));
		m.find();
		return Integer.parseInt(m.group(1));
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds (HTTP replies arrive on it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
