package com.sonyericsson.twitter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Talks to the timeline service. Every call returns a new request id at once and does its work on
 * a thread of its own; the body goes to the handed-in parser (if any), then to the listener. A
 * failure is a body starting with "90": "900" no connection, "901" no position for a nearby
 * search, otherwise "90" and the HTTP status.
 */
public class APIHandler {

	/**
	 * Combined with MIDLET_SUITE_VENDOR to open the main application's record store.
	 */
	private static final String DEFAULT_BASE = "http://twitter.com/";
	private static final String MAIN_APPLICATION = "Twitter";
	private static final String MIDLET_SUITE_VENDOR = "Sony Ericsson Mobile Communications AB";
	/** How often the data counter is reported, in ms */
	private static final long DATA_PERIOD = 60000;

	private TwitterClient client;
	private String user = null;
	private String password = null;
	/** The phone's last known position as "lat,lon", null while none is known */
	private String location = null;
	private int requestId = 0;
	private int dataCounter = 0;
	private Timer dataTimer = null;

	public APIHandler(TwitterClient client) {
		this.client = client;
	}

	public int getFriendsTimeline(String sinceId, String maxId, int count, int page, APIListener l, Parser p) {
		StringBuffer q = new StringBuffer();
		param(q, "since_id", sinceId);
		param(q, "max_id", maxId);
		param(q, "count", count);
		param(q, "page", page);
		return request("GET", "statuses/friends_timeline.xml" + q, null, l, p);
	}

	public int getPublicTimeline(APIListener l, Parser p) {
		return request("GET", "statuses/public_timeline.xml", null, l, p);
	}

	public int searchAny(String query, int rpp, int page, APIListener l, Parser p) {
		StringBuffer q = new StringBuffer();
		param(q, "q", query);
		param(q, "rpp", rpp);
		param(q, "page", page);
		return request("GET", "search.json" + q, null, l, p);
	}

	/**
	 * Statuses of users within range of the phone's position; showUser is not sent, the service
	 * has no use for it.
	 */
	public int searchLocation(int range, boolean kilometers, boolean showUser, int rpp, int page, APIListener l, Parser p) {
		// Read once, because loadLocation's thread may replace the field between the check and its
		// use.
		String here = location;
		if (here == null) {
			return fail("901", l);
		}
		StringBuffer q = new StringBuffer();
		// With location "59.3293,18.0686" and range 10 in kilometres, the geocode is
		// "59.3293,18.0686,10km".
		param(q, "geocode", here + "," + range + (kilometers ? "km" : "mi"));
		param(q, "rpp", rpp);
		param(q, "page", page);
		return request("GET", "search.json" + q, null, l, p);
	}

	public int getTrends(boolean excludeHashtags, APIListener l) {
		return request("GET", "trends/current.json" + (excludeHashtags ? "?exclude=hashtags" : ""), null, l, null);
	}

	public int tweet(String text, APIListener l) {
		// A null text gives "status=", since encode turns a null into an empty string.
		return request("POST", "statuses/update.xml", "status=" + encode(text), l, null);
	}

	public int tweetReply(String text, String messageId, String toUser, APIListener l) {
		StringBuffer b = new StringBuffer();
		param(b, "status", text);
		param(b, "in_reply_to_status_id", messageId);
		// Drops the '?' that param puts before the first pair. With text null the body starts at
		// in_reply_to_status_id; with both null the buffer is empty and substring(1) throws.
		return request("POST", "statuses/update.xml", b.toString().substring(1), l, null);
	}

	public int sendPrivateMessage(String toUser, String text, APIListener l) {
		return request("POST", "direct_messages/new.xml", "user=" + encode(toUser) + "&text=" + encode(text), l, null);
	}

	public int createFavourite(String messageId, APIListener l) {
		// The body is empty rather than null, so open still sends the POST with Content-Length 0.
		return request("POST", "favorites/create/" + messageId + ".xml", "", l, null);
	}

	/**
	 * Sends the phone's position; with none known nothing is sent and -1 returned.
	 */
	public int updateMyLocation(APIListener l) {
		String here = location;
		if (here == null) {
			return -1;
		}
		return request("POST", "account/update_location.xml", "location=" + encode(here), l, null);
	}

