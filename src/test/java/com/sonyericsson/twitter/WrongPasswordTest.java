package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The service refuses a wrong password (401): the error popup, and the widget goes on. */
public class WrongPasswordTest {

	@Test
	public void wrongPasswordShowsTheErrorPopup() throws Exception {
		new WidgetRun().user("demo", "wrong").start();
		waitFor("the error popup", 20000, () -> popup() == 13);
		command("OK");
		softKey();
		assertTrue(commands(canvas()).contains("New tweet"));
	}
}
