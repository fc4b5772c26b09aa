/*
 * A Popup whose background first dims the whole screen, then draws a blue gradient panel of the
 * popup's size with a rounded border at its position. Both constructors only pass their arguments
 * through.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.Popup;
import se.lorrovio.ui.QuestionListener;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TwitterPopup extends Popup {
	public TwitterPopup(Window parent, int id, int string, int left, int top, int height, Font f, boolean respond) {
		super(parent, id, string, left, top, height, f, respond);
	}

	public TwitterPopup(Window parent, int id, int string, int left, int top, int height, Font f, QuestionListener listener) {
		super(parent, id, string, left, top, height, f, listener);
	}
	
    protected void paintBackground(Graphics g, int x, int y) 
    {
    	// Draws blackoutImage once for every pixel row from 0 to SCREEN_HEIGHT - 1 at x 0. A new
    	// gradient image is also created on every paint.
    	for(int i = 0; i < UI.SCREEN_HEIGHT; i++) {
    		g.drawImage(TwitterCanvas.blackoutImage, 0, i, 0);
    	}
    	g.drawImage(TwitterClient.createGradient(_w, _h, Constants.GRADIENT_BLUE, 255), x, y, 0);
    	TwitterClient.drawRoundBorder(g, x, y, _w, _h, false);
    }
}
