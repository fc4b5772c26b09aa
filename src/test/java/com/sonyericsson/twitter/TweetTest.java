/*
 * Ordered steps share one run that the first starts after setting a position. They drive the tweet
 * screen with keys and commands, then read the service's friends timeline to see what was posted.
 * The helpers reach the private screen and text box by reflection, step the focus to the send
 * button, and open a bubble to choose one of its buttons. Each step first dismisses a popup left
 * by the one before.
 */
package com.sonyericsson.twitter;

import static com.sonyericsson.twitter.WidgetRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Writing: new tweets, replies, retweets, favourites and direct messages, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TweetTest {

	static TweetScreen screen() throws Exception {
		return (TweetScreen) get(canvas(), "tweetScreen");
	}

	static TwitterTextBox textbox() throws Exception {
		return (TwitterTextBox) get(screen(), "textbox");
	}

	/** Moves the focus from the text box to the send button and selects it. */
	static void send() throws Exception {
		// The loop stops once component 1, the send button, is active.
		while (screen().getActiveComponent() != 1) {
			key(-2);
		}
		command("Select");
	}

	/** Opens the selected bubble and chooses its button: 0 reply, 1 retweet, 2 favourite. */
	static void openAndChoose(String text, int button) throws Exception {
		dismiss();
		softKey();
		set(canvas(), "currentlySelected", bubbles().indexOf(text));
		command("Open");
		TweetDialog dialog = (TweetDialog) get(canvas(), "tweetDialog");
		// Any links in the dialog hold the focus before its buttons, so they are stepped past
		// first.
		while (dialog.linkActive()) {
			key(-2);
		}
		for (int i = 0; i < button; i++) {
			key(-2);
		}
		key(-5);
	}

	/** Closes the popup on screen, as the user does with OK. */
	static void dismiss() throws Exception {
		if (popup() != -1) {
			command("OK");
		}
	}

	@Test
	public void a_numberKeysTypeAndTheCounterFallsAndBackLeaves() throws Exception {
		System.setProperty("standin.location", "59.3293,18.0686");
		new WidgetRun().settings(2, 1, 1, 0, 5, 0, "null").start();
		waitForBubbles();
		softKey();
		command("New tweet");
		// Multi-tap: one 2 gives a and two 3s give e, which leaves 138 of 140 characters.
		key('2', '3', '3');
		assertEquals("ae", textbox().getString().toLowerCase());
		assertEquals(138, textbox().getCharsLeft());
		command("Back");
		assertFalse((Boolean) get(canvas(), "newTweet"));
	}

	@Test
	public void b_okPostsTheTweet() throws Exception {
		command("New tweet");
		// Two 6s and three 7s type "nr".
		key('6', '6', '7', '7', '7');
		send();
		assertEquals(172, popup());
		waitFor("the posted tweet", 10000, () -> http("GET", "statuses/friends_timeline.xml", null).toLowerCase().contains("<text>nr</text>"));
	}

	@Test
	public void c_addLocationSendsThePositionFirst() throws Exception {
		dismiss();
		softKey();
		command("New tweet");
		key('8');
		// Steps the focus to component 11, which Mark then marks; the step's name calls it add
		// location.
		while (screen().getActiveComponent() < 11) {
			key(-2);
		}
		command("Mark");
		send();
		waitFor("the posted tweet", 10000, () -> http("GET", "statuses/friends_timeline.xml", null).toLowerCase().contains("<text>t</text>"));
		String printed = out.toString("UTF-8");
		int at = printed.indexOf("demo is at 59.3293,18.0686");
		// The position line must be printed before the posted text, which shows the location went
		// out first.
		assertTrue(at > 0 && printed.indexOf(": T", at) > at);
	}

	@Test
	public void d_replyPostsInReplyToTheTweet() throws Exception {
		waitForFeed("anna's status", () -> bubbles().contains("Lunch at the market hall <3 #fika"));
		openAndChoose("Lunch at the market hall <3 #fika", 0);
		// A reply starts with @, the author's screen name and a space.
		assertEquals("@anna ", textbox().getString());
		send();
		waitFor("the reply", 10000, () -> http("GET", "statuses/friends_timeline.xml", null)
				.contains("<text>@anna </text>\n<in_reply_to_status_id>7</in_reply_to_status_id>"));
	}

	@Test
	public void e_retweetPostsTheAuthorsText() throws Exception {
		openAndChoose("Train to Uppsala is late again #commute", 1);
		send();
		// A retweet is a space, "RT @", the author and a colon, then the original text.
		waitFor("the retweet", 10000, () -> http("GET", "statuses/friends_timeline.xml", null)
				.contains("<text> RT @erik: Train to Uppsala is late again #commute</text>"));
	}

	@Test
	public void ea_downInARetweetAfterALongerRowMovesTheCaret() throws Exception {
		dismiss();
		softKey();
		command("New tweet");
		for (int i = 0; i < 22; i++) {
			key('5', '8'); // "Jtjt...": 44 narrow letters on one row
		}
		waitFor("the caret after 44 letters", 5000, () -> (Integer) get(textbox(), "caretScreenX") == 44);
		command("Back");
		openAndChoose("Train to Uppsala is late again #commute", 1);
		// The retweet's first row is shorter than the 44-letter row typed before, yet down must
		// still move the caret to row 1.
		assertTrue(((String[]) get(textbox(), "output"))[0].length() < 44);
		key(-2);
		assertEquals(1, get(textbox(), "caretRow"));
		command("Back"); // to the tweet
		command("Back");
	}

	@Test
	public void eb_upAboveTheShownRowsStillShowsAFullBox() throws Exception {
		dismiss();
		softKey();
		command("New tweet");
		TwitterTextBox box = textbox();
		for (int i = 0; i < 11; i++) {
			key('6', '9', '6', '9', '6', '9', '6', '9', '6', '9', '6', '9', '0'); // one wide word a row
			// Each word is waited for until it is painted, so the caret sits on the last row
			// before the next word is typed.
			waitFor("the word painted", 5000, () -> get(box, "caretRow").equals(((String[]) get(box, "output")).length - 1));
		}
		waitFor("the box scrolled to the caret", 5000, () -> (Integer) get(box, "startLine") > 1);
		int top = (Integer) get(box, "startLine");
		while ((Integer) get(box, "caretRow") >= top) {
			key(-1);
		}
		waitFor("the box scrolled up", 5000, () -> get(box, "startLine").equals(get(box, "caretRow")));
		// After scrolling up, the box still spans maxLineCount rows from startLine to endLine.
		assertEquals(get(box, "maxLineCount"), (Integer) get(box, "endLine") - (Integer) get(box, "startLine"));
		command("Back");
	}

	@Test
	public void ec_downAfterHoldingLeftToTheStartMovesTheCaret() throws Exception {
		dismiss();
		softKey();
		command("New tweet");
		TwitterTextBox box = textbox();
		for (int i = 0; i < 12; i++) {
			key('6', '9'); // one word: wide letters fill the first row
		}
		for (int i = 0; i < 12; i++) {
			key('5', '8'); // and narrow ones make the second row longer
		}
		String[] rows = (String[]) get(box, "output");
		assertTrue(rows.length == 2 && rows[1].length() > rows[0].length());
		key(-3);
		waitFor("the caret painted on the last row", 5000, () -> get(box, "caretRow").equals(1));
		canvas().keyRepeated(-3); // held: a word back, to the start
		waitFor("the caret painted at the start", 5000, () -> get(box, "caretRow").equals(0));
		// Down from the start of the first row must reach row 1, even though the caret came back
		// from the longer second row.
		key(-2);
		assertEquals(1, get(box, "caretRow"));
		command("Back");
	}

	@Test
	public void f_moreThan140CharactersShowsThePopupAndSendsNothing() throws Exception {
		dismiss();
		softKey();
		command("New tweet");
		char[] c = new char[141];
		Arrays.fill(c, 'x');
		set(textbox(), "s", new String(c)); // more than the text box lets the keys type
		send();
		// The send is refused with popup 77, and a second later the service's timeline still holds
		// none of the x's.
		assertEquals(77, popup());
		Thread.sleep(1000);
		assertFalse(http("GET", "statuses/friends_timeline.xml", null).contains("xxxxxxxxxx"));
		command("OK");
		command("Back");
	}

	@Test
	public void g_favouriteMarksTheTweetForTheUser() throws Exception {
		openAndChoose("Best cinnamon buns in Stockholm? #fika", 2);
		assertEquals(76, popup());
		waitFor("the popup to close", 10000, () -> popup() == -1);
		// Matching the whole XML run ties favorited to status 4 and not to another status.
		assertTrue(http("GET", "statuses/friends_timeline.xml", null).contains("<id>4</id>\n<text>Best cinnamon buns in Stockholm? #fika</text>\n<in_reply_to_status_id></in_reply_to_status_id>\n<favorited>true</favorited>"));
	}

	@Test
	public void h_directMessageReachesTheUser() throws Exception {
		dismiss();
		softKey();
		// The screen is set up for a direct message without the canvas command, so the canvas flag
		// is set by reflection.
		screen().setDirectMessage("anna", null);
		screen().activate();
		set(canvas(), "privateMessage", true);
		key('2');
		send();
		assertPrinted("from demo to anna: A");
	}

	@Test
	public void i_nearbyRangesAreInMilesWhenKilometersAreOff() throws Exception {
		dismiss();
		softKey();
		command("Show");
		// The ranges read in miles in this run, as the step's name says kilometers are off.
		choose(1);
		assertEquals(Arrays.asList("Within 2 miles", "Within 5 miles", "Within 10 miles", "Within 25 miles", "Within 100 miles"),
				buttons(get(canvas(), "locationDialog")));
		choose(3); // 25 miles reach Lena, 29 km away
		waitForFeed("lena's status", () -> bubbles().contains("Commuter rail into the city"));
	}
}
