/*
 * A speech-bubble widget that shows one tweet: a shortened screen-name header, the wrapped text,
 * the avatar and a relative time stamp. setTweet and setTimeStamp must both be called before
 * painting, because the five-argument paint uses tweet, textImage, header and how_long_ago without
 * checks. That paint compares the tweet author with TwitterClient.userName to choose the side. The
 * user's own tweets are drawn with every border piece mirrored through the Nokia DirectGraphics
 * API and the avatar on the far side; other tweets are drawn unmirrored with the avatar to the
 * left. The bubble edge is built from 15 shared images in three sets of five, chosen by focus and
 * selection.
 */
package com.sonyericsson.twitter;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import se.lorrovio.ui.UI;
import se.lorrovio.ui.Widget;
import se.lorrovio.ui.Window;

// class for showing tweets in a cloud

public class TwitterCloud extends Widget {
	/**
	 * Shared by every cloud and loaded by the first constructor that finds it null. Slots 10-14
	 * are used without focus, 0-4 when focused and selected, and 5-9 when focused but not
	 * selected.
	 */
	private static Image[] _border = null;
	private static final int AVATAR_RIGHT_OFFSET = 172; //150+11+11;
	/**
	 * Static, so every cloud shares one value. Each constructor sets it to 155, and setTweet uses
	 * it as the widget width and the text wrap width.
	 */
	public static int _backgroundW;
	public static int _backgroundH;

	private Tweet tweet;
	private LinkedText textImage;
	private static final int AVATAR_WIDTH = 48;
	private static final int AVATAR_SPACE = 5;
	/**
	 * Text shorter than this gets a fixed cloud height of 65 instead of a height that follows the
	 * text.
	 */
	private static final int MIN_HEIGHT = 26;
		protected boolean drawBig = false;
	protected boolean drawSmall = false;
	protected String header;
	protected TimeStamp how_long_ago = null;

