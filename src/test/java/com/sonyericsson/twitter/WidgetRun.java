package com.sonyericsson.twitter;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import standin.TimelineService;

/**
 * Runs the widget in this JVM as the phone does: the main application's record stores, then the
 * MIDlet in MicroEmulator's Headless host, with the timeline service stand-in on a free port.
 * One MIDlet per JVM.
 */
class WidgetRun {

	static TimelineService service;
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Map<String, byte[][]> stores = new LinkedHashMap<String, byte[][]>();
	String proxy;
	String dataURL;

	/** A run as the sign-in leaves it: user demo, the default settings, no timeline. */
	WidgetRun() throws Exception {
		if (service == null) {
			service = new TimelineService(0);
			service.start();
		}
		proxy = "localhost:" + service.getPort();
		dataURL = "http://" + proxy + "/data";
		user("demo", "demo");
		settings(2, 1, 1, 0, 5, 1, "null");
		stores.put("TwitterData", new byte[][] { new byte[4] });
	}

	WidgetRun user(String name, String password) throws Exception {
		stores.put("TwitterUser", new byte[][] { name.getBytes("UTF-8"), password.getBytes("UTF-8") });
		return this;
	}

	WidgetRun settings(int range, int useLocation, int autoUpdates, int standbyId, int updateRate, int useKm, String trend)
			throws Exception {
		byte[] t = trend.getBytes("UTF-8");
		byte[] b = new byte[8 + t.length];
		byte[] head = { (byte) range, (byte) useLocation, 0, 0, (byte) autoUpdates, (byte) standbyId, (byte) updateRate, (byte) useKm };
		System.arraycopy(head, 0, b, 0, 8);
		System.arraycopy(t, 0, b, 8, t.length);
		stores.put("TwitterSettings", new byte[][] { b });
		return this;
	}

