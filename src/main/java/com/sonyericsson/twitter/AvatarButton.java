/*
 * A list button showing one tweet: the avatar image at the left, a screen-name header and a
 * link-aware body text beside it. The constructor sizes the button from the fonts and text. paint
 * draws a gradient background with a round border, then the text, then the avatar. The link
 * methods move the selection inside the body's LinkedText; bodyText exists only when the tweet
 * text is non-null. Active and inactive states choose both the gradient and the text colour.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class AvatarButton extends TwitterButton {

	private Tweet tweet;

	private static final int AVATAR_Y_OFFSET = 5;

	private static final int AVATAR_X_OFFSET = 7;

	private static final int TEXT_X_OFFSET = 64;

	private static final int TITLE_Y_OFFSET = 10;

	private static final int MIN_HEIGHT = 60;

	/**
	 * Text must fit beside the avatar column; TEXT_X_OFFSET of 64 leaves room for the image drawn
	 * at x offset 7.
	 */
	private static final int MAX_TEXT_WIDTH = UI.SCREEN_WIDTH - 98;

	private static final int MAX_LINES = 10;

	private LinkedText bodyText;

	private String header;

	private int color = Constants.GRADIENT_BLUE;

	private int color2 = Constants.GRADIENT_SMOOTH_BLUE;

	private int linkCount = 0;

	public AvatarButton(Window parent, int id, Tweet t, Font f1, Font f2)
	{
		super(parent, id, Constants.UNDEFINED, Constants.UNDEFINED, f1, f2);
		tweet = t;
		// Height starts as the title font height plus 10, so a 16-pixel font gives 26 before the
		// body is added.
		if (f1 != null)
		{
			_h = f1.getHeight() + TITLE_Y_OFFSET;
			header = t.screenname;
			if (UI.smallFont.stringWidth(header) > MAX_TEXT_WIDTH)
			{
				int index = 0;
				// Grows the prefix while it, plus "...", stays narrower than the limit, measured
				// with UI.smallFont. The loop stops at the first prefix of index+1 characters that
				// reaches the limit, so the header keeps index characters and then "...".
				while (UI.smallFont.stringWidth(header.substring(0, index + 1) + "...") < MAX_TEXT_WIDTH)
				{
					index++;
				}
				header = header.substring(0, index) + "...";
			}
			_titleW = f1.stringWidth(header);
			if (t.text != null)
				_subtitleW = f1.stringWidth(t.text);
		}
		if (t.text != null)
		{
			bodyText = new LinkedText(t.text, 0, 0xFFFFFF, 0, 16, MAX_TEXT_WIDTH, MAX_LINES, false, false, false);
			// The body adds its wrapped height (at most MAX_LINES lines) plus another 10, so a
			// 40-pixel body on a 26-pixel title gives 76.
			_h += bodyText.getHeight() + TITLE_Y_OFFSET;
			linkCount = bodyText.getNumberOfLinks();
		}
		// A tweet with no text stays at 26 here and is raised to 60, keeping room for the avatar.
		if (_h < MIN_HEIGHT)
		{
			_h = MIN_HEIGHT;
		}
		if (t.text != null && _font2 != null)
		{
			_subtitleW = f2.stringWidth(t.text);
		}

		if (_titleW < _subtitleW)
		{
			_minW = 48 + _subtitleW + TITLE_Y_OFFSET;
		}
		else
		{
			_minW = 48 + _titleW + TITLE_Y_OFFSET;
		}
		// Width is fixed at 230 and _minW is set to it, so the title and subtitle x positions
		// centre within 230 pixels.
		_w = 230;
		_minW = _w;
		_titleX = (_minW - _titleW) / 2;
		_subtitleX = (_minW - _subtitleW) / 2;

	}

	public void setColors(int active, int inactive)
	{
		color = active;
		color2 = inactive;
	}

	public void setTextColors(int active, int inactive)
	{
		_activeColor = active;
		_inactiveColor = inactive;
	}
	
	
	public String getTitle(){
		return header;
		
	}

	public boolean activateText()
	{
		return bodyText.setSelected(0);
	}

	public boolean nextLink()
	{
		return bodyText.selectNext();
	}

	public boolean prevLink()
	{
		return bodyText.selectPrev();
	}

	public String getLink()
	{
		return bodyText.getSelectedLinkURL();
	}

	/**
	 * linkCount is fixed at construction; with no links nothing is selected and false is returned.
	 */
	public boolean activeLastLink()
	{
		if (linkCount > 0)
		{
			return bodyText.setSelected(linkCount - 1);
		}
		else
		{
			return false;
		}
	}

	protected void paintBackground(Graphics g, int x, int y)
	{
		// The active state draws the color2 gradient and the inactive state draws the color
		// gradient; the gradient is requested again on every paint.
		if (_active)
		{
			g.drawImage(TwitterClient.createGradient(_w, _h, color2), x, y, 0);
		}
		else
		{
			g.drawImage(TwitterClient.createGradient(_w, _h, color), x, y, 0);
		}

		TwitterClient.drawRoundBorder(g, x, y, _w, _h, _active);
	}

	public void paint(Graphics g, int x, int y)
	{
		_screenX = x + 5;
		_screenY = y + 5;
		// Skips all drawing when the button lies wholly below the screen or wholly above its top
		// edge.
		if (_screenY > UI.SCREEN_HEIGHT || _screenY + _h < 0)
		{
			return;
		}
		paintBackground(g, _screenX, _screenY);

		if (_active)
		{
			g.setFont(_font1);
			// A title string id of 0 or more replaces the header with the localized string; the
			// constructor passes UNDEFINED (-1), which keeps the screen name.
			if (_title >= 0)
			{
				header = UI.getString(_title);
			}
		
			g.setColor(_activeColor);
			g.drawString(header, TEXT_X_OFFSET + _screenX, _screenY + 4, 0);
			if (bodyText != null)
			{
				bodyText.drawText(g, TEXT_X_OFFSET + _screenX, _screenY + _subtitleY + 4);
			}
		}
		else
		{
			g.setFont(_font1);
			g.setColor(_inactiveColor);
		
			g.drawString(header, TEXT_X_OFFSET + _screenX, _screenY + 4, 0);
			if (bodyText != null)
			{
				bodyText.drawText(g, TEXT_X_OFFSET + _screenX, _screenY + _subtitleY + 4);
			}

		}
		// The avatar is looked up by screen name on each paint and drawn last, over the
		// background.
		g.drawImage(TwitterClient.getAvatarImage(tweet.screenname), AVATAR_X_OFFSET + _screenX, AVATAR_Y_OFFSET
				+ _screenY, 0);
	}

	public Tweet getTweet()
	{
		return tweet;
	}
}
