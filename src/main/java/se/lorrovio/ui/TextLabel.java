/*
 * TextLabel draws one localized string with a one-pixel drop shadow, horizontally centered at a
 * fixed point whose vertical position depends on TwitterCanvas.largeScreen, and keeps _w in step
 * with the string's width.
 */
package se.lorrovio.ui;

import com.sonyericsson.twitter.TwitterCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget
{
    protected int _str;
    protected Font _font;

    /**
     * Passes -1 as the widget id; the drawing position comes from _screenX and _screenY set here.
     */
    public TextLabel(Window parent, int str, Font f, int x, int y)
    {
        super(parent, -1);
		this._str = str;
		this._font = f;
		this._x = x;
		this._y = y;
        this._w = f.stringWidth(UI.getString(str));
        _screenX = 120;
		if (TwitterCanvas.largeScreen)
		{
			_screenY = 94;
		} else 
		{
			_screenY = 34;
		}
    }

    public void activate() {}
	/**
	 * Recomputes the width of the current string key, e.g. after the font or the strings
	 * UI.getString returns have changed.
	 */
	public void updateWidth()
	{
		_w = _font.stringWidth(UI.getString(_str));
	}
    public void deactivate() {}
    public boolean handleKeyDown(int key) { return false; }
    public boolean handleKeyUp(int key) { return false; }
	public void setColors(int inactive, int active)
	{
		_inactiveColor = inactive;
		_activeColor = active;
	}
    public boolean handleLongPress(int key) { return false; }

    public void paint(Graphics g, int x, int y)
    {
        g.setFont(_font);
        g.setColor(_inactiveColor);
        // The inactive colour, one pixel lower, forms the shadow; the active colour drawn next at
        // the same x lies on top of it.
        g.drawString(UI.getString(_str), _screenX, _screenY+1, Graphics.HCENTER | Graphics.TOP);
        g.setColor(_activeColor);
        g.drawString(UI.getString(_str), _screenX, _screenY, Graphics.HCENTER | Graphics.TOP);
    }

    public void select()
    {
    }
	
	public void setTitle(int title)
	{
		this._str = title;
		this._w = _font.stringWidth(UI.getString(_str));
	}
    /**
     * Measures afresh on each call rather than returning the stored _w.
     */
    public int getWidth()
    {
        return _font.stringWidth(UI.getString(_str));
    }
    public void setDimensions(int x, int y, int w, int h) {}
    public void setFont(Font f) {}
    public void update() {}
}
