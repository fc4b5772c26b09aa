/*
 * Six ordered steps drive one MIDlet run that the first step starts and keeps in client: the
 * stored timeline, each feed picked from the Show dialog, then Home. Later steps lean on earlier
 * ones. The status posted in the first step turns up in the nearby feed, and no position is loaded
 * before the nearby step that fails. One step checks a ButtonList on its own, outside the run.
 */
package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.lorrovio.ui.ButtonList;
import se.lorrovio.ui.UI;

/** The feeds of the Show dialog and Home, in one MIDlet run against the timeline service. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedsTest {

	/**
	 * Set by the first step and used by the steps after it.
	 */
	static TwitterClient client;

	@Test
	public void a_myTimelineShowsTheUserAndWhomTheUserFollowsAndIsKept() throws Exception {
		client = new WidgetRun().start();
		waitForBubbles();
		assertEquals(Arrays.asList("Trying the new widget on my phone", "Lunch at the market hall <3 #fika",
				"Reading \"The Long Ships\" on the train #commute", "Best cinnamon buns in Stockholm? #fika",
				"Train to Uppsala is late again #commute"), bubbles());
		// The avatar counts as loaded once the image for that screen name differs from the
		// client's default avatar, which is read by reflection.
		waitFor("anna's avatar", 10000, () -> TwitterClient.getAvatarImage("anna") != get(client, "defaultAvatar"));
		// The five statuses shown are also kept in the stored timeline.
		assertEquals(5, client.getTimelineRMS(false).size());

		// The status is posted to the service directly, not through the widget, so it can only
		// reach the screen through the Refresh that follows.
		http("POST", "statuses/update.xml", "status=Fresh+from+the+service");
		softKey();
		command("Refresh");
		waitForFeed("the new status", () -> bubbles().get(0).equals("Fresh from the service"));
	}

	@Test
	public void b_showOffersTheFeedsAndPublicIsSavedAndLoaded() throws Exception {
		command("Show");
		assertEquals(Arrays.asList("My timeline", "Nearby", "Trends", "Public timeline"), buttons(get(canvas(), "typeDialog")));
		choose(3);
		waitForFeed("mia's statuses", () -> bubbles().contains("Sunny morning on the west coast #weekend"));
		assertEquals(9, bubbles().size());
		// Choice 3 of the dialog is kept as feed id 4, both in the static field and in byte 5 of
		// the settings record.
		assertEquals(4, TwitterClient.standbyId);
		assertEquals(4, record("TwitterSettings")[5]);
	}

	@Test
	public void c_nearbyWithoutPositionShowsTheErrorPopup() throws Exception {
		command("Show");
		choose(1);
		assertEquals(Arrays.asList("Within 2 km", "Within 5 km", "Within 10 km", "Within 25 km", "Within 100 km"),
				buttons(get(canvas(), "locationDialog")));
		// No position has been loaded yet, so searchLocation answers 901 without sending a
		// request, and the widget shows the error popup.
		choose(0);
		waitFor("the error popup", 10000, () -> popup() == 13);
		command("OK");
		assertEquals(-1, popup());
	}

	@Test
	public void d_nearbyShowsOnlyUsersWithinRange() throws Exception {
		// This sets the position the test expects loadLocation to read. The wait then polls the
		// handler's private location field until the reading thread has stored it.
		System.setProperty("standin.location", "59.3293,18.0686");
		TwitterClient.apiHandler.loadLocation();
		waitFor("the position", 10000, () -> get(TwitterClient.apiHandler, "location") != null);
		command("Show");
		choose(1);
		choose(2); // 10 km: demo and anna, not erik in Uppsala
		waitForFeed("nearby statuses", () -> new HashSet<String>(bubbles()).equals(new HashSet<String>(Arrays.asList(
				"Fresh from the service", "Trying the new widget on my phone", "Lunch at the market hall <3 #fika",
				"Best cinnamon buns in Stockholm? #fika"))));
	}

	@Test
	public void e_trendsListTheHashtagsAndShowTheChosenOne() throws Exception {
		command("Show");
		choose(2);
		Object dialog = get(canvas(), "trendDialog");
		// The trend buttons are read only after the dialog clears its awaiting flag, once the
		// trends request has answered.
		waitFor("the trends", 10000, () -> !(Boolean) get(dialog, "awaiting"));
		assertEquals(Arrays.asList("#fika", "#commute", "#weekend"), buttons(dialog));
		choose(1);
		waitForFeed("the #commute statuses", () -> bubbles().equals(Arrays.asList(
				"Reading \"The Long Ships\" on the train #commute", "Train to Uppsala is late again #commute")));
		assertEquals("#commute", TwitterClient.trend);
		// The chosen trend is saved in the settings record as UTF-8, starting at byte 8; for
		// "#commute" that is 8 bytes.
		assertEquals("#commute", new String(record("TwitterSettings"), 8, 8, "UTF-8"));
	}

	@Test
	public void ea_aClearedListMovesOverItsNewButtonsOnly() throws Exception {
		// This list is built on its own, outside the run. Button 2 is selected, the list is
		// cleared, and one new button is added. After a key press the index must be 0, not a
		// removed position.
		ButtonList list = new ButtonList(null, 0, 6, 62, 227);
		for (int i = 0; i < 3; i++) {
			list.addButton(new TwitterButton(null, i, "#" + i, null, UI.mediumFont, null));
		}
		list.selectButton(2);
		list.clear();
		list.addButton(new TwitterButton(null, 0, "#0", null, UI.mediumFont, null));
		list.handleKeyDown(-1);
		assertEquals(0, list.getIndex());
	}

	@Test
	public void f_homeStartsTheMainApplicationAndReturnsToStandby() throws Exception {
		assertTrue(canvas().activeMode);
		command("Home");
		assertPrinted("ApplicationManager: start Twitter");
		assertFalse(canvas().activeMode);
	}
}