	public TwitterCloud (Window appWindow, int id)
	{
		super(appWindow, id);
		_w = 150; 
		_h = 80;
		_x = 6;
		_backgroundW = 155;
					
		// An exception leaves the images after the failing one null and is only printed.
		if (_border == null) {
		try {
			_border = new Image[15];
			_border[0] = Image.createImage("/cloud/b0.png");
			_border[1] = Image.createImage("/cloud/b1.png");
			_border[2] = Image.createImage("/cloud/b2.png");
			_border[3] = Image.createImage("/cloud/b3.png");
			_border[4] = Image.createImage("/cloud/b4.png");
			_border[5] = Image.createImage("/cloud/b5.png");
			_border[6] = Image.createImage("/cloud/b6.png");
			_border[7] = Image.createImage("/cloud/b7.png");
			_border[8] = Image.createImage("/cloud/b8.png");
			_border[9] = Image.createImage("/cloud/b9.png");
			_border[10] = Image.createImage("/cloud/b10.png");
			_border[11] = Image.createImage("/cloud/b11.png");
			_border[12] = Image.createImage("/cloud/b12.png");
			_border[13] = Image.createImage("/cloud/b13.png");
			_border[14] = Image.createImage("/cloud/b14.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		}	
	}
	
	public void setTimeStamp(TimeStamp timeStamp) {
		how_long_ago = timeStamp;
	}

	public void setTweet(Tweet newTweet)
	{
		tweet = newTweet;

		// Text is wrapped to _backgroundW-10, which is 145 px with the value the constructor sets.
		textImage = new LinkedText(tweet.text, 0x000000, 0xffffff, 0x000000, 16, _backgroundW-10, 10, false, false, false);
		
		// For example, text 20 px tall is under 26 and gives _h 65, while text 40 px tall gives
		// 40+39 = 79.
		if (textImage.getHeight() < MIN_HEIGHT)
			_h = 65;
		else
			_h = textImage.getHeight() + 39;
		_w = _backgroundW;

		header = tweet.screenname;

		// shorten the header with an ellipsis until it fits
		if (UI.smallFont.stringWidth(header) > _backgroundW-10)
		{
			// i counts characters while the first i+1 characters plus "..." still fit in 145 px,
			// and the header becomes the first i characters plus "...". For example, if 12
			// characters fit but 13 do not, the header is 12 characters and "...". The loop stops
			// before running past the string, because the full name already failed the width test.
			int i=0;
			while (UI.smallFont.stringWidth(header.substring(0, i+1)+"...") < _backgroundW-10)
				i++;
			header = header.substring(0, i)+"...";
		}
	}
	
	/**
	 * Hands the author's screen name and avatar reference to TwitterClient, so setTweet has to run
	 * first.
	 */
	public void loadAvatar(boolean resize)
	{
		TwitterClient.loadAvatarImage(tweet.screenname, tweet.avatar, resize);
	}

	public void activate()
	{
	}

	public void deactivate()
	{
	}
	
	/**
	 * All key events are declined, leaving navigation to the containing view.
	 */
	public boolean handleKeyDown(int keyCode) { return false; }

	public boolean handleKeyUp(int keyCode) { return false; }
	
	public boolean handleLongPress(int keyCode) { return false; }
	
	/**
	 * Only prints a warning. Clouds are painted through the overloads that take selection and
	 * focus flags.
	 */
	public void paint(Graphics g, int beginx, int beginy)
	{
		System.out.println("TwitterCloud.paint(g,x,y) shouldn't be called");
	}
	
	public void paint(Graphics g, int beginx, int beginy, boolean isSelected, boolean hasfocus)
	{
		// A tweet whose screen name equals the logged-in user name is drawn with leftwards set to
		// true.
		if (tweet.screenname.compareTo(TwitterClient.userName) == 0)
			paint(g, beginx, beginy, true, isSelected, hasfocus);
		else
			paint(g, beginx, beginy, false, isSelected, hasfocus);
	}

	public void paint(Graphics g, int beginx, int beginy, boolean leftwards, boolean isSelected, boolean hasfocus)
	{
		// The screen position is stored on every paint, shifted 14 px right of the given x. The
		// branches below then adjust _screenX in place for the text placed after them.
		_screenY = beginy;
		_screenX = beginx+14;
		// Nothing is drawn when the cloud starts below the screen or ends above its top.
		if (!(_screenY > UI.SCREEN_HEIGHT || _screenY+_h < 0))
		{
			g.setFont(UI.smallFont);
			g.setColor(0x1f9eff);

			// DirectGraphics is used so the border images can be drawn flipped horizontally for
			// this side.
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			int real_screenx_avatar = 0;
			int real_screeny_avatar = 0;
			// The pip is centred vertically using the height of image 7 for all three image sets.
			// The 48 px avatar is centred the same way. For example, _h 65 puts the avatar 8 px
			// below the top.
			int pip_y = _screenY+(_h-_border[7].getHeight())/2;
			real_screeny_avatar = (_screenY + (_h - AVATAR_WIDTH)/2);
			
			if (leftwards)
			{
				// On this side the avatar x is _screenX+167, past the bubble.
				real_screenx_avatar = (_screenX + AVATAR_RIGHT_OFFSET - AVATAR_SPACE);
				_screenX-=13;
				
				if (!hasfocus)
				{
					int bx = _screenY;
					g.drawImage(TwitterClient.createGradient(_w+2, _h, Constants.GRADIENT_SMOOTH_BLUE, 192), (_screenX) + 10, _screenY, 0);
				
					_screenX += 6;
			
					dg.drawImage(_border[10], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
					bx += _border[10].getHeight();

					// Whole segments are tiled down while another fits above the pip, and the gap
					// left is filled with a cropped piece. For example, 10 px segments from y 20
					// with the pip at 47 are drawn at 20 and 30, then 7 px are cropped at 40.
					while (bx + _border[11].getHeight() < pip_y)
					{
						dg.drawImage(_border[11], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
						bx += _border[11].getHeight();
					}
					
					if (bx < pip_y)
					{
						// Sprite.TRANS_MIRROR mirrors the cropped piece to match the flipped full
						// segments.
						g.drawRegion(_border[11], 0, 0, _border[11].getWidth(), pip_y-bx,
							Sprite.TRANS_MIRROR, _screenX, bx, 0);
					}

					dg.drawImage(_border[12], _screenX, pip_y, 0, DirectGraphics.FLIP_HORIZONTAL);

					bx = pip_y + _border[12].getHeight();

					// The bottom cap y is _screenY + _h - capHeight + 10 - 6. For example, _h 65
					// and a 20 px cap put it at _screenY+49.
					int top_of_bottom = _h - _border[14].getHeight() + 10;
					int bottom_right_y = _screenY+top_of_bottom-6;
					while (bx + _border[13].getHeight() < bottom_right_y)
					{
						dg.drawImage(_border[13], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
						bx += _border[13].getHeight();
					}
					
					if (bx < bottom_right_y)
					{
						g.drawRegion(_border[13], 0, 0, _border[13].getWidth(), bottom_right_y-bx, Sprite.TRANS_MIRROR, _screenX, bx, 0);
					}
					dg.drawImage(_border[14], _screenX, bottom_right_y, 0, DirectGraphics.FLIP_HORIZONTAL);
					
					// Shifts x back and sets the colour used for the header and text painted after
					// the branches.
					_screenX -= 3;
					g.setColor(0x2e6175);
				}
				else
				{
					if (isSelected)
					{

						// The selected set starts 2 px above the cloud and puts its bottom cap 3
						// px up instead of 6. It also skips the 6 px x shift the other sets use.
						int bx = (_screenY)-2;
						
						g.drawImage(TwitterClient.createGradient(_w+1, _h, Constants.GRADIENT_SMOOTH_DARK_BLUE), (_screenX) + 10, _screenY, 0);
						dg.drawImage(_border[0], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
						bx += _border[0].getHeight();

						while (bx + _border[1].getHeight() < pip_y)
						{
							dg.drawImage(_border[1], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
							bx += _border[1].getHeight();
						}
						if (bx < pip_y)
						{
							g.drawRegion(_border[1], 0, 0, _border[1].getWidth(), pip_y-bx,
								Sprite.TRANS_MIRROR, _screenX, bx, 0);
						}

						dg.drawImage(_border[2], _screenX, pip_y, 0, DirectGraphics.FLIP_HORIZONTAL);
		
						bx = pip_y + _border[2].getHeight();

						int top_of_bottom = _h - _border[4].getHeight() + 10;
						int bottom_right_y = _screenY+top_of_bottom-3;
						while (bx + _border[3].getHeight() < bottom_right_y)
						{
							dg.drawImage(_border[3], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
							bx += _border[3].getHeight();
						}
						if (bx < bottom_right_y)
						{
							g.drawRegion(_border[3], 0, 0, _border[3].getWidth(), bottom_right_y-bx, Sprite.TRANS_MIRROR, _screenX, bx, 0);
						}
						dg.drawImage(_border[4], _screenX, bottom_right_y, 0, DirectGraphics.FLIP_HORIZONTAL);

						g.setColor(0xffffff);
					}
					else
					{

						int bx = _screenY;
						g.drawImage(TwitterClient.createGradient(_w+2, _h, Constants.GRADIENT_SMOOTH_BLUE), (_screenX) + 10, _screenY, 0);

						_screenX += 6;
						dg.drawImage(_border[5], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
						bx += _border[5].getHeight();

						while (bx + _border[6].getHeight() < pip_y)
						{
							dg.drawImage(_border[6], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
							bx += _border[6].getHeight();
						}
						if (bx < pip_y)
						{
							g.drawRegion(_border[6], 0, 0, _border[6].getWidth(), pip_y-bx,
								Sprite.TRANS_MIRROR, _screenX, bx, 0);
						}

						dg.drawImage(_border[7], _screenX, pip_y, 0, DirectGraphics.FLIP_HORIZONTAL);
		
						bx = pip_y + _border[7].getHeight();

						int top_of_bottom = _h - _border[9].getHeight() + 10;
						int bottom_right_y = _screenY+top_of_bottom-6;
						while (bx + _border[8].getHeight() < bottom_right_y)
						{
							dg.drawImage(_border[8], _screenX, bx, 0, DirectGraphics.FLIP_HORIZONTAL);
							bx += _border[8].getHeight();
						}
						if (bx < bottom_right_y)
						{
							g.drawRegion(_border[8], 0, 0, _border[8].getWidth(), bottom_right_y-bx, Sprite.TRANS_MIRROR, _screenX, bx, 0);
						}

						dg.drawImage(_border[9], _screenX, bottom_right_y, 0, DirectGraphics.FLIP_HORIZONTAL);
			
						_screenX -= 3;
						g.setColor(0x2e6175);
					}
				}
				// A final x correction for this side, 3 px smaller when selected. The text, header
				// and time stamp below are all placed relative to _screenX.
				_screenX -= 5;
				if (isSelected)
				{
					_screenX += 3;
				}
			}
			else
			{
				
				// For other users the bubble moves 45 px right and the avatar goes to its left, at
				// _screenX-53, which is beginx+6.
				_screenX += 45;
				real_screenx_avatar = _screenX-53;
				if (!hasfocus)
				{
					int bx = _screenY;
					_screenX += 2;
					g.drawImage(TwitterClient.createGradient(_w+2, _h, Constants.GRADIENT_SMOOTH_BLUE, 192), _screenX+13, bx, 0);
					
					g.drawImage(_border[10], _screenX, bx, 0);
					bx += _border[10].getHeight();

					while (bx + _border[11].getHeight() < pip_y)
					{
						g.drawImage(_border[11], _screenX, bx, 0);
						bx += _border[11].getHeight();
					}
					if (bx < pip_y)
					{
						// Transform 0 draws the cropped piece unmirrored, matching the plain
						// drawImage calls on this side.
						g.drawRegion(_border[11], 0, 0, _border[11].getWidth(), pip_y-bx, 0, _screenX, bx, 0);
					}
					g.drawImage(_border[12], _screenX, pip_y, 0);

					bx = pip_y + _border[12].getHeight();

					int top_of_bottom = _h - _border[14].getHeight() + 10;
					int bottom_right_y = _screenY+top_of_bottom-6;
					while (bx + _border[13].getHeight() < bottom_right_y)
					{
						g.drawImage(_border[13], _screenX, bx, 0);
						bx += _border[13].getHeight();
					}
					if (bx < bottom_right_y)
						g.drawRegion(_border[13], 0, 0, _border[13].getWidth(), bottom_right_y-bx, 0, _screenX, bx, 0);
					g.drawImage(_border[14], _screenX, bottom_right_y, 0);

					_screenX -= 2;
					g.setColor(0x2e6175);
				}
				else
				{
					if (isSelected)
					{
						int bx = (_screenY)-2;
						
						g.drawImage(TwitterClient.createGradient(_w+2, _h, Constants.GRADIENT_SMOOTH_DARK_BLUE), (_screenX) + 15, _screenY, 0);

						g.drawImage(_border[0], _screenX, bx, 0);
						bx += _border[0].getHeight();

						while (bx + _border[1].getHeight() < pip_y)
						{
							g.drawImage(_border[1], _screenX, bx, 0);
							bx += _border[1].getHeight();
						}
						if (bx < pip_y)
							g.drawRegion(_border[1], 0, 0, _border[1].getWidth(), pip_y-bx, 0, _screenX, bx, 0);
						g.drawImage(_border[2], _screenX, pip_y, 0);

						bx = pip_y + _border[2].getHeight();

						int top_of_bottom = _h - _border[4].getHeight() + 10;
						int bottom_right_y = _screenY+top_of_bottom-3;
						while (bx + _border[3].getHeight() < bottom_right_y)
						{
							g.drawImage(_border[3], _screenX, bx, 0);
							bx += _border[3].getHeight();
						}
						if (bx < bottom_right_y)
							g.drawRegion(_border[3], 0, 0, _border[3].getWidth(), bottom_right_y-bx, 0, _screenX, bx, 0);
						g.drawImage(_border[4], _screenX, bottom_right_y, 0);

						g.setColor(0xffffff);
					}
					else
					{

						int bx = _screenY;
						_screenX += 2;
						g.drawImage(TwitterClient.createGradient(_w+2, _h, Constants.GRADIENT_SMOOTH_BLUE), (_screenX) + 13, bx, 0);

						g.drawImage(_border[5], _screenX, bx, 0);
						bx += _border[5].getHeight();

						while (bx + _border[6].getHeight() < pip_y)
						{
							g.drawImage(_border[6], _screenX, bx, 0);
							bx += _border[6].getHeight();
						}
						if (bx < pip_y)
							g.drawRegion(_border[6], 0, 0, _border[6].getWidth(), pip_y-bx, 0, _screenX, bx, 0);
						g.drawImage(_border[7], _screenX, pip_y, 0);

						bx = pip_y + _border[7].getHeight();

						int top_of_bottom = _h - _border[9].getHeight() + 10;
						int bottom_right_y = _screenY+top_of_bottom-6;
						while (bx + _border[8].getHeight() < bottom_right_y)
						{
							g.drawImage(_border[8], _screenX, bx, 0);
							bx += _border[8].getHeight();
						}
						if (bx < bottom_right_y)
							g.drawRegion(_border[8], 0, 0, _border[8].getWidth(), bottom_right_y-bx, 0, _screenX, bx, 0);
						g.drawImage(_border[9], _screenX, bottom_right_y, 0);

						_screenX -= 2;
						g.setColor(0x2e6175);
					}
				}
			}
			// Text and header are placed from the adjusted _screenX, so changing any branch offset
			// moves them too.
			textImage.drawText(g, _screenX+19, _screenY+22);
			g.drawString(header, _screenX+19, _screenY+5, 0);
			g.setColor(0xffffff);
			// The avatar is looked up by screen name and drawn 3 px right and 1 px down, so the
			// frame drawn when selected surrounds it.
			g.drawImage(TwitterClient.getAvatarImage(tweet.screenname), real_screenx_avatar + 3, real_screeny_avatar+1, 0);
			if (isSelected)
				g.drawImage(TwitterClient.avatarFrame, real_screenx_avatar, real_screeny_avatar, 0);
			// The time stamp is drawn at _screenX+164, with its bottom 3 px above the cloud's
			// bottom, using the canvas frame time.
			how_long_ago.paint(g, _screenX + 164, _screenY + _h - 3 - how_long_ago.getHeight(), true, TwitterCanvas.frameTime);
		}
	}

	public void select() { }

	public void update() { }

	/**
	 * Ignored: the size comes only from the constructor and setTweet.
	 */
	public void setDimensions(int x, int y, int w, int h)
	{
	}

	public void setFont(Font font)
	{
	}
	
	public Tweet getTweet()
	{
		return tweet;
	}

}
