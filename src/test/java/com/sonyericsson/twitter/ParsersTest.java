/*
 * These tests check the parsers and the date conversion with no network. A helper feeds a body in
 * fixed-size chunks and carries forward what the parser reports as unread, the same loop as
 * APIHandler.send. Each status test runs twice, once with the whole body and once in small chunks,
 * so tags, entities and escapes that are cut between two chunks must still decode.
 */
package com.sonyericsson.twitter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/** The rules the feeds rest on: the XML and JSON parsers over chunks, and the two date formats. */
public class ParsersTest {

	/**
	 * Two statuses, newest first. The first carries named and numeric character references and is
	 * favourited.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<statuses type=\"array\">\n"
			+ status(2, "Fish &amp; chips &lt;3 &quot;yum&quot; &#246;l", "true")
			+ status(1, "plain", "false") + "</statuses>\n";

	static String status(int id, String text, String favorited) {
		return "<status>\n<created_at>Sat Dec 12 04:50:25 +0000 2026</created_at>\n<id>" + id + "</id>\n<text>" + text
				+ "</text>\n<in_reply_to_status_id></in_reply_to_status_id>\n<favorited>" + favorited
				+ "</favorited>\n<user>\n<id>9</id>\n<name>Anna Lind</name>\n<screen_name>anna</screen_name>\n"
				+ "<location>59.3,18.0</location>\n<profile_image_url>http://h/avatar/anna.png</profile_image_url>\n</user>\n</status>\n";
	}

	static final String JSON = "{\"results\":[{\"text\":\"Caf\\u00e9 &amp; \\\"bar\\\" &gt; 2\",\"from_user\":\"anna\","
			+ "\"profile_image_url\":\"http://h/avatar/anna.png\",\"created_at\":\"Sat, 12 Dec 2026 04:50:25 +0000\",\"id\":12},"
			+ "{\"text\":\"second\",\"from_user\":\"erik\",\"profile_image_url\":\"http://h/avatar/erik.png\","
			+ "\"created_at\":\"Sat, 12 Dec 2026 04:40:25 +0000\",\"id\":11}],\"query\":\"x\"}";

	/** Feeds the parser in chunks of n characters, keeping what it has not read, as APIHandler does. */
	static Vector<?> parseInChunks(Parser p, String body, int n) {
		p.startParse();
		StringBuilder pending = new StringBuilder();
		for (int i = 0; i < body.length(); i += n) {
			pending.append(body, i, Math.min(body.length(), i + n));
			// The parser gets all text not yet read. getRead tells how many leading characters it
			// used, and those are dropped from pending before the next chunk is added.
			p.parsePartial(pending.toString());
			if (p.getRead() > 0) {
				pending.delete(0, p.getRead());
			}
		}
		// Whatever is still pending after the last chunk is left to finishParse, which returns the
		// parsed items.
		return p.finishParse();
	}

	@Test
	public void xmlStatusesDecodeEntitiesWholeAndOverChunks() {
		// With 7-character chunks, tags and entities such as &amp; are split across two calls.
		for (int n : new int[] { XML.length(), 7 }) {
			Vector<?> v = parseInChunks(new StatusParser(), XML, n);
			assertEquals(2, v.size());
			Tweet t = (Tweet) v.elementAt(0);
			assertEquals("Fish & chips <3 \"yum\" \u00f6l", t.text);
			assertEquals("2", t.messageId);
			assertEquals("anna", t.screenname);
			assertEquals("Anna Lind", t.username);
			assertEquals(true, t.favorited);
			assertEquals(false, ((Tweet) v.elementAt(1)).favorited);
		}
	}

	@Test
	public void jsonSearchDecodesEscapesAndEntitiesWholeAndOverChunks() {
		for (int n : new int[] { JSON.length(), 5 }) {
			Vector<?> v = parseInChunks(new JSONStatusParser(), JSON, n);
			assertEquals(2, v.size());
			Tweet t = (Tweet) v.elementAt(0);
			assertEquals("Caf\u00e9 & \"bar\" > 2", t.text);
			assertEquals("12", t.messageId);
			assertEquals("anna", t.screenname);
			assertEquals("11", ((Tweet) v.elementAt(1)).messageId);
		}
	}

	@Test
	public void anEmptySearchGivesNoTweets() {
		// An empty results array gives an empty Vector.
		assertEquals(0, parseInChunks(new JSONStatusParser(), "{\"results\":[],\"query\":\"x\"}", 100).size());
	}

	@Test
	public void trendsGiveNameAndQuery() {
		// Trends are parsed in one call, not in chunks. Their list sits under a key that is itself
		// a timestamp.
		Vector<?> v = new JSONTrendParser().parse("{\"trends\":{\"2026-12-12 04:50:25\":[{\"name\":\"#fika\",\"query\":\"#fika\"},"
				+ "{\"name\":\"#commute\",\"query\":\"#commute\"}]},\"as_of\":1797051025}");
		assertEquals(2, v.size());
		assertEquals("#commute", ((JSONTrendParser.Trend) v.elementAt(1)).name);
		assertEquals("#commute", ((JSONTrendParser.Trend) v.elementAt(1)).query);
	}

	@Test
	public void bothDateFormatsGiveTheSameTime() throws Exception {
		// getTimeStampLong is private and static, so it is called by reflection with a null
		// target.
		Method m = TimeStamp.class.getDeclaredMethod("getTimeStampLong", String.class);
		m.setAccessible(true);
		long expected = 1797051025000L; // 2026-12-12 04:50:25 UTC
		assertEquals(expected, m.invoke(null, "Sat Dec 12 04:50:25 +0000 2026"));
		// The comma form used by search results must give the same milliseconds as the form used
		// in the XML.
		assertEquals(expected, m.invoke(null, "Sat, 12 Dec 2026 04:50:25 +0000"));
	}
}
