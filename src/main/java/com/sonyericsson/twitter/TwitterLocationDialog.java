/*
 * Presents a list of five search-radius choices (2, 5, 10, 25 and 100) and hands the chosen number
 * to the canvas through notifyRangeUpdated, after which isDone reports true. Each label is built
 * by splicing the number into one of two localized templates, picked by
 * TwitterClient.useKilometers. The list starts 300 px low and slides up over the first eight paint
 * calls. reset restarts that slide and clears done. languageUpdate rebuilds the labels in place
 * and keeps the current selection.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.ButtonList;
import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TwitterLocationDialog extends TwitterDialog {
	private int y_offset;
	private ButtonList _options;
	private static final int TWITTER_NEARBY = 1;
	private int _margin;
	private boolean done;
	/**
	 * Per-paint vertical steps of the slide-in. They sum to -330, so y_offset goes 300, 160, 90,
	 * 45, 10, -5, -17, -25 and settles at -30 after the eighth paint.
	 */
	private int[] _floatUpArray = {-140, -70, -45, -35, -15, -12, -8, -5}; 
	private int _floatCnt;
	
	public TwitterLocationDialog(Canvas canvas, Window parent) {
		super(canvas, parent);
		this.done = false;
		y_offset = 300;
		_floatCnt = 0;
		
		int width = UI.mediumFont.stringWidth(UI.getString(23));
		_margin = (UI.SCREEN_WIDTH - width) / 2;
		_options = new ButtonList(this, TWITTER_NEARBY, 6, Constants.DIALOG_TOP, 227);

		String tmp = TwitterClient.useKilometers ? UI.getString(203) : UI.getString(204);
		// The template must contain "$NBR". Without it indexOf returns -1 and the substring calls
		// below throw StringIndexOutOfBoundsException.
		int index = tmp.indexOf("$NBR");
		
		// "$NBR" is four characters, so index+4 resumes right after the placeholder, and the int
		// is turned into text by string concatenation. The same number is used as the button id,
		// which widgetEvent forwards as the range.
		String s = tmp.substring(0, index) + 2 + tmp.substring(index+4);
		TwitterButton b = new TwitterButton(this, 2, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);

		s = tmp.substring(0, index) + 5 + tmp.substring(index+4);
		b = new TwitterButton(this, 5, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		
		s = tmp.substring(0, index) + 10 + tmp.substring(index+4);
		b = new TwitterButton(this, 10, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);

		s = tmp.substring(0, index) + 25 + tmp.substring(index+4);
		b = new TwitterButton(this, 25, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		
		s = tmp.substring(0, index) + 100 + tmp.substring(index+4);
		b = new TwitterButton(this, 100, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);

		_options.selectButton(0);
		selectNextWidget();
	}

	public boolean handleKeyDown(int key) {
		// Keys the parent handles never reach the list; the right soft key, right and left are
		// swallowed here so they do nothing.
		if(super.handleKeyDown(key)) return true;	// Check if parent window handles the key first
		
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
		y_offset = 300;
		_floatCnt = 0;
		done = false;
	}
	
	public void paint(Graphics g) {
		g.drawImage(TwitterCanvas.background, 0, 0, 0);
		g.setFont(UI.mediumFont);
		g.setColor(255, 255, 255);
		g.drawString(UI.getString(23), 120, 6, Graphics.TOP | Graphics.HCENTER);
		
		// The slide advances once per paint call rather than by elapsed time, so its speed follows
		// the repaint rate. After eight paints y_offset stops changing.
		if(_floatCnt < 8) {
			y_offset += _floatUpArray[_floatCnt];	
			_floatCnt++;
		}
		
		// Once the slide finishes, the list is drawn at 10 + (-30) = -20.
		_options.paint(g, 0, 10 + y_offset);
	}

	public void widgetEvent(int id, int event) {
		System.out.println("widgetEvent "+id);
		// Only the five distance ids close the dialog. Any other id is only printed.
		if(id == 2 || id == 5 || id == 10 || id == 25 || id == 100) {
			done = true;
			((TwitterCanvas)_canvas).notifyRangeUpdated(id);
		}
	}

	public boolean isDone() {
		return done;
	}
	
	public void activate() { }

	/**
	 * Rebuilds all five buttons from the template for the current language, because each label was
	 * fixed into its button when it was created.
	 */
	public void languageUpdate() {
		int pos = _options.getIndex();
		_options.clear();

		String tmp = TwitterClient.useKilometers ? UI.getString(203) : UI.getString(204);
		int index = tmp.indexOf("$NBR");
		
		String s = tmp.substring(0, index) + 2 + tmp.substring(index+4);
		TwitterButton b = new TwitterButton(this, 2, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);

		s = tmp.substring(0, index) + 5 + tmp.substring(index+4);
		b = new TwitterButton(this, 5, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		
		s = tmp.substring(0, index) + 10 + tmp.substring(index+4);
		b = new TwitterButton(this, 10, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);

		s = tmp.substring(0, index) + 25 + tmp.substring(index+4);
		b = new TwitterButton(this, 25, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);
		
		s = tmp.substring(0, index) + 100 + tmp.substring(index+4);
		b = new TwitterButton(this, 100, s, null, UI.mediumFont, null);
		b.setDimensions(204, 0);
		_options.addButton(b);

		// Selection is set to the first entry and then to the index read before clear(). That
		// index is still valid because the rebuilt list has the same five buttons in the same
		// order.
		_options.selectButton(0);
		_options.selectButton(pos);		
	}
}
