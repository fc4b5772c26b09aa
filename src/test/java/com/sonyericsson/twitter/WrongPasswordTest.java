package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The service refuses a wrong password (401): the error popups, and the widget goes on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WrongPasswordTest {

	@Test
	public void a_wrongPasswordShowsTheErrorPopup() throws Exception {
		new WidgetRun().user("demo", "wrong").start();
		waitFor("the error popup", 20000, () -> popup() == 13);
		command("OK");
		softKey();
		assertTrue(commands(canvas()).contains("New tweet"));
	}

	@Test
	public void b_refusedTrendsAreAskedForAgainNextTime() throws Exception {
		for (int i = 0; i < 2; i++) {
			command("Show");
			choose(2);
			waitFor("the trends error popup", 10000, () -> popup() == 147);
			command("OK");
		}
	}
}
