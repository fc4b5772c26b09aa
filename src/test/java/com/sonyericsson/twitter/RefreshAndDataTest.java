/*
 * Three ordered steps share one run. The first points the data report at a local HTTP server and
 * waits both for the automatic refresh and for the timer's report. The second expects exit to be
 * refused in active mode. The third exits from standby and expects exactly one more report.
 */
package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** The automatic refresh, the data report by the timer and at exit, and exit itself, in one run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RefreshAndDataTest {

	/**
	 * Bodies of the reports the local server received, in order of arrival. It is a Vector because
	 * the server's threads add to it.
	 */
	static final List<String> reports = new Vector<String>();

	/**
	 * Calls the non-public destroyApp by reflection and unwraps the exception it threw, so a
	 * MIDletStateChangeException reaches the caller as itself.
	 */
	static void destroy(boolean unconditional) throws Throwable {
		Method m = TwitterClient.class.getDeclaredMethod("destroyApp", boolean.class);
		m.setAccessible(true);
		try {
			m.invoke(TwitterClient._instance, unconditional);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Test
	public void a_aStatusPostedMeanwhileAppearsAndTheTimerReportsTheData() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build dataURL.
		HttpServer data = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		data.createContext("/", ex -> {
			reports.add(new String(readAll(ex.getRequestBody()), "UTF-8"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		data.start();
		WidgetRun run = new WidgetRun().settings(2, 1, 1, 0, 1, 1, "null");
		run.dataURL = "http://localhost:" + data.getAddress().getPort() + "/data";
		run.start();
		waitForBubbles();
		http("POST", "statuses/update.xml", "status=Posted+meanwhile");
		waitFor("the automatic refresh", 100000, () -> bubbles().contains("Posted meanwhile"));
		waitFor("the timer's data report", 30000, () -> !reports.isEmpty());
		// sendData posts "bytes=" and the count it has just zeroed. A non-zero count shows that
		// downloads were added to the counter.
		assertTrue(reports.get(0).matches("bytes=[1-9][0-9]*"));
	}

	@Test
	public void b_exitInActiveModeReturnsToStandbyAndRefuses() throws Throwable {
		softKey();
		command("Refresh");
		waitForFeed("the refresh", () -> true);
		try {
			destroy(false);
			fail("destroyApp in active mode went through");
		} catch (MIDletStateChangeException e) {
			assertFalse(canvas().activeMode);
		}
	}

	@Test
	public void c_exitInStandbyEndsTheRefreshAndReportsTheRest() throws Throwable {
		// The report count is taken before exit, so only the report sent at exit is measured.
		int before = reports.size();
		destroy(true);
		assertTrue((Boolean) get(canvas(), "exit"));
		// The extra report must have arrived by the time destroy returns, not later from the
		// timer.
		assertEquals(before + 1, reports.size());
	}
}
