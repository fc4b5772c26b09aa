/*
 * A TextBox drawn inside a border tiled from eleven images, with a TwitterScrollbar beside it when
 * the text has more lines than fit. The border images are loaded once into a static array. The
 * scrollbar and capitalYOffset are also static and are rebuilt by every constructor call, so all
 * instances share the most recently made ones. update() feeds the base class the time elapsed
 * since its previous call.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.lorrovio.ui.TextBox;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TwitterTextBox extends TextBox {
	
	private static Image[] textBorder = null;
	
	private static TwitterScrollbar scrollBar;
	private static int capitalYOffset = 0;
	
	private synchronized void init() {
		if(textBorder == null) {
			textBorder = new Image[11];
			try {
				for(int i = 0; i < 11; i++) {
					textBorder[i] = Image.createImage("/textbox/" + i + ".png");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		scrollBar = new TwitterScrollbar(null, 0);
		scrollBar.setHeight(UI.SCREEN_HEIGHT-62-40);
		// Needs textBorder[3] to have loaded, or getHeight throws NullPointerException. The offset
		// raises the character drop-down above the box's top border.
		capitalYOffset = textBorder[3].getHeight() + UI.mediumFont.getHeight()-6;
	}

	public TwitterTextBox(Window parent, int id, int left, int top, Font f, boolean forceDefault) {
		super(parent, id, left, top, f, forceDefault);
		_screenX = 20;
		if(TwitterCanvas.largeScreen)
			_screenY = 130;
		else
			_screenY = 70;
		init();
	}
	
	protected void calculateMaxLines() {
		// Counts a partly visible line as well. For example, _h 100 with an 18 px font gives 1 + 5
		// = 6.
		maxLineCount = 1+_h/_font.getHeight();
	}

	public void drawDropDown(Graphics g, int x, int y) {
		int drop_w = _font.stringWidth(UI.getkeyMap(false, forceDefault)[_lastkey-'0']);
		// _lastkey - '0' turns the last digit key into an index into the key map. When capitalMode
		// is anything but 2, the width comes from the map requested with true instead.
		if(capitalMode != 2)
			drop_w = _font.stringWidth(UI.getkeyMap(true, forceDefault)[_lastkey-'0']);
		else
			drop_w = _font.stringWidth(UI.getkeyMap(false, forceDefault)[_lastkey-'0']);
		
		// Ignores x and right-aligns the drop-down 4 px inside the box's right edge, measured from
		// _screenX.
		super.drawDropDown(g, (_screenX+_w-drop_w)-4, y-capitalYOffset);
	}

	protected void drawBackground(Graphics g, int x, int y) {		
		// TODO: Improve draw loop so images dont have to perfectly match width and height
		
		// Draw border
		g.drawImage(textBorder[1], x-textBorder[1].getWidth(), y+_h, 0); //bottom left corner
		g.drawImage(textBorder[7], x+_w, y+_h, 0); //bottom right corner
		g.drawImage(textBorder[3], x-textBorder[3].getWidth(), y-textBorder[3].getHeight(), 0); //top left corner
		g.drawImage(textBorder[5], x+_w, y-textBorder[5].getHeight(), 0); //top right corner
		int w = textBorder[0].getWidth();
		
		// Tiles cover only whole multiples of the tile width. For example, _w 205 with 10 px tiles
		// gives size 200 and twenty tiles, leaving 5 px unbordered.
		int offset = _w % w;
		int size = (_w - offset);
		for(int i = 0; i < size; i += w) {
			g.drawImage(textBorder[0], x+i, y+_h, 0); //bottom
			g.drawImage(textBorder[4], x+i, y-textBorder[4].getHeight(), 0); //top
		}
		
		int h = textBorder[2].getHeight();
		
		offset = _h % h;
		size = (_h - offset);
		for(int i = 0; i < size; i += h) {
			g.drawImage(textBorder[6], x-textBorder[2].getWidth(), y+i, 0); //left
			g.drawImage(textBorder[2], x+_w, y+i, 0); //right
		}

		// Draw background
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(x, y, _w, _h);
			
		g.setColor(TEXT_COLOR);

		// The scrollbar appears only when there are more lines than fit. Its range is the number
		// of hidden lines, its value is startLine, and it sits 10 px right of the box.
		if(output.length > maxLineCount) {
			scrollBar.setHeight(_h);
			scrollBar.setRange(output.length - maxLineCount);
			scrollBar.setValue(startLine);
			scrollBar.paint(g, (x + _w) + 10, y);
		}
	}
	
	public void activate() {
		super.activate(false);
	}
	
	
	private long time = -1;
	public void update(long time) {
		super.update(time);
	}
	
	public void update() {
		long now = System.currentTimeMillis();
		// The first call only records the time. For example, a previous call at 1000 and now 1040
		// pass 40. A gap of 10000 ms or more, or a clock that did not move forward, is skipped but
		// still resets the reference time.
		if(time != -1 && now > time && (now - time) < 10000)
			update(now - time);
		time = now;
	}
}
