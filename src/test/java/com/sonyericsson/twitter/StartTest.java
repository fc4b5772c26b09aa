/*
 * Ordered steps share one run. The first starts it from a stored timeline with the proxy set to a
 * closed port, and the last steps use that run for the soft key, Back and close-down. The steps in
 * between check single classes outside the run: the drop-in queue, link counting and the alpha of
 * shrunk text.
 */
package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start from the stored timeline, the soft key, Back and the close-down, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_startShowsTheStoredTimelineWithoutTheNetwork() throws Exception {
		WidgetRun run = new WidgetRun().timeline(new String[] { "7", "anna", "Stored & kept" }, new String[] { "3", "erik", "Older one" });
		// Any request through this proxy fails, so no popup a second after start shows that
		// nothing was fetched.
		run.proxy = closedPort(); // asking the network would end in the error popup
		run.start();
		waitForBubbles();
		assertEquals(Arrays.asList("Stored & kept", "Older one"), bubbles());
		assertFalse(canvas().activeMode);
		Thread.sleep(1000);
		assertEquals(-1, popup());
		RecordStore kept = RecordStore.openRecordStore("TwitterAppProperties", false);
		String props = "";
		for (int i = 1; i <= kept.getNumRecords(); i++) {
			props += new String(kept.getRecord(i), "UTF-8") + "\n";
		}
		kept.closeRecordStore();
		// The proxy is kept in TwitterAppProperties as a record of the form "carrierProxy:" plus
		// its value.
		assertTrue(props, props.contains("carrierProxy:" + run.proxy + "\n"));
	}

	/**
	 * Builds a status with the given id and fixed other fields for the queue test.
	 */
	static TweetMessage message(String id) throws Exception {
		Tweet t = new Tweet();
		t.messageId = id;
		t.screenname = t.username = "anna";
		t.text = "status " + id;
		t.createdAt = "Sat Dec 12 04:50:25 +0000 2026";
		t.location = "";
		t.avatar = "";
		return new TweetMessage(t, false);
	}

	@Test
	public void aa_theDropInQueueTakesNewerIdsOfTheShownFeedOnlyAndAtMost20() throws Exception {
		TwitterCanvas.TweetQueue q = canvas().new TweetQueue();
		// Traced: 5 is added, then a second 5 replaces it, and 4 is older and dropped, which
		// leaves one entry. Adding 6 to 29 brings the total to 25; the queue keeps the newest 20,
		// from 10 to 29, and getNext gives 10 first.
		q.add(message("5"), TwitterCanvas.PUBLIC_TIMELINE); // not the feed on screen
		assertTrue(q.getAll().isEmpty());
		q.add(message("5"), TwitterCanvas.MY_TIMELINE);
		TweetMessage again = message("5");
		q.add(again, TwitterCanvas.MY_TIMELINE); // the same id replaces
		q.add(message("4"), TwitterCanvas.MY_TIMELINE); // older than the newest: dropped
		assertEquals(1, q.getAll().size());
		assertTrue(q.getAll().get(0) == again);
		for (int i = 6; i < 30; i++) {
			q.add(message("" + i), TwitterCanvas.MY_TIMELINE);
		}
		assertEquals(20, q.getAll().size());
		assertEquals("status 10", q.getNext().getTweet().text);
	}

	@Test
	public void ab_aLinkBelowTheShownRowsIsLeftOutAndOneAboveStays() throws Exception {
		String rows = " one two three four five six seven eight nine ten eleven twelve ";
		// With this layout and two rows shown, a link after the twelve words falls below the shown
		// rows and is not counted. Adding a link at the start gives one.
		assertEquals(0, new LinkedText(rows + "http://example.com/a", 0, 0xffffff, 0, 16, 60, 2, false, false, false).getNumberOfLinks());
		assertEquals(1, new LinkedText("http://a.se" + rows + "http://example.com/a", 0, 0xffffff, 0, 16, 60, 2, false, false, false).getNumberOfLinks());
	}

	static int alpha(Image image) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, 0, 0, 1, 1);
		// The alpha byte of the top-left pixel.
		return argb[0] >>> 24;
	}

	@Test
	public void ac_solidShrunkTextKeepsAnAlphaBelow128() throws Exception {
		TextShrinker widget = new TextShrinker();
		se.lorrovio.ui.TextShrinker ui = new se.lorrovio.ui.TextShrinker();
		// Both shrinker classes, in both their single-line and multi-line forms, must give the
		// first pixel an alpha of 100.
		assertEquals(100, alpha(widget.solidHalfSizeSingleLine("fika", 0xffffff, 0, 16, 100, 200, false, false)));
		assertEquals(100, alpha(widget.solidHalfSizeMultiLine("fika", 0xffffff, 0, 16, 100, 200, 0, 0, 2, false, false)));
		assertEquals(100, alpha(ui.solidHalfSizeSingleLine("fika", 0xffffff, 0, 16, 100, 200, false, false)));
		assertEquals(100, alpha(ui.solidHalfSizeMultiLine("fika", 0xffffff, 0, 16, 100, 200, 0, 0, 2, false, false)));
	}

	@Test
	public void b_softKeyOpensActiveModeAndBackReturnsToStandby() throws Exception {
		softKey();
		assertTrue(canvas().activeMode);
		assertEquals(Arrays.asList("Open", "New tweet", "Refresh", "Show", "Home", "Back"), commands(canvas()));
		command("Back");
		assertFalse(canvas().activeMode);
	}

	@Test
	public void c_softKeyAfterCloseDownEndsTheMidlet() throws Exception {
		softKey(); // in active mode, where the destroy that follows is unconditional
		TwitterClient._instance.notifyCloseDown();
		// Captured output is cleared, so the checks below see only what the second soft key
		// printed.
		out.reset();
		softKey();
		assertPrinted("notifyDestroyed");
		assertTrue((Boolean) get(canvas(), "exit"));
		assertFalse(out.toString("UTF-8").contains("leave standby"));
	}
}
