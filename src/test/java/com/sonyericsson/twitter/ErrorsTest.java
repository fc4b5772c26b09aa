/*
 * Two ordered steps share one widget run. The first starts it with a search query that matches
 * nothing and waits for the no-tweets popup. The second stops the service and waits for the error
 * popup. After each popup is dismissed, the widget must still offer its commands.
 */
package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A search with no match and an unreachable service end in their popups; the widget goes on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErrorsTest {

	@Test
	public void a_searchWithNoMatchShowsNoTweetsFound() throws Exception {
		new WidgetRun().settings(2, 1, 1, 2, 5, 1, "nomatchanywhere").start();
		waitFor("the no-tweets popup", 20000, () -> popup() == 103);
		command("OK");
		softKey();
		assertTrue(commands(canvas()).contains("Show"));
	}

	@Test
	public void b_unreachableServiceShowsTheErrorPopupAndTheWidgetGoesOn() throws Exception {
		// This step relies on the run the first step started, so it must run second.
		service.stop();
		command("Refresh");
		waitFor("the error popup", 20000, () -> popup() == 13);
		command("OK");
		assertEquals(-1, popup());
		assertTrue(commands(canvas()).contains("Refresh"));
	}
}
