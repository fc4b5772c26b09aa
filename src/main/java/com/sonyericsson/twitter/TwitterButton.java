/*
 * A button that draws a title line and, when a subtitle is given, a wrapped second line in smaller
 * text beneath it. The constructors work out the height from the font height plus padding plus the
 * subtitle block, and set singleLine, which paint reads to choose where the title sits. Two
 * LinkedText layouts of the subtitle are built up front; paint uses one or the other depending on
 * _active. The string-based constructor also works out widths and centring offsets. The
 * resource-id constructor leaves these to reCenter, which rebuilds them from the title resource
 * and then resizes the button.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.lorrovio.ui.Button;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

// buttons that are fancier than regular buttons
// supports two lines, the top line being drawn with a larger font.
public class TwitterButton extends Button {
	protected static Image[] _pressed = null;
	protected static Image[] _unpressed = null;
	private LinkedText _subtitleImageActive;
	private LinkedText _subtitleImageInactive;
	private String _titleText;
	private String _subtitleText;
	private boolean singleLine = true;
	public String secondary = null;

	// constructor with usual parameters
	public TwitterButton(Window appWindow, int id, String title, String description, Font font1, Font font2)
	{
		super(appWindow, id, Constants.UNDEFINED, Constants.UNDEFINED, font1, font2);
				
		_titleText = title;
		_subtitleText = description;
		// Base height is the title font height plus 10 pixels of padding. For example, a 20 px
		// font gives 30, and a subtitle 18 px tall then makes it 48.
		_h = font1.getHeight() + 10;
		if (description != null)
		{
			// Two layouts of the same text are built, one per colour set, so paint only has to
			// pick between them.
			_subtitleImageActive = new LinkedText(description, 0xffffff, 0xff, 0xffffff, 16, 255, 1, true, false, false);
			_subtitleImageInactive = new LinkedText(description, 0x08627a, 0xffffff, 0x08627a, 16, 255, 1, true, false, false);
			_h += _subtitleImageActive.getHeight();
			// With a subtitle present, paint anchors the title near the top instead of centring it
			// vertically.
			singleLine = false;
		}
		_titleW = font1.stringWidth(_titleText);
		if (_subtitleText != null)
		{
			if (_font2 != null)
				_subtitleW = font2.stringWidth(_subtitleText);
			else
				_subtitleW = font1.stringWidth(_subtitleText);
		}

		// The wider of the two lines sets the minimum width, with 10 px extra when the subtitle is
		// wider. For example, title 60 and subtitle 80 give _minW 90, _titleX 15 and _subtitleX 5.
		if( _titleW < _subtitleW)
			_minW = _subtitleW+10;
		else
			_minW = _titleW;
				
		_w = _minW;
		_titleX = (_minW - _titleW) / 2;
		_subtitleX = (_minW - _subtitleW) / 2;
	}

	// constructor taking string resource ids; a negative subtitle id means a single line
	public TwitterButton(Window appWindow, int id, int title, int subtitle, Font font1, Font font2)
	{
		// Title and subtitle are resource ids here, so no text widths are measured. reCenter has
		// to be called to get centred offsets.
		super(appWindow, id, title, subtitle, font1, font2);
		
		_h = font1.getHeight() + 10;
		
		// A negative subtitle id means there is no second line, and singleLine stays true.
		if (subtitle >= 0)
		{
			_subtitleImageActive = new LinkedText(UI.getString(subtitle), 0xffffff, 0xff, 0xffffff, 16, 212, 2, true, false, false);
			_subtitleImageInactive = new LinkedText(UI.getString(subtitle), 0x08627a, 0xffffff, 0x08627a, 16, 212, 2, true, false, false);
			_h += _subtitleImageActive.getHeight();
			singleLine = false;
		}
	}

	private void paintGradientBackground(Graphics g, int x, int y, int color)
	{
		if (_active)
		{
			// The gradient is one pixel narrower than the button, and the rounded border drawn
			// afterwards goes on top of it.
			g.drawImage(TwitterClient.createGradient(_w-1, _h, Constants.GRADIENT_DARK_BLUE, 0xff), x, y, 0);
		}
		else
		{
			g.drawImage(TwitterClient.createGradient(_w-1, _h, Constants.GRADIENT_BLUE, 0xff), x, y, 0);
		}

		TwitterClient.drawRoundBorder(g, x, y, _w, _h, _active);
	}

	protected void paintBackground(Graphics gframebuffer, int beginx, int beginy)
	{
		paintGradientBackground(gframebuffer, beginx, beginy, 0);
	}

	public boolean handleKeyDown(int keyCode)
	{
		if (keyCode == UI.KEY_MSK)
		{
			// Select tells the parent the button was clicked and consumes the key.
			_parent.widgetEvent(_id, UI.BUTTON_CLICKED);
			return true;
		}
		// Keys other than the middle soft key are not consumed, so the caller can pass them
		// elsewhere.
		return false;
	}

	public void paint(Graphics gframebuffer, int beginx, int beginy)
	{
		paintBackground(gframebuffer, beginx+_x, beginy+_y);
		
		int yspot = beginy+_y + 4 + 2; // 2 is the shadow offset
		// The title resource is fetched again on every paint, so the text always matches the
		// current string for that id.
		if (_title >= 0)
			_titleText = UI.getString(_title);
		
		// A single-line button centres the title vertically. For example, _h 30 and font height 20
		// put it 5 px below the top.
		if (singleLine)
			yspot = _y + beginy + (_h - _font1.getHeight())/2;
		
		if (_active)
		{
			gframebuffer.setColor(_activeColor);
			gframebuffer.setFont(_font1);
			if (_titleText != null)
			{
				// The shadow copy is drawn first, one pixel lower, and the main text over it. The
				// inactive branch swaps the two colours.
				gframebuffer.setColor(0x08627a);
				gframebuffer.drawString(_titleText, beginx+_x + _titleX, 1 + yspot, 0);
				gframebuffer.setColor(0xffffff);
				gframebuffer.drawString(_titleText, beginx+_x + _titleX, yspot, 0);
			}
			// The subtitle layout centres itself horizontally, so only its y position is passed.
			if( _subtitle >= 0 || _subtitleText != null)
				_subtitleImageActive.drawLinklessTextCentered(gframebuffer, beginy+_y + _subtitleY + 2);
		}else{
			gframebuffer.setColor(_inactiveColor);
			gframebuffer.setFont(_font1);
			if (_titleText != null)
			{
			gframebuffer.setColor(0xffffff);
			gframebuffer.drawString(_titleText, beginx+_x + _titleX, 1 + yspot, 0);
			gframebuffer.setColor(0x08627a);
			gframebuffer.drawString(_titleText, beginx+_x + _titleX, yspot, 0);
			}
			if( _subtitle >= 0 || _subtitleText != null)
				_subtitleImageInactive.drawLinklessTextCentered(gframebuffer, beginy+_y + _subtitleY + 2);
		}
	}
		/**
		 * Does nothing for buttons without a title resource. Otherwise it measures the current
		 * title string and recomputes widths and offsets the same way the string constructor does.
		 */
		public void reCenter()
	{
		if (_title == Constants.UNDEFINED)
			return;
		
		_titleText = UI.getString(_title);
		_titleW = _font1.stringWidth(_titleText);
		int minw = _w;

		if (_subtitleText != null)
		{
			if (_font2 != null)
				_subtitleW = _font2.stringWidth(_subtitleText);
			else
				_subtitleW = _font1.stringWidth(_subtitleText);
		}

		if( _titleW < _subtitleW)
			_minW = _subtitleW+10;
		else
			_minW = _titleW;
				
		_w = _minW;
		_titleX = (_minW - _titleW) / 2;
		_subtitleX = (_minW - _subtitleW) / 2;

		// The width never shrinks below the width from before the call and leaves 20 px around the
		// title. For example, an old _w of 100 with a 90 px title gives setDimensions(110, 0).
		setDimensions(Math.max(minw, _titleW + 20), 0);
	}
}