	/**
	 * Reads the phone's position on a thread of its own and keeps it; a failure keeps the last one.
	 */
	public void loadLocation() {
		new Thread() {
			public void run() {
				try {
					// Null criteria accept any provider, and the call waits up to 60 seconds for a
					// fix.
					Location l = LocationProvider.getInstance(null).getLocation(60);
					location = l.getQualifiedCoordinates().getLatitude() + "," + l.getQualifiedCoordinates().getLongitude();
				} catch (Exception e) {
					System.out.println("No location: " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Reads the user name (record 1) and password (record 2) the main application stored.
	 */
	public boolean loadUserFromRMS() {
		RecordStore r = null;
		try {
			// Opens the store of the suite named by vendor and name, not a store of this MIDlet's
			// own.
			r = RecordStore.openRecordStore("TwitterUser", MIDLET_SUITE_VENDOR, MAIN_APPLICATION);
			// Record ids start at 1, so fewer than two records means no complete sign-in.
			if (r.getNumRecords() < 2) {
				return false;
			}
			user = new String(r.getRecord(1), "UTF8");
			password = new String(r.getRecord(2), "UTF8");
			TwitterClient.userName = user;
			return true;
		} catch (RecordStoreNotFoundException e) {
			// new user
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (r != null) r.closeRecordStore();
			} catch (Exception e) { }
		}
	}

	public synchronized void addToDataCounter(int bytes) {
		dataCounter += bytes;
		// Started only once, at the first non-zero count; a count of 0 starts nothing.
		if (dataTimer == null && dataCounter > 0) {
			dataTimer = new Timer();
			// The first report comes one period after the start, then one each period.
			dataTimer.schedule(new SendDataTask(this), DATA_PERIOD, DATA_PERIOD);
		}
	}

	/**
	 * Posts the bytes counted since the last report to the JAD property dataURL.
	 */
	public void sendData() {
		String url = client.getStoredAppProperty("dataURL");
		int bytes;
		synchronized (this) {
			// Taken and zeroed under the lock before the POST, so bytes counted while it runs go
			// to the next report. Without a dataURL nothing is zeroed and the count keeps growing.
			bytes = dataCounter;
			if (url == null || bytes == 0) {
				return;
			}
			dataCounter = 0;
		}
		HttpConnection c = null;
		try {
			// Goes through open, not send, so the report's own traffic is never added to the
			// counter.
			c = open("POST", url, "bytes=" + bytes);
			// A refused report is not counted again; only an exception puts the bytes back.
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				System.out.println("Data report refused: " + c.getResponseCode());
			}
		} catch (Exception e) {
			// Not sent: counted again for the next report
			synchronized (this) {
				dataCounter += bytes;
			}
		} finally {
			try {
				if (c != null) c.close();
			} catch (Exception e) { }
		}
	}

	/**
	 * Stops the data timer and reports what is left.
	 */
	public void endData() {
		// Once cancelled, the timer is dropped, so a later count starts a new one.
		synchronized (this) {
			if (dataTimer != null) {
				dataTimer.cancel();
			}
			dataTimer = null;
		}
		// Runs outside the lock, because sendData takes the lock itself and the POST must not hold
		// it.
		sendData();
	}

	private synchronized int nextId() {
		// The first id is 1.
		return ++requestId;
	}

	/**
	 * A failure known before any request is sent.
	 */
	private int fail(final String code, final APIListener l) {
		final int id = nextId();
		// Even a known failure is answered on a thread, so the caller has the id before the
		// listener hears of it.
		new Thread() {
			public void run() {
				answer(l, id, code);
			}
		}.start();
		return id;
	}

	private int request(final String method, final String path, final String body, final APIListener l, final Parser p) {
		final int id = nextId();
		new Thread() {
			public void run() {
				answer(l, id, send(method, path, body, p));
			}
		}.start();
		return id;
	}

	/**
	 * Hands an answer to the listener. One that comes at once (a failure known before sending, no
	 * connection) waits until a caller holding the listener's lock across the call has kept the id.
	 */
	private static void answer(APIListener l, int id, String response) {
		// Taking and releasing the lock is the whole wait; twitterEvent itself runs without the
		// lock.
		synchronized (l) {
		}
		l.twitterEvent(id, response);
	}

	private String send(String method, String path, String body, Parser p) {
		String proxy = client.getStoredAppProperty("carrierProxy");
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = open(method, (proxy == null ? DEFAULT_BASE : "http://" + proxy + "/") + path, body);
			int status = c.getResponseCode();
			if (status != HttpConnection.HTTP_OK) {
				// A 401 answer gives "90401".
				return "90" + status;
			}
			in = c.openInputStream();
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer all = new StringBuffer();
			// What the parser has not consumed yet: it is handed the rest of each chunk
			StringBuffer pending = new StringBuffer();
			if (p != null) {
				p.startParse();
			}
			char[] buf = new char[1024];
			int n;
			while ((n = reader.read(buf, 0, buf.length)) > 0) {
				all.append(buf, 0, n);
				if (p != null) {
					pending.append(buf, 0, n);
					// The parser sees its leftover text plus the new chunk, and getRead tells how
					// many characters it used. The rest waits for the next chunk, so a tag split
					// between chunks is parsed whole.
					p.parsePartial(pending.toString());
					if (p.getRead() > 0) {
						pending.delete(0, p.getRead());
					}
				}
			}
			String response = all.toString();
			// Counts the decoded body as UTF-8, headers left out, and only for a 200 answer: "é"
			// counts 2.
			addToDataCounter(response.getBytes("UTF-8").length);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here, including one from the parser, becomes "900".
			return "900";
		} finally {
			try {
				if (in != null) in.close();
				if (c != null) c.close();
			} catch (Exception e) { }
		}
	}

	private HttpConnection open(String method, String url, String body) throws Exception {
		HttpConnection c = (HttpConnection) Connector.open(url);
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + base64((user + ":" + password).getBytes("UTF-8")));
		if (body != null) {
			// Content-Length is given in UTF-8 bytes, not characters.
			byte[] b = body.getBytes("UTF-8");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Content-Length", String.valueOf(b.length));
			OutputStream out = c.openOutputStream();
			out.write(b);
			// The body is written before the caller asks for the response code.
			out.close();
		}
		return c;
	}

	/** Appends &name=value (? for the first), leaving out a null value. */
	private static void param(StringBuffer b, String name, String value) {
		if (value != null) {
			b.append(b.length() == 0 ? '?' : '&').append(name).append('=').append(encode(value));
		}
	}

	/** Appends &name=value (? for the first), leaving out -1. */
	private static void param(StringBuffer b, String name, int value) {
		// Only -1 is left out, so 0 is sent.
		if (value != -1) {
			param(b, name, String.valueOf(value));
		}
	}

	private static String encode(String s) {
		StringBuffer b = new StringBuffer();
		try {
			byte[] bytes = s.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				// Masked to 0..255 because Java bytes are signed; "é" is C3 A9 and becomes
				// "%C3%A9".
				int c = bytes[i] & 0xff;
				// Only unreserved characters stay as they are; a space becomes "%20", not "+", and
				// "a b&c" becomes "a%20b%26c".
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
					b.append((char) c);
				} else {
					b.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
				}
			}
		} catch (Exception e) {
			// A null s ends up here, giving an empty string.
			e.printStackTrace();
		}
		return b.toString();
	}

	private static final String HEX = "0123456789ABCDEF";
	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static String base64(byte[] b) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < b.length; i += 3) {
			// Packs up to three bytes into 24 bits, with a missing byte counting as 0.
			int n = (b[i] & 0xff) << 16 | (i + 1 < b.length ? (b[i + 1] & 0xff) << 8 : 0) | (i + 2 < b.length ? b[i + 2] & 0xff : 0);
			out.append(BASE64.charAt(n >> 18)).append(BASE64.charAt((n >> 12) & 63));
			// Each missing byte gives one '=': "ab" packs to 0x616200 and becomes "YWI=".
			out.append(i + 1 < b.length ? BASE64.charAt((n >> 6) & 63) : '=');
			out.append(i + 2 < b.length ? BASE64.charAt(n & 63) : '=');
		}
		return out.toString();
	}
}
