/*
 * Gives the two network code properties different values and stores a record starting with 1 in
 * TwitterRS. The run must then start the main application, show no bubbles and never print the
 * loading message.
 */
package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Roaming with the check on hands over to the main application and loads nothing. */
public class RoamingTest {

	@Test
	public void roamingHandsOverToTheMainApplication() throws Exception {
		System.setProperty("com.sonyericsson.net.mcc", "240");
		System.setProperty("com.sonyericsson.net.cmcc", "238");
		WidgetRun run = new WidgetRun();
		run.stores.put("TwitterRS", new byte[][] { { 1 } });
		run.start();
		assertPrinted("ApplicationManager: start Twitter");
		Thread.sleep(1000);
		assertTrue(bubbles().isEmpty());
		assertFalse(out.toString("UTF-8").contains("getting for screen"));
	}
}
