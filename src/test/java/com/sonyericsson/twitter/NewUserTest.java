package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Without a signed-in user the widget shuts itself down. */
public class NewUserTest {

	@Test
	public void withoutTwitterUserTheMidletDestroysItself() throws Exception {
		WidgetRun run = new WidgetRun();
		// Without this store, loadUserFromRMS meets RecordStoreNotFoundException and returns
		// false.
		run.stores.remove("TwitterUser");
		run.start();
		assertPrinted("notifyDestroyed");
		assertNull(canvas());
	}
}
