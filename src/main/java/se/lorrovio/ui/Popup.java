package se.lorrovio.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Popup extends Widget
{
	Font _font;
	int _string;
	String[] _text = null;
	private final static int POPUP_VSPACING = 10;
	int _stringWidth;
	int _stringLeft;
    protected boolean _respond;
	QuestionListener _listener;

	/**
	 * Create a popup dialog window, which can optionally accept user input.
	 * @param parent
	 * @param id 
	 * @param string Text string to display.
	 * @param x X position of the window, in pixels.
	 * @param y Y position of the window, in pixels.
	 * @param h Height of the window, in pixels.
	 * @param font Font of the text to display.
	 * @param respond Set to true if the window should respond to user input.
	 */
	public Popup(Window parent, int id, int string, int x, int y, int h, Font font, boolean respond)
	{
		super(parent, id);
		this._x = x;
		this._y = y;
		// The popup is centred horizontally, with an x margin on each side; an x over half the
		// screen width gives a negative width.
		this._w = UI.SCREEN_WIDTH - 2 * x;
		this._stringLeft = this._x + POPUP_VSPACING;
		this._stringWidth = _w - (2 * POPUP_VSPACING);
		this._h = h;
		this._font = font;
		this._string = string;
        this._respond = respond;
		_listener = null;

		/* Fill array */
		this._text = toStringArray(UI.getString(string), _w - POPUP_VSPACING, _font);
	}

	/**
	 * Popup constructor to display a question in a popup dialog, which
	 * the user can answer with either 'OK' or 'Cancel'.  The answer is
	 * returned to the provided callback listener.
	 */
	public Popup(Window parent, int id, int string, int x, int y, int h, Font font, QuestionListener respond)
	{
		super(parent, id);
		this._x = x;
		this._y = y;
		this._w = UI.SCREEN_WIDTH - 2 * x;
		this._stringLeft = this._x + POPUP_VSPACING;
		this._stringWidth = _w - (2 * POPUP_VSPACING);
		this._h = h;
		this._font = font;
		this._string = string;
                this._respond = false;
		_listener = respond;

		/* Fill array */
		this._text = toStringArray(UI.getString(string), _w - POPUP_VSPACING, _font);
	}

	public void activate()
	{
	}

	public void deactivate()
	{
	}

	public boolean handleKeyDown(int key)
	{
		if (_listener != null)
		{
			// Select is OK and the right soft key is Cancel; any other key
			// returns false so the caller can handle it.
			if (key == UI.KEY_MSK)
			{
				// OK
				_listener.response(true);
				return true;
			}
			else if (key == UI.KEY_RSK)
			{
				// Cancel
				_listener.response(false);
				return true;
			}
		} 
		else if (this._respond)
        {
            // Without a listener, a responding popup only consumes select and gives no answer.
            switch (key)
            {
                case UI.KEY_MSK:
                    return true;
                default:
                    return false;
            }
        }

		return false;
	}

    public boolean handleKeyUp(int key)
    {
        return false;
    }

	public boolean handleLongPress(int key)
	{
		return false;
	}

	protected void paintBackground(Graphics g, int x, int y)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, _w, _h);
		g.setColor(0x000000);
		g.drawRect(x, y, _w, _h);
	}

	public void paint(Graphics g, int x, int y)
	{
		paintBackground(g, x+_x, y+_y);
		g.setFont(_font);
		g.setColor(0x000000);
		// Text is centred vertically: with _h 60, three lines and a 12 px font, top = (60 - 36) /
		// 2 = 12.
		int top = ((_h - _text.length * _font.getHeight()) / 2);
		if (_text.length == 1)
		{
			// A single line is centred horizontally from the full string's width; several lines
			// are drawn left-aligned 5 px in.
			int left = (_w - _font.stringWidth(UI.getString(_string))) / 2;
			g.drawString(_text[0], x+_x+left, y+_y + top, 0);
		} else 
		{
			int left = 5;
			for (int i=0; i<_text.length; i++)
			{
				g.drawString(_text[i], x+_x+left, y+_y + top, 0);
				top += _font.getHeight();
			}
		}
	}

	public void select()
	{
	}

	public void setDimensions(int x, int y, int w, int h)
	{
	}

	public void setFont(Font f)
	{
	}

	public void update()
	{
	}

	private int findSplit(String s, int maxLength)
	{
		int index=0;
		// Returns -1 when the whole string fits, which ends the splitting loop in toStringArray.
		if (_font.stringWidth(s) < maxLength)
		{
			return -1;
		}
		while (_font.stringWidth(s.substring(0,index++)) < maxLength);
		// index is now one past the first length that reaches maxLength; the one before it fits.
		return index-2;
	}

	public String[] toStringArray(String s, int maxLength, Font f)
	{
		int index = 0;
		int newPos = 0;
		boolean done = false;

		String tmp = s;

		Vector strings = new Vector();
		// An empty string still gives one empty line, so _text is never a zero-length array.
		if (s.length() == 0)
		{
			strings.addElement(s);
		}
		else
		{
			while (!done)
			{
				newPos = tmp.indexOf(' ', index);
				// A space at index 0 counts as no space, so the rest of the string is handled as a
				// single word.
				if (newPos > 0)
				{
					if (f.stringWidth(tmp.substring(0, newPos)) > maxLength)
					{
						// When the first word alone is too wide it is cut at a pixel boundary
						// instead of at a space.
						if (index == 0)
						{
							index = findSplit(tmp, maxLength);
						}
						// index is the position just after the last space that fitted, so the
						// break falls after that space and the space stays at the end of the line.
						strings.addElement(tmp.substring(0, index));
						tmp = tmp.substring(index);
						index = 0;
					}
					else
					{
						/* Space fits, keep searching */
						index = newPos + 1;
					}
				}
				else
				{
					if (f.stringWidth(tmp) > maxLength)
					{
						if (index > 0)
						{
							strings.addElement(tmp.substring(0, index));
							tmp = tmp.substring(index);
							index = 0;
						} else
						{
							// Cuts a long final word into chunks until the remainder fits; that
							// remainder is left in tmp and picked up on the next pass.
							while (-1 != (index = findSplit(tmp, maxLength)))
							{
								strings.addElement(tmp.substring(0, index));
								tmp = tmp.substring(index);
								index = 0;
							}
						}
					}
					else
					{
						strings.addElement(tmp);
						tmp = "";
						index = 0;
					}
					if (tmp.length() == 0)
					{
						done = true;
					}
				}
			}
		}

		String[] out = new String[strings.size()];
		for (int i = 0; i < strings.size(); i++)
		{
			out[i] = (String) strings.elementAt(i);
		}
		strings.removeAllElements();
		strings = null;

		return out;
	}
}
