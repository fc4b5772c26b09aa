/*
 * An abstract dialog base that paints a translucent gradient panel with a rounded border and clips
 * later drawing to the dialog bounds. It provides empty activate and cancel, and a done that
 * returns false.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.Dialog;
import se.lorrovio.ui.Window;

public abstract class TwitterDialog extends Dialog {

	public TwitterDialog(Canvas appCanvas, Window parentWindow)
	{
		super(appCanvas, parentWindow);
	}

	protected void drawBackground(Graphics g, int beginx, int beginy)
	{
		g.drawImage(TwitterClient.createGradient(_w, _h, Constants.GRADIENT_SMOOTH_BLUE, 0xe0), beginx, beginy, 0);
		TwitterClient.drawRoundBorder(g, beginx, beginy, _w, _h, false);
		// The clip is set after the border, so contents drawn next stay inside the dialog
		// rectangle.
		g.setClip(beginx, beginy, _w, _h);
	}

	public void activate()
	{
	}
	
	public boolean done(){ return false; }

	public void cancel(){}
}
