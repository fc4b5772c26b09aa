package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Without the main application's settings the widget shuts itself down. */
public class NoSettingsTest {

	@Test
	public void withoutTwitterSettingsTheMidletDestroysItself() throws Exception {
		WidgetRun run = new WidgetRun();
		run.stores.remove("TwitterSettings");
		run.start();
		assertPrinted("notifyDestroyed");
		// Gives the shutdown time to finish before checking that no canvas was left.
		Thread.sleep(500);
		assertNull(canvas());
	}
}
