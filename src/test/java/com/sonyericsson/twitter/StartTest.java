package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start from the stored timeline, the soft key, Back and the close-down, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_startShowsTheStoredTimelineWithoutTheNetwork() throws Exception {
		WidgetRun run = new WidgetRun().timeline(new String[] { "7", "anna", "Stored & kept" }, new String[] { "3", "erik", "Older one" });
		run.proxy = closedPort(); // asking the network would end in the error popup
		TwitterClient client = run.start();
		waitForBubbles();
		assertEquals(Arrays.asList("Stored & kept", "Older one"), bubbles());
		assertFalse(canvas().activeMode);
		assertTrue(client.getHomescreen() != null);
		Thread.sleep(1000);
		assertEquals(-1, popup());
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
		TwitterClient._instance.notifyCloseDown();
		softKey();
		assertPrinted("notifyDestroyed");
		assertTrue((Boolean) get(canvas(), "exit"));
	}
}
