/*
 * Lets the user pick the kind of feed, offering MY_TIMELINE, NEARBY (only when
 * TwitterClient.useLocation is set), TRENDS and PUBLIC_TIMELINE in that order. The chosen id goes
 * to the canvas through notifyTypeUpdated, and isDone then reports true. reset restarts the same
 * eight-step slide-in used by the other dialogs and can move the selection to match
 * TwitterClient.standbyId. languageUpdate rebuilds the buttons while keeping the selected
 * position.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.ButtonList;
import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TwitterTypeDialog extends TwitterDialog {
	private int y_offset;
	private ButtonList _options;
	private static final int TWITTER_NEARBY = 1;
	private int _margin;
	private boolean done;
	private int[] _floatUpArray = {-140, -70, -45, -35, -15, -12, -8, -5}; 
	private int _floatCnt;
	
	public TwitterTypeDialog(Canvas canvas, Window parent) {
		super(canvas, parent);
		this.done = false;
		y_offset = 300;
		_floatCnt = 0;
		
		int width = UI.mediumFont.stringWidth(UI.getString(23));
		_margin = (UI.SCREEN_WIDTH - width) / 2;
		_options = new ButtonList(this, TWITTER_NEARBY, 6, 56, 227);
		
		
		// The order in which buttons are added here fixes the list positions that reset maps
		// standbyId onto.
		TwitterButton b = new TwitterButton(this, TwitterCanvas.MY_TIMELINE, 45, 66, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		if(TwitterClient.useLocation) {
			b = new TwitterButton(this, TwitterCanvas.NEARBY, 92, 93, UI.mediumFont, null);
			b.setDimensions(204, 0);
			_options.addButton(b);
		}
		b = new TwitterButton(this, TwitterCanvas.TRENDS, 166, 167, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		b = new TwitterButton(this, TwitterCanvas.PUBLIC_TIMELINE, 49, 50, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		_options.selectButton(0);		
		selectNextWidget();
	}

	public void twitterEvent(int ID, String response) {
	}

	public boolean handleKeyDown(int key) {
		// Up, down and select bypass the parent and go straight to the list.
		if(key != UI.KEY_NAV_DOWN && key != UI.KEY_NAV_UP && key != UI.KEY_MSK && super.handleKeyDown(key)) return true;	// Check if parent window handles the key first
		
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

	public void reset(boolean setCurrent) {
		y_offset = 300;
		_floatCnt = 0;
		done = false;
		// standbyId is turned into a list position. PUBLIC_TIMELINE and, without location, TRENDS
		// are remapped because their positions depend on whether NEARBY is shown. Every other id
		// is used directly as an index, so its value must equal its button's position.
		if(setCurrent) {
			if(TwitterClient.useLocation) {
				// With location there are four buttons, so PUBLIC_TIMELINE is the last, at index
				// 3.
				if(TwitterClient.standbyId == TwitterCanvas.PUBLIC_TIMELINE)
					_options.selectButton(3);
				else
					_options.selectButton(TwitterClient.standbyId);
			} else {
				// Without the NEARBY button everything after MY_TIMELINE moves up one place, so
				// PUBLIC_TIMELINE is at 2 and TRENDS at 1.
				if(TwitterClient.standbyId == TwitterCanvas.PUBLIC_TIMELINE)
					_options.selectButton(2);
				else if(TwitterClient.standbyId == TwitterCanvas.TRENDS)
					_options.selectButton(1);
				else
					_options.selectButton(TwitterClient.standbyId);				
			}
		}
	}
	
	public void paint(Graphics g) {
		g.drawImage(TwitterCanvas.background, 0, 0, 0);
		g.setFont(UI.mediumFont);
		g.setColor(255, 255, 255);
		g.drawString(UI.getString(173), 120, 6, Graphics.TOP | Graphics.HCENTER);
		
		if(_floatCnt < 8) {
			y_offset += _floatUpArray[_floatCnt];	
			_floatCnt++;
		}
		
		_options.paint(g, 0, 10 + y_offset);
	}

	public void widgetEvent(int id, int event) {
		System.out.println("widgetEvent "+id);
		// Only the four feed ids close the dialog. Any other id is only printed.
		if(id == TwitterCanvas.PUBLIC_TIMELINE || id == TwitterCanvas.TRENDS
				|| id == TwitterCanvas.NEARBY || id == TwitterCanvas.MY_TIMELINE) {
			done = true;
			((TwitterCanvas)_canvas).notifyTypeUpdated(id);
		}
	}

	public boolean isDone() {
		return done;
	}
	
	public void activate() { }

	/**
	 * Rebuilds the buttons under the same useLocation rule as the constructor, so the position
	 * read first still points at the same entry unless useLocation changed since the last build.
	 */
	public void languageUpdate() {
		int pos = _options.getIndex();
		_options.clear();
		
		TwitterButton b = new TwitterButton(this, TwitterCanvas.MY_TIMELINE, 45, 66, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		if(TwitterClient.useLocation) {
			b = new TwitterButton(this, TwitterCanvas.NEARBY, 92, 93, UI.mediumFont, null);
			b.setDimensions(204, 0);
			_options.addButton(b);
		}
		b = new TwitterButton(this, TwitterCanvas.TRENDS, 166, 167, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		b = new TwitterButton(this, TwitterCanvas.PUBLIC_TIMELINE, 49, 50, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		
		// Garbage collection is requested after the old buttons are dropped. The selection then
		// goes to the first entry and back to the saved position.
		System.gc();
		_options.selectButton(0);		
		_options.selectButton(pos);
	}
}
