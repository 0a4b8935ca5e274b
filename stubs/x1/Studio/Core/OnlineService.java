/*
 * Stand-in for the camera vendor's SDK (x1.Studio.Core): the P2P server and the cameras it reaches,
 * which no registry serves. Accounts and cameras come from cameras.properties next to this class.
 * Replies go to the callback registered last (setCallBackData), from background threads as a
 * network SDK would send them: "sdk-reply" for requests (about 50 ms later, in order) and one
 * thread per video/SD session sending I420 frames at about 10 fps until the session is closed.
 */
package x1.Studio.Core;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnlineService {
	/** Frame size and rate of every stream. */
	public static final int W = 320, H = 240, FPS = 10;
	/** Settings string (and ComData reply type) holding the alarm e-mail. */
	public static final int EMAIL = 303;

	private static OnlineService instance;
	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

	private volatile IVideoDataCallBack callBack;
	private final ExecutorService replies = Executors.newSingleThreadExecutor(r -> daemon(new Thread(r, "sdk-reply")));
	private final Properties data = new Properties();
	private final Map<String, Cam> cams = new LinkedHashMap<String, Cam>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private String user;
	private int lastId;
	private volatile byte[] lastFrame;
	private Avi avi;
	private boolean mute;

	/** One camera and what it received. */
	static class Cam {
		final String id;
		String pwd, devtype, audiotype, wifi;
		boolean online, audio, cruise, flip, mirror;
		int hkid, port, signal, battery, pan, tilt;
		final List<String[]> files = new ArrayList<String[]>();
		final Map<Integer, String> info = new HashMap<Integer, String>();
		final List<String> commands = new ArrayList<String>();

		Cam(String id) { this.id = id; }
	}

	/** A video, SD, listen ("A") or talk ("T") call. */
	static class Session {
		final String id;
		final Cam cam;
		final String[] file;
		volatile boolean open = true;

		Session(String id, Cam cam, String[] file) { this.id = id; this.cam = cam; this.file = file; }
	}

	public static synchronized OnlineService getInstance() { return instance != null ? instance : (instance = new OnlineService()); }

	/** For tests: closes every session; the next getInstance() reads the data file again. */
	public static synchronized void reset() {
		if (instance != null) {
			for (Session s : instance.sessions.values()) s.open = false;
			instance.replies.shutdownNow();
		}
		instance = null;
	}

	private OnlineService() {
		try (InputStream in = OnlineService.class.getResourceAsStream("cameras.properties")) {
			data.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("cameras.properties not readable", e);
		}
		for (String n : data.stringPropertyNames()) if (n.startsWith("account.")) accounts.put(n.substring(8), data.getProperty(n));
		for (String id : data.getProperty("cameras").split(",")) cams.put(id, load(id));
	}

	private Cam load(String id) {
		Cam c = new Cam(id);
		c.pwd = p(id, "pwd");
		c.online = "1".equals(p(id, "online"));
		c.hkid = Integer.parseInt(p(id, "hkid"));
		c.devtype = p(id, "devtype");
		c.audiotype = p(id, "audiotype");
		c.audio = "1".equals(p(id, "audio"));
		c.signal = Integer.parseInt(p(id, "signal"));
		c.battery = Integer.parseInt(p(id, "battery"));
		c.port = Integer.parseInt(p(id, "http"));
		c.wifi = p(id, "wifi");
		for (String f : p(id, "files").split(",")) if (!f.isEmpty()) c.files.add(f.split(":"));
		for (String n : data.stringPropertyNames()) if (n.matches(id + "\\.\\d+")) c.info.put(Integer.valueOf(n.substring(id.length() + 1)), data.getProperty(n));
		return c;
	}

	private String p(String id, String key) { return data.getProperty(id + "." + key, ""); }
	public void setCallBackData(IVideoDataCallBack cb) { callBack = cb; }

	/* ---------------- for tests ---------------- */

	/** What the camera received, oldest first (at most 200), e.g. "setLanPTZ 3", "setLanSysInfo 205 sens=2;...". */
	public List<String> lastCommands(String devid) {
		Cam c = cam(devid);
		if (c == null) return new ArrayList<String>();
		synchronized (c.commands) {
			return new ArrayList<String>(c.commands);
		}
	}

	/** Blocks until every reply queued so far has been handed to the callback. */
	public void awaitReplies() {
		try {
			replies.submit(() -> { }).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* ---------------- replies ---------------- */

	private void reply(Runnable r) {
		try {
			replies.execute(() -> {
				pause(50);
				try {
					if (callBack != null) r.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			});
		} catch (Exception e) {
			// shut down by reset()
		}
	}

	private void comData(int type, int result, int size, String buf) {
		reply(() -> callBack.OnCallbackFunForComData(type, result, size, buf));
	}

	private void lanDate(String devid, String text, int hkid, int channel, int state, String audio) {
		reply(() -> callBack.OnCallbackFunForLanDate(devid, text, hkid, channel, state, audio));
	}

	private void region(int flag) {
		reply(() -> callBack.OnCallbackFunForRegionMonServer(flag));
	}

	private static Thread daemon(Thread t) {
		t.setDaemon(true);
		return t;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/* ---------------- cameras and their settings ---------------- */

	private synchronized Cam cam(String devid) { return devid == null ? null : cams.get(devid.toUpperCase()); }

	/** The camera if it is online. */
	private synchronized Cam online(String devid) {
		Cam c = cam(devid);
		return c != null && c.online ? c : null;
	}

	/** The online camera with this LAN index. */
	private synchronized Cam lan(int hkid) {
		for (Cam c : cams.values()) if (hkid != 0 && c.hkid == hkid && c.online) return c;
		return null;
	}

	private synchronized Cam byMac(String mac) {
		for (Cam c : cams.values()) if (c.hkid != 0 && c.online && mac != null && mac.equals(value(c.info.get(204), "mac"))) return c;
		return null;
	}

	/** Logs what the camera received; false when there is no such camera (or it is offline). */
	private static boolean act(Cam c, String what) {
		if (c == null) return false;
		synchronized (c.commands) {
			c.commands.add(what);
			if (c.commands.size() > 200) c.commands.remove(0);
		}
		return true;
	}

	/** The value of key in a "key=value;" string (everything after the first '='), or null. */
	private static String value(String s, String key) {
		if (s == null) return null;
		for (String e : s.split(";")) {
			int i = e.indexOf('=');
			if (i > 0 && e.substring(0, i).trim().equals(key)) return e.substring(i + 1);
		}
		return null;
	}

	/** s with key set to value, in place when the key is there, else appended. */
	private static String put(String s, String key, String value) {
		StringBuilder b = new StringBuilder();
		boolean done = false;
		for (String e : (s == null ? "" : s).split(";")) {
			if (e.isEmpty()) continue;
			int i = e.indexOf('=');
			if (i > 0 && e.substring(0, i).trim().equals(key)) {
				if (!done) b.append(key).append('=').append(value).append(';');
				done = true;
			} else {
				b.append(e).append(';');
			}
		}
		if (!done) b.append(key).append('=').append(value).append(';');
		return b.toString();
	}

	/** s with every key=value of buf applied (devid and cmd are addresses, not settings). */
	private static String merge(String s, String buf) {
		for (String e : (buf == null ? "" : buf).split(";")) {
			int i = e.indexOf('=');
			String k = i > 0 ? e.substring(0, i).trim() : "";
			if (!k.isEmpty() && !k.equals("devid") && !k.equals("cmd")) s = put(s, k, e.substring(i + 1));
		}
		return s == null ? "" : s;
	}

	/* ---------------- account ---------------- */

	/** Answers ComData(0, 0 ok | 1 wrong password | 2 unknown name). */
	public int login(String name, String pwd, String host) {
		if (!host.equals(data.getProperty("server"))) return 0; // no server there: no answer
		int r;
		synchronized (this) {
			String known = accounts.get(name);
			r = known == null ? 2 : known.equals(pwd) ? 0 : 1;
			if (r == 0) user = name;
		}
		comData(0, r, 0, "");
		return 0;
	}

	/** Answers RegionMonServer(1) when signed in, else 0. */
	public synchronized int doRegWanService() {
		region(user != null ? 1 : 0);
		return 0;
	}

	/** Answers ComData(0, 0 created | 9 name taken). */
	public int doRegistrationUser(String name, String pwd, String email, String host) {
		int r;
		synchronized (this) {
			r = accounts.containsKey(name) ? 9 : 0;
			if (r == 0) accounts.put(name, pwd);
		}
		comData(0, r, 0, "");
		return 0;
	}

	/** Answers ComData(0, 0 mail sent | 1 unknown name). */
	public synchronized int doForgotPassword(String name, String email, String host) {
		comData(0, accounts.containsKey(name) ? 0 : 1, 0, "");
		return 0;
	}

	/** Changes the signed-in account's password; -1 when nobody is signed in. */
	public synchronized int sysUpdatePasswd(String pwd) {
		if (user == null) return -1;
		accounts.put(user, pwd);
		return 0;
	}

	/* ---------------- state and access password ---------------- */

	/** Answers ComData(119, 0, len, "devid=;pwd=;status=;devtype=;audiotType=;"); an unknown id has no pwd. */
	public int getState(String devid) {
		Cam c = cam(devid);
		String s;
		synchronized (this) {
			if (c == null) {
				s = "devid=" + devid + ";status=0;";
			} else {
				s = "devid=" + c.id + ";pwd=" + encode(c.pwd) + ";status=" + (c.online ? 1 : 0)
						+ ";devtype=" + c.devtype + ";audiotType=" + c.audiotype + ";";
			}
		}
		comData(119, c == null ? -1 : 0, s.length(), s);
		return 0;
	}

	/** The encoded access password as the server hands it out: MD5, upper-case hex. */
	private static String encode(String pwd) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))) b.append(String.format("%02X", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 1 when pwd encodes to encoded (the pwd= of a 119 reply), else 0. */
	public int doCheckAccessPwd(String pwd, String encoded) { return pwd != null && encoded != null && encode(pwd).equals(encoded) ? 1 : 0; }

	/** Answers ComData(115, 1 changed | 0 wrong old password | 2 unknown or offline camera). */
	public int SetAccessPwdEX(String devid, String newPwd, String oldPwd) {
		Cam c = online(devid);
		int r = 2;
		if (c != null) {
			act(c, "SetAccessPwdEX");
			synchronized (this) {
				r = c.pwd.equals(oldPwd) ? 1 : 0;
				if (r == 1) c.pwd = newPwd;
			}
		}
		comData(115, r, devid.length(), devid);
		return 0;
	}

	/* ---------------- LAN ---------------- */

	public int initLan() { return refreshLan(); }
	public int refreshLanEX() { return refreshLan(); }

	/** One LanDate(devid, devtype, hkid, 1, 1, audiotype) per online LAN camera; returns their count. */
	public int refreshLan() {
		List<Cam> found = new ArrayList<Cam>();
		synchronized (this) {
			for (Cam c : cams.values()) if (c.hkid != 0 && c.online) found.add(c);
		}
		for (Cam c : found) {
			startHttp(c);
			lanDate(c.id, c.devtype, c.hkid, 1, 1, c.audiotype);
		}
		return found.size();
	}

	/** Answers LanDate("301", "name;entype;satyp:...", hkid, 0, 0, ""). */
	public int getLanGetWifiSid(int hkid, String mac, int n) {
		Cam c = lan(hkid);
		if (c == null) c = byMac(mac);
		if (!act(c, "getLanGetWifiSid")) return -1;
		lanDate("301", c.wifi, c.hkid, 0, 0, "");
		return 0;
	}

	/** Joins the camera whose mac= is in buf to sid=/pswd= (open 1) or turns its Wi-Fi off (open 0); 204 shows it. */
	public synchronized int setLanWifi(int type, int open, String buf) {
		Cam c = byMac(value(buf, "mac"));
		if (!act(c, "setLanWifi " + open + " " + value(buf, "sid"))) return -1;
		String s = put(c.info.get(204), "open", String.valueOf(open));
		for (String k : new String[] { "sid", "pswd", "entype", "satyp" }) {
			String v = value(buf, k);
			if (v != null) s = put(s, k, v);
		}
		c.info.put(204, s);
		return 0;
	}

	/* ---------------- settings ---------------- */

	/** The camera's settings string for cmd ("" when unknown or offline). */
	public synchronized String getLanSysInfo(int cmd, String devid) {
		Cam c = online(devid);
		String s = c == null ? null : c.info.get(cmd);
		return s == null ? "" : s;
	}

	public int getLanSysDevInfo(int hkid, String devid) { return ask(lan(hkid), "getLanSysDevInfo"); }
	public int getWanSysDevInfo(String devid, int ntype) { return ask(online(devid), "getWanSysDevInfo " + ntype); }

	private static int ask(Cam c, String what) { return act(c, what) ? 0 : -1; }

	public int setLanSysInfo(int hkid, int cmd, String buf, int n) { return setSysInfo(lan(hkid), "setLanSysInfo", cmd, buf); }
	public int setWanSysInfo(String devid, int cmd, String buf, int n) { return setSysInfo(online(devid), "setWanSysInfo", cmd, buf); }

	/**
	 * 201 restart, 202 factory reset, 106 firmware update: buf is the camera's mac. 108 sets the
	 * record settings read as 202; any other cmd sets the settings read with the same number.
	 */
	private synchronized int setSysInfo(Cam c, String how, int cmd, String buf) {
		if (!act(c, how + " " + cmd + " " + buf)) return -1;
		if (cmd == 201 || cmd == 202 || cmd == 106) {
			if (buf == null || !buf.equals(value(c.info.get(201), "mac"))) return -1;
			if (cmd == 202) {
				Cam f = load(c.id);
				c.info.clear();
				c.info.putAll(f.info);
				c.pwd = f.pwd;
				c.cruise = c.flip = c.mirror = false;
			}
			return 0;
		}
		int to = cmd == 108 ? 202 : cmd;
		c.info.put(to, merge(c.info.get(to), buf));
		return 0;
	}

	public int setLanAlarmSensitivity(String devid, int hkid, int values, int n) { return setSysInfo(lan(hkid), "setLanAlarmSensitivity", 205, "sens=" + values + ";"); }
	public int setWanAlarmSensitivity(String devid, int values, int n) { return setSysInfo(online(devid), "setWanAlarmSensitivity", 205, "sens=" + values + ";"); }

	/** Answers ComData(303, 0, len, the stored e-mail settings). */
	public int getLanAlarmEmail(int hkid) { return email(lan(hkid)); }
	public int getWanAlarmEmail(String devid) { return email(online(devid)); }

	private synchronized int email(Cam c) {
		if (!act(c, "getAlarmEmail")) return -1;
		String s = c.info.get(EMAIL) == null ? "" : c.info.get(EMAIL);
		comData(EMAIL, 0, s.length(), s);
		return 0;
	}

	public int setLanAlarmEmail(int hkid, String buf) { return setSysInfo(lan(hkid), "setLanAlarmEmail", EMAIL, buf); }
	public int setWanAlarmEmail(String devid, String buf) { return setSysInfo(online(devid), "setWanAlarmEmail", EMAIL, buf); }
	public int SetLanLevel(int cmd, String devid, int hkid, int level) { return light(lan(hkid), "SetLanLevel " + level, level); }
	public int setWanLevel(int cmd, String devid, int level) { return light(online(devid), "setWanLevel " + level, level); }

	/** Light level, read back in 209 as lightLevel=<level>=<flag>. */
	private synchronized int light(Cam c, String what, int level) {
		if (!act(c, what)) return -1;
		String old = value(c.info.get(209), "lightLevel");
		String rest = old != null && old.contains("=") ? old.substring(old.indexOf('=')) : "=1";
		c.info.put(209, put(c.info.get(209), "lightLevel", level + rest));
		return 0;
	}

	/* ---------------- commands ---------------- */

	public int setLanPTZ(int hkid, int dir, int n) { return ptz(lan(hkid), "setLanPTZ", dir); }
	public int setWanPTZ(String devid, int dir, int n) { return ptz(online(devid), "setWanPTZ", dir); }

	/** 1 left, 2 right, 3 up, 4 down, 0 stop: one step each; the picture follows. */
	private synchronized int ptz(Cam c, String how, int dir) {
		if (!act(c, how + " " + dir)) return -1;
		c.pan += dir == 1 ? -1 : dir == 2 ? 1 : 0;
		c.tilt += dir == 3 ? -1 : dir == 4 ? 1 : 0;
		return 0;
	}

	public int setLanPTZAutoControl(int hkid, int type, int n) { return cruise(lan(hkid), "setLanPTZAutoControl", type); }
	public int setWanPTZAutoControl(String devid, int type, int n) { return cruise(online(devid), "setWanPTZAutoControl", type); }

	private synchronized int cruise(Cam c, String how, int type) {
		if (!act(c, how + " " + type)) return -1;
		c.cruise = type == 1;
		return 0;
	}

	public int doLanVideoReversal(int hkid, short v) { return reversal(lan(hkid), "doLanVideoReversal", v); }
	public int doWanVideoReversal(String devid, short v) { return reversal(online(devid), "doWanVideoReversal", v); }

	/** 1 turns the picture upside down, 2 mirrors it; each call toggles. */
	private synchronized int reversal(Cam c, String how, short v) {
		if (!act(c, how + " " + v)) return -1;
		c.flip ^= v == 1;
		c.mirror ^= v == 2;
		return 0;
	}

	public int doLanFormatSD(int hkid) { return format(lan(hkid), "doLanFormatSD"); }
	public int doWanFormatSD(String devid) { return format(online(devid), "doWanFormatSD"); }

	/** Empties the SD card (202 use=0, leftsize=size); -1 without a card. */
	private synchronized int format(Cam c, String how) {
		if (!act(c, how)) return -1;
		String s = c.info.get(202);
		String size = value(s, "size");
		if (size == null || "0".equals(size)) return -1;
		c.files.clear();
		c.info.put(202, put(put(s, "use", "0"), "leftsize", size));
		return 0;
	}

	public int sendLanDataNoFormat(String devid, int hkid, String cmd, int n) { return send(lan(hkid), "sendLanDataNoFormat", cmd, true); }
	public int sendWanDataNoFormat(String devid, String cmd, int n) { return send(online(devid), "sendWanDataNoFormat", cmd, false); }

	/**
	 * "cmd=1138;value=;time1=;..." sets the schedule read as 217. "cmd=1117;" asks for the status:
	 * 1137 signal, 1132 battery, and 1140 when audio is disabled, as ComData(107, value, code, "devid=<id>;")
	 * over the WAN or LanDate("107", "", value, code, 0, <id>) over the LAN.
	 */
	private int send(Cam c, String how, String cmd, boolean lan) {
		if (!act(c, how + " " + cmd)) return -1;
		String code = value(cmd, "cmd");
		if ("1138".equals(code)) {
			synchronized (this) { c.info.put(217, merge(c.info.get(217), cmd)); }
		} else if ("1117".equals(code)) {
			status(c, lan, 1137, c.signal);
			status(c, lan, 1132, c.battery);
			if (!c.audio) status(c, lan, 1140, 1);
		}
		return 0;
	}

	private void status(Cam c, boolean lan, int code, int value) {
		if (lan) lanDate("107", "", value, code, 0, c.id);
		else comData(107, value, code, "devid=" + c.id + ";");
	}

	public int setAudioMute() { mute = true; return 0; }

	public int regionVideoDataServer() { return 0; }
	public int regionAudioDataServer() { return 0; }
	public int regionSdDataServer() { return 0; }

	/* ---------------- SD card ---------------- */

	public int doLanReadSdData(int hkid, int page, int size) { return readSd(lan(hkid), "doLanReadSdData", page, size, true); }
	public int doWanSDReadData(String devid, int page, int size) { return readSd(online(devid), "doWanSDReadData", page, size, false); }

	/**
	 * One "name=;nid=;size=;" record per file of the page: over the LAN as LanDate("304", record,
	 * flag, 0, 0, ""), over the WAN as ComData(304, flag, len, record). flag is 2 before the last
	 * record, 1 on the last record when more pages follow, 0 on the very last. A page past the end
	 * gets one record without a name ("name=;nid=0;size=-1;").
	 */
	private int readSd(Cam c, String how, int page, int size, boolean lan) {
		if (!act(c, how + " " + page + " " + size)) return -1;
		List<String[]> files;
		synchronized (this) { files = new ArrayList<String[]>(c.files); }
		startHttp(c);
		int from = (int) Math.min(files.size(), (long) (page - 1) * size);
		int to = (int) Math.min(files.size(), (long) from + size);
		if (from >= to) sd(lan, "name=;nid=0;size=-1;", 0);
		for (int i = from; i < to; i++) {
			String rec = "name=" + files.get(i)[0] + ";nid=" + (i + 1) + ";size=" + files.get(i)[1] + ";";
			sd(lan, rec, i < to - 1 ? 2 : to < files.size() ? 1 : 0);
		}
		return 0;
	}

	private void sd(boolean lan, String rec, int flag) {
		if (lan) lanDate("304", rec, flag, 0, 0, "");
		else comData(304, flag, rec.length(), rec);
	}

	private synchronized String[] sdFile(String devid, String name) {
		Cam c = cam(devid);
		if (c != null) for (String[] f : c.files) if (f[0].equals(name)) return f;
		return null;
	}

	/** The camera's web server: GET /DCIM/<folder>/<name> or /snapshot/<name> returns the file. */
	private void startHttp(Cam c) {
		if (c.port == 0) return;
		synchronized (servers) {
			if (servers.containsKey(c.port)) return;
			servers.put(c.port, null);
		}
		// started from a daemon thread so that the server's threads are daemons too; not through
		// reply(), which reset() may drop before it runs, leaving the port marked but never served
		daemon(new Thread(() -> {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", c.port), 0);
				s.createContext("/", ex -> serve(c.id, ex));
				s.start();
				synchronized (servers) { servers.put(c.port, s); }
			} catch (IOException e) {
				// port busy (another run): a later call tries again
				synchronized (servers) { servers.remove(c.port); }
				e.printStackTrace();
			}
		}, "sdk-http")).start();
	}

	private static void serve(String devid, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String[] f = getInstance().sdFile(devid, name);
		if (f == null || !(path.startsWith("/DCIM/") || path.startsWith("/snapshot/"))) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long size = Long.parseLong(f[1]);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, size);
		try (OutputStream o = ex.getResponseBody()) {
			byte[] b = new byte[8192];
			for (long i = 0; i < size; i += b.length) {
				int n = (int) Math.min(b.length, size - i);
				for (int k = 0; k < n; k++) b[k] = (byte) ((i + k) * 31 + name.hashCode());
				o.write(b, 0, n);
			}
		}
	}

	/* ---------------- calls ---------------- */

	public String callLanVideo(String devid, int hkid, String devFlag, int channel, int n, String audio) { return call(same(lan(hkid), devid), "callLanVideo", "L", null); }
	public String callWanVideo(String devid, String devFlag, int channel, int n, String audio) { return call(online(devid), "callWanVideo", "W", null); }

	/** Plays an SD file: frames whose sizes add up to the file size, then the session ends. */
	public String callLanSdData(String devid, int hkid, String file, int channel) { return sdCall(same(lan(hkid), devid), "callLanSdData", file); }
	public String callWanSdData(String devid, int hkid, String file, int channel) { return sdCall(online(devid), "callWanSdData", file); }

	private String sdCall(Cam c, String how, String file) {
		String[] f = c == null ? null : sdFile(c.id, file);
		return call(f == null ? null : c, how + " " + file, "S", f);
	}

	/** Listening and talking need the camera's audio; "" otherwise. */
	public String callLanAudioListen(int hkid, String audio) { return call(withAudio(lan(hkid)), "callLanAudioListen", "A", null); }
	public String callWanAudioListen(String devid, String audio) { return call(withAudio(online(devid)), "callWanAudioListen", "A", null); }
	public String callLanAudioSay(int hkid, String audio) { return call(withAudio(lan(hkid)), "callLanAudioSay", "T", null); }
	public String callWanAudioSay(String devid, String audio) { return call(withAudio(online(devid)), "callWanAudioSay", "T", null); }
	private static Cam same(Cam c, String devid) { return c != null && c.id.equalsIgnoreCase(devid) ? c : null; }
	private static Cam withAudio(Cam c) { return c != null && c.audio ? c : null; }

	/**
	 * Returns the call id ("" when the camera is unknown, offline or lacks what is asked); video
	 * and SD calls also answer ComData(105, 2 connected | 4 failed, len, devid).
	 */
	private String call(Cam c, String how, String kind, String[] file) {
		boolean stream = kind.equals("L") || kind.equals("W") || kind.equals("S");
		if (c == null) {
			if (stream) comData(105, 4, 0, "");
			return "";
		}
		String id;
		synchronized (this) { id = kind + (++lastId); }
		act(c, how + " " + id);
		Session s = new Session(id, c, file);
		sessions.put(id, s);
		if (stream) {
			comData(105, 2, c.id.length(), c.id);
			daemon(new Thread(() -> stream(s), "sdk-" + id)).start();
		}
		return id;
	}

	public int closeLanVideo(String id) { return close(id, "closeLanVideo"); }
	public int closeWanVideo(String devid, String id) { return close(id, "closeWanVideo"); }
	public int closeLanAudio(String id) { return close(id, "closeLanAudio"); }
	public int closeWanAudio(String devid, String id) { return close(id, "closeWanAudio"); }
	public int closeLanAudioSay(String id) { return close(id, "closeLanAudioSay"); }
	public int closeWanAudioSay(String devid, String id) { return close(id, "closeWanAudioSay"); }

	private int close(String id, String how) {
		Session s = id == null ? null : sessions.remove(id);
		if (s == null) return -1;
		s.open = false;
		act(s.cam, how + " " + id);
		return 0;
	}

	private boolean listening(Cam c) { return sessions.values().stream().anyMatch(s -> s.cam == c && s.id.startsWith("A")); }

	/** Sends frames to the callback until the session is closed (SD: until the file is played). */
	private void stream(Session s) {
		long total = s.file == null ? 0 : Long.parseLong(s.file[1]);
		int frames = s.file == null ? Integer.MAX_VALUE : Math.max(1, Integer.parseInt(s.file[2]) * FPS);
		long sent = 0;
		for (int n = 0; n < frames && s.open; n++) {
			byte[] f = frame(s.cam, n, s.file != null);
			int size = f.length;
			if (s.file != null) {
				size = (int) (total * (n + 1) / frames - sent);
				sent += size;
			}
			lastFrame = f;
			record(s.cam, f);
			IVideoDataCallBack cb = callBack;
			try {
				if (cb != null) cb.OnCallbackFunForDataServer(s.id, ByteBuffer.wrap(f), W, H, size, n * 1000 / FPS);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			pause(1000 / FPS);
		}
	}

	/** An I420 picture: a box moving over a checkerboard that follows PTZ, cruise and reversal. */
	private byte[] frame(Cam c, int n, boolean sd) {
		int sx, sy;
		boolean flip, mirror;
		synchronized (this) {
			sx = c.pan * 16 + (c.cruise ? n * 4 : 0);
			sy = c.tilt * 16;
			flip = c.flip;
			mirror = c.mirror;
		}
		byte[] f = new byte[W * H * 3 / 2];
		int bx = n * 8 % (W - 48), by = n * 5 % (H - 48);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int X = mirror ? W - 1 - x : x, Y = flip ? H - 1 - y : y;
				boolean box = X >= bx && X < bx + 48 && Y >= by && Y < by + 48;
				f[y * W + x] = (byte) (box ? 235 : 40 + ((((X + sx) >> 5) + ((Y + sy) >> 5)) & 1) * 100);
			}
		}
		int hue = c.id.hashCode();
		Arrays.fill(f, W * H, W * H * 5 / 4, (byte) (sd ? 160 : 96 + (hue & 63)));
		Arrays.fill(f, W * H * 5 / 4, f.length, (byte) (sd ? 96 : 96 + (hue >> 6 & 63)));
		return f;
	}

	/* ---------------- pictures ---------------- */

	/** ARGB of pixel (x, y) of an I420 picture. */
	private static int rgb(byte[] yuv, int w, int h, int x, int y) {
		int l = yuv[y * w + x] & 0xFF, i = (y / 2) * (w / 2) + x / 2;
		int u = (yuv[w * h + i] & 0xFF) - 128, v = (yuv[w * h + w * h / 4 + i] & 0xFF) - 128;
		int r = clamp(l + (1436 * v >> 10)), g = clamp(l - ((352 * u + 731 * v) >> 10)), b = clamp(l + (1815 * u >> 10));
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	private static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

	/** I420 to RGB565 (two bytes a pixel, low byte first, as Bitmap.copyPixelsFromBuffer takes it). */
	public int sccYuv2Rgb(byte[] yuv, byte[] out, int w, int h) {
		if (yuv == null || out == null || yuv.length < w * h * 3 / 2 || out.length < w * h * 2) return -1;
		for (int i = 0; i < w * h; i++) {
			int c = rgb(yuv, w, h, i % w, i / w);
			int p = (c >> 8 & 0xF800) | (c >> 5 & 0x07E0) | (c >> 3 & 0x1F);
			out[2 * i] = (byte) p;
			out[2 * i + 1] = (byte) (p >> 8);
		}
		return 0;
	}

	/** Writes the last frame as a JPEG at path/name; answers RegionMonServer(0 | -1). */
	public int capture(String path, String name) {
		byte[] f = lastFrame;
		int r = -1;
		if (f != null) {
			try {
				File file = new File(path, name);
				file.getParentFile().mkdirs();
				int[] argb = new int[W * H];
				for (int i = 0; i < argb.length; i++) argb[i] = rgb(f, W, H, i % W, i / W);
				Bitmap b = Bitmap.createBitmap(argb, W, H, Bitmap.Config.ARGB_8888);
				try (OutputStream o = new FileOutputStream(file)) {
					r = b.compress(Bitmap.CompressFormat.JPEG, 90, o) ? 0 : -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		region(r);
		return r;
	}

	/* ---------------- AVI recording ---------------- */

	/** Opens path/name as an AVI (video I420 at fps; audio 4 G711 mu-law, 3 PCM, -1 none). */
	public synchronized int initAviInfo(int videoType, int fps, int audioType, String path, String name) {
		stopRecordClose();
		try {
			avi = new Avi(new File(path, name), fps > 0 ? fps : FPS, audioType == 4 || audioType == 3 ? audioType : -1);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized int aviRecordVideo() {
		if (avi == null) return -1;
		avi.video = true;
		return 0;
	}

	/** Sound too (needs an audio type); without a listen call it is silence, to keep the timing. */
	public synchronized int aviRecordAudio() {
		if (avi == null || avi.audioType < 0) return -1;
		avi.audio = true;
		return 0;
	}

	/** Writes the index and the final sizes, and closes the file. */
	public synchronized int stopRecordClose() {
		if (avi == null) return -1;
		try {
			avi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		avi = null;
		return 0;
	}

	/** Each frame, and 1/FPS s of sound (a tone while listening, else silence) when audio is on. */
	private synchronized void record(Cam c, byte[] frame) {
		if (avi == null || !avi.video) return;
		try {
			avi.chunk("00dc", frame);
			if (avi.audio) {
				byte[] pcm = new byte[avi.audioType == 4 ? 8000 / FPS : 16000 / FPS];
				boolean tone = listening(c) && !mute;
				for (int i = 0; i < pcm.length; i++) {
					boolean hi = (i / 10) % 2 == 0;
					if (avi.audioType == 4) pcm[i] = (byte) (tone ? (hi ? 0xA0 : 0x20) : 0xFF);
					else if (tone && i % 2 == 1) pcm[i] = (byte) (hi ? 0x10 : 0xF0);
				}
				avi.chunk("01wb", pcm);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A RIFF AVI written as it goes; sizes and counts are patched on close. */
	static class Avi {
		final RandomAccessFile f;
		final int audioType;
		final long movi;
		boolean video, audio;
		int frames;
		long audioBytes;
		final ByteArrayOutputStream index = new ByteArrayOutputStream();

		Avi(File file, int fps, int audioType) throws IOException {
			file.getParentFile().mkdirs();
			this.audioType = audioType;
			int block = audioType == 4 ? 1 : 2;
			ByteBuffer b = le(audioType < 0 ? 224 : 326);
			b.put(cc("RIFF")).putInt(0).put(cc("AVI "));
			b.put(cc("LIST")).putInt(audioType < 0 ? 192 : 294).put(cc("hdrl"));
			b.put(cc("avih")).putInt(56).putInt(1000000 / fps).putInt(W * H * 3 / 2 * fps).putInt(0).putInt(0x10)
					.putInt(0).putInt(0).putInt(audioType < 0 ? 1 : 2).putInt(W * H * 3 / 2).putInt(W).putInt(H)
					.putInt(0).putInt(0).putInt(0).putInt(0);
			b.put(cc("LIST")).putInt(116).put(cc("strl"));
			b.put(cc("strh")).putInt(56).put(cc("vids")).put(cc("I420")).putInt(0).putInt(0).putInt(0)
					.putInt(1).putInt(fps).putInt(0).putInt(0).putInt(W * H * 3 / 2).putInt(-1).putInt(0)
					.putShort((short) 0).putShort((short) 0).putShort((short) W).putShort((short) H);
			b.put(cc("strf")).putInt(40).putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 12)
					.put(cc("I420")).putInt(W * H * 3 / 2).putInt(0).putInt(0).putInt(0).putInt(0);
			if (audioType >= 0) {
				b.put(cc("LIST")).putInt(94).put(cc("strl"));
				b.put(cc("strh")).putInt(56).put(cc("auds")).putInt(0).putInt(0).putInt(0).putInt(0)
						.putInt(block).putInt(8000 * block).putInt(0).putInt(0).putInt(8000 * block).putInt(-1)
						.putInt(block).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
				b.put(cc("strf")).putInt(18).putShort((short) (audioType == 4 ? 7 : 1)).putShort((short) 1)
						.putInt(8000).putInt(8000 * block).putShort((short) block).putShort((short) (8 * block))
						.putShort((short) 0);
			}
			b.put(cc("LIST")).putInt(0).put(cc("movi"));
			f = new RandomAccessFile(file, "rw");
			f.setLength(0);
			f.write(b.array());
			movi = f.length() - 4;
		}

		void chunk(String id, byte[] d) throws IOException {
			long at = f.length();
			ByteBuffer e = le(16).put(cc(id)).putInt(0x10).putInt((int) (at - movi)).putInt(d.length);
			index.write(e.array());
			f.seek(at);
			f.write(le(8).put(cc(id)).putInt(d.length).array());
			f.write(d);
			if (d.length % 2 == 1) f.write(0);
			if (id.equals("00dc")) frames++;
			else audioBytes += d.length;
		}

		void close() throws IOException {
			long end = f.length();
			f.seek(end);
			f.write(le(8).put(cc("idx1")).putInt(index.size()).array());
			f.write(index.toByteArray());
			patch(movi - 4, (int) (end - movi));
			patch(4, (int) (f.length() - 8));
			patch(48, frames);
			patch(140, frames);
			if (audioType >= 0) patch(264, (int) (audioBytes / (audioType == 4 ? 1 : 2)));
			f.close();
		}

		private void patch(long at, int v) throws IOException {
			f.seek(at);
			f.write(le(4).putInt(v).array());
		}

		private static ByteBuffer le(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }
		private static byte[] cc(String s) { return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII); }
	}
}