	/** A stored timeline (TwitterData record 1) of these statuses: {id, screen name, text}, newest first. */
	WidgetRun timeline(String[]... tweets) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String[] t : tweets) {
			String[] fields = { "http://" + proxy + "/avatar/" + t[1] + ".png", "Sat Dec 12 04:50:25 +0000 2026", "", t[0], t[1], t[2], t[1] };
			for (int i = 0; i < 7; i++) {
				byte[] f = fields[i].getBytes("UTF-8");
				if (i == 5) {
					b.write(f.length >> 8);
				}
				b.write(f.length);
				b.write(f);
			}
			b.write(0);
		}
		stores.put("TwitterData", new byte[][] { b.toByteArray() });
		return this;
	}

	/** A port nothing listens on. */
	static String closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return "localhost:" + port;
	}

	/** Writes the stores, then starts the MIDlet as Headless.main does; stdout is kept in out. */
	TwitterClient start() throws Exception {
		File jad = File.createTempFile("widget", ".jad");
		jad.deleteOnExit();
		String props = "MIDlet-Name: Feed widget\nMIDlet-Vendor: Sony Ericsson Mobile Communications AB\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Widget, , com.sonyericsson.twitter.TwitterClient\ncarrierProxy: " + proxy + "\n"
				+ (dataURL == null ? "" : "dataURL: " + dataURL + "\n");
		FileOutputStream f = new FileOutputStream(jad);
		f.write(props.getBytes("UTF-8"));
		f.close();
		System.setOut(new PrintStream(new TeeStream(System.out, out), true));
		Headless h = new Headless();
		Common emulator = (Common) get(h, "emulator");
		emulator.initParams(new ArrayList<String>(Arrays.asList("--appclassloader", "system", "--device", "device240/device.xml",
				"--rms", "memory", "com.sonyericsson.twitter.TwitterClient", "--propertiesjad", jad.getPath())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		for (Map.Entry<String, byte[][]> e : stores.entrySet()) {
			RecordStore r = emulator.getRecordStoreManager().openRecordStore(e.getKey(), true);
			for (byte[] rec : e.getValue()) {
				r.addRecord(rec, 0, rec.length);
			}
			r.closeRecordStore();
		}
		emulator.initMIDlet(true);
		return TwitterClient._instance;
	}

	static TwitterCanvas canvas() {
		return (TwitterCanvas) se.lorrovio.ui.Canvas.getInstance();
	}

	static void waitFor(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// not yet
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	/** The texts of the bubbles on screen, newest first. */
	static Vector<String> bubbles() {
		Vector<String> v = new Vector<String>();
		for (Object o : canvas().tweetsForCurrentView) {
			v.add(((TweetMessage) o).getTweet().text);
		}
		return v;
	}

	/** Waits until the canvas has bubbles and no update is running. */
	static void waitForBubbles() throws Exception {
		waitForFeed("bubbles", () -> !bubbles().isEmpty());
	}

	/** Waits until the bubbles on screen are as wanted and no update is running. */
	static void waitForFeed(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 20000, () -> !(Boolean) get(canvas(), "showBird") && condition.call());
	}

	/** The id of the string the popup on screen shows, -1 without one. */
	static int popup() throws Exception {
		Object p = get(canvas(), "popup");
		return p == null ? -1 : (Integer) get(p, "_string");
	}

	/** The titles of a dialog's buttons. */
	static Vector<String> buttons(Object dialog) throws Exception {
		se.lorrovio.ui.ButtonList list = (se.lorrovio.ui.ButtonList) get(dialog, "_options");
		Vector<String> titles = new Vector<String>();
		for (int i = 0; i < list.size(); i++) {
			int id = (Integer) get(list.getButton(i), "_title");
			titles.add(id >= 0 ? se.lorrovio.ui.UI.getString(id) : (String) get(list.getButton(i), "_titleText"));
		}
		return titles;
	}

	/** Record 1 of one of the main application's stores. */
	static byte[] record(String store) throws Exception {
		RecordStore r = RecordStore.openRecordStore(store, false);
		try {
			return r.getRecord(1);
		} finally {
			r.closeRecordStore();
		}
	}

	static Vector<?> commandsOf(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return new Vector<Object>((Vector<?>) m.invoke(d));
	}

	static Vector<String> commands(Displayable d) throws Exception {
		Vector<String> labels = new Vector<String>();
		for (Object c : commandsOf(d)) {
			labels.add(((Command) c).getLabel());
		}
		return labels;
	}

	/** Chooses the canvas's soft-key command with this label, as the user does, once it is offered. */
	static void command(String label) throws Exception {
		waitFor("the command " + label, 10000, () -> commands(canvas()).contains(label));
		for (Object c : commandsOf(canvas())) {
			if (((Command) c).getLabel().equals(label)) {
				canvas().commandAction((Command) c, canvas());
				return;
			}
		}
		fail("no command " + label + " in " + commands(canvas()));
	}

	static void key(int... keys) {
		for (int k : keys) {
			canvas().keyPressed(k);
			canvas().keyReleased(k);
		}
	}

	/** Chooses the button at this index of the dialog on screen: up to the first, down, select. */
	static void choose(int index) {
		for (int i = 0; i < 6; i++) {
			key(-1);
		}
		for (int i = 0; i < index; i++) {
			key(-2);
		}
		key(-5);
	}

	/** Presses the widget's soft key on the home screen, as the user does with F3. */
	static void softKey() {
		TwitterClient._instance.getHomescreen().pressSoftKey();
	}

	/** A request to the timeline service as user demo. */
	static String http(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + service.getPort() + "/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("demo:demo".getBytes("UTF-8")));
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		return new String(readAll(c.getInputStream()), "UTF-8");
	}

	static void assertPrinted(String text) throws Exception {
		waitFor("\"" + text + "\" printed", 10000, () -> out.toString("UTF-8").contains(text));
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	/** The field of this name in o's class or a class it extends. */
	private static Field field(Object o, String name) throws NoSuchFieldException {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) {
			b.write(n);
		}
		return b.toByteArray();
	}

	/** Copies what is printed to both streams. */
	static class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		public synchronized void write(int c) throws java.io.IOException {
			a.write(c);
			b.write(c);
		}
	}
}
