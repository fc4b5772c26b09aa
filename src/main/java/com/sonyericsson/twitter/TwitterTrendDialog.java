/*
 * Fetches the current trends through TwitterClient.apiHandler and lists them as buttons. Choosing
 * one passes its query string to the canvas through notifyTrendUpdated. reset clears the list and
 * starts the request. awaiting then stays true until twitterEvent handles the response, blocking
 * keys and selections while paint shows the canvas's bird animation. cancel marks the response to
 * be dropped. Fetch errors, parse errors and empty results are sent to notifyTrendError.
 */
package com.sonyericsson.twitter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.ButtonList;
import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TwitterTrendDialog extends TwitterDialog implements APIListener {
	private int y_offset;
	private ButtonList _options;
	private static final int TWITTER_NEARBY = 1;
	private int _margin;
	private boolean done;
	private boolean cancelled = false;
	private boolean error = false;
	/**
	 * Same slide-in steps as the other dialogs: y_offset goes from 300 to -30 over eight paints.
	 */
	private int[] _floatUpArray = {-140, -70, -45, -35, -15, -12, -8, -5}; 
	private int _floatCnt;
	private boolean awaiting = false;
	private JSONTrendParser trendParser;
	
	public TwitterTrendDialog(Canvas canvas, Window parent) {
		super(canvas, parent);
		this.done = false;
		y_offset = 300;
		_floatCnt = 0;

		int width = UI.mediumFont.stringWidth(UI.getString(23));
		_margin = (UI.SCREEN_WIDTH - width) / 2;
		_options = new ButtonList(this, TWITTER_NEARBY, 6, Constants.DIALOG_TOP, 227);		
		trendParser = new JSONTrendParser();
	}

	public boolean handleKeyDown(int key) {
		if(awaiting) {
			return true;
		}
			
		// Up and down skip the parent so they always move through the list.
		if(key != UI.KEY_NAV_DOWN && key != UI.KEY_NAV_UP && super.handleKeyDown(key)) return true;	// Check if parent window handles the key first
		
		switch(key) {
		case UI.KEY_RSK:
		case UI.KEY_NAV_RIGHT:
		case UI.KEY_NAV_LEFT:
			return true;
		default:
			return _options.handleKeyDown(key);
		}
	}

	public boolean handleKeyUp(int key) {
		return false;
	}

	public boolean handleLongPress(int key) {
		return false;
	}

	public void reset() {
		cancelled = false;
		y_offset = 300;
		_floatCnt = 0;
		done = false;
		_options.clear();
		// If a request is already in flight, no second request is made. That pending response then
		// fills the list just cleared, because cancelled has been reset above.
		if(awaiting == false) {
			awaiting = true;
			TwitterClient.apiHandler.getTrends(false, this);
		}
	}
	
	public void cancel() {
		cancelled = true;
		trendParser.cancel();
	}
	
	public void paint(Graphics g) {
		// Show the loading animation while the trends are being fetched
		if(awaiting) {
			((TwitterCanvas)_canvas).drawBird(g);
			return;
		}
		
		g.drawImage(TwitterCanvas.background, 0, 0, 0);
		g.setFont(UI.mediumFont);
		g.setColor(255, 255, 255);
		g.drawString(UI.getString(166), 120, 6, Graphics.TOP | Graphics.HCENTER);
		
		if(_floatCnt < 8) {
			y_offset += _floatUpArray[_floatCnt];	
			_floatCnt++;
		}
		_options.paint(g, 0, 10 + y_offset);
	}

	public void widgetEvent(int id, int event) {
		if(awaiting) {
			return;
		}
		System.out.println("widgetEvent "+id);
		// The id is not used. The query comes from whichever button is currently selected in the
		// list.
		done = true;
		((TwitterCanvas)_canvas).notifyTrendUpdated(((TwitterButton)_options.getButton(_options.getIndex())).secondary);
	}

	public boolean isDone() {
		return done;
	}

	public void twitterEvent(int ID, String response) {
		// Checked again after parsing because cancel can arrive while parse runs. Every early
		// return clears awaiting, so the next reset asks again.
		if(cancelled) { awaiting = false; return; }
		// A response beginning with "90" is reported as a trend error without being parsed.
		if(response.startsWith("90")) {
			awaiting = false;
			((TwitterCanvas)_canvas).notifyTrendError();
			return;
		}
		
		Vector v = trendParser.parse(response);
		if(cancelled) { awaiting = false; return; }
		
		// An empty result is reported as an error.
		if(v.size() == 0) {
			awaiting = false;
			((TwitterCanvas)_canvas).notifyTrendError();
			return;
		}
		
		for(int i = 0; i < v.size(); i++) {
			JSONTrendParser.Trend t = (JSONTrendParser.Trend)v.elementAt(i);
			// The button id is just its position, and the search query is kept in secondary for
			// widgetEvent to read.
			TwitterButton b = new TwitterButton(null, i, t.name, null, UI.mediumFont, null);
			b.setDimensions(204, 0);
			b.secondary = t.query;
			_options.addButton(b);
		}

		_options.selectButton(0);
		
		selectFirstWidget();
		
		awaiting = false;
	}
	
	public void activate() { }

	public void languageUpdate() {
	}
}
