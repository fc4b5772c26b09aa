/*
 * Menu keeps a vertical list of items, each pairing an id with a string key resolved through
 * UI.getString, and tracks one selected row and an open flag. addItem widens _w to the widest item
 * text, so the font must be set (the constructor does it) before any item is added. paint
 * recomputes the height from the item count, moves the list up when anchored at Graphics.BOTTOM,
 * fills the background and highlights the selected row, then draws each label. nextItem, prevItem
 * and selectItem report the id of the selected item.
 */
package se.lorrovio.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Menu extends Widget
{
	/**
	 * Holds MenuItem objects in display order; the index into this vector is what _currentIndex
	 * and the painted row position refer to.
	 */
	protected Vector _items = new Vector();
	private boolean _open = false;
	protected Font _font;

	/**
	 * The id is what the navigation methods return, and str is a string key, not text, so labels
	 * follow whatever UI.getString currently yields.
	 */
	public class MenuItem
	{
		public int id;
		public int str;
	}
	/**
	 * Compared only with Graphics.BOTTOM in paint; any other value leaves _y as the top edge.
	 */
	private int _anchor = 0;
	protected int _currentIndex = 0;
	protected int _leftSpacing = UI.MENU_HSPACING;
	protected int _rightSpacing = UI.MENU_HSPACING;
	protected int _topSpacing = UI.MENU_VSPACING;

	public void activate()
	{
	}

	public void deactivate()
	{
	}

	public boolean handleKeyDown(int key)
	{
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
	
	public void setBackgroundColor(int color)
	{
		this._backgroundColor = color;
	}

	public void setActiveColor(int color)
	{
		this._activeColor = color;
	}

	public void setInactiveColor(int color)
	{
		this._inactiveColor = color;
	}

	public void setInactiveBackgroundColor(int color)
	{
		this._inactiveBackgroundColor = color;
	}

	public void paintBackground(Graphics g, int x, int y, int top)
	{
		g.setColor(_inactiveBackgroundColor);
		// The inactive fill covers the whole menu, then the row of the selection is filled on top
		// of it.
		g.fillRect(_x, y, _w + _leftSpacing + _rightSpacing, this._h);

		g.setColor(_backgroundColor);
		// Highlights one font-height row at the selected index, e.g. index 2 with a 12-pixel font
		// starts 24 pixels below y.
		g.fillRect(_x, y + _currentIndex * _font.getHeight(), _w + _leftSpacing + _rightSpacing, _font.getHeight());

		g.setColor(_borderColor);
		g.drawRect(_x, y, _w + _leftSpacing + _rightSpacing, _h);
	}

	public void paint(Graphics g, int x, int y)
	{
		// Height is rebuilt on every paint, so items added later are covered; 4 items at font
		// height 12 give 48.
		_h = _font.getHeight() * _items.size();
		int top = _y;
		// Bottom anchoring treats _y as the lower edge, e.g. _y 200 and _h 48 put the first row at
		// 152.
		if (_anchor == Graphics.BOTTOM)
		{
			top -= _h;
		}

		paintBackground(g, x, top, _topSpacing);

		g.setColor(_inactiveColor);

		for (int i = 0; i < _items.size(); i++)
		{
			// The colour switches to active for the selected row only and back to inactive
			// afterwards, so every other row keeps the inactive colour.
			if (i == _currentIndex)
			{
				g.setColor(_activeColor);
				MenuItem item = (MenuItem) _items.elementAt(i);
				g.drawString(UI.getString(item.str), _x + _leftSpacing, top, 0);
				top += _font.getHeight();
				g.setColor(_inactiveColor);
			}
			else
			{
				MenuItem item = (MenuItem) _items.elementAt(i);
				g.drawString(UI.getString(item.str), _x + _leftSpacing, top, 0);
				top += _font.getHeight();
			}
		}
	}

	/**
	 * A negative argument keeps the current spacing, so callers can change one side by passing -1
	 * for the others.
	 */
	public void setSpacing(int left, int right, int top)
	{
		if (left >= 0)
		{
			_leftSpacing = left;
		}

		if (right >= 0)
		{
			_rightSpacing = right;
		}

		if (top >= 0)
		{
			_topSpacing = top;
		}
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

	public boolean isOpen()
	{
		return _open;
	}

	/**
	 * Returns the new state, so true means the menu has just opened.
	 */
	public boolean toggleOpen()
	{
		_open = !_open;
		return _open;
	}

	public void open()
	{
		_open = true;
	}

	public void close()
	{
		_open = false;
	}

    /**
     * Moves down one row and sticks at the last item; on an empty menu the index becomes -1 and
     * elementAt throws ArrayIndexOutOfBoundsException.
     */
    public int nextItem()
    {
        _currentIndex++;
        if (_currentIndex >= _items.size())
        {
            _currentIndex = _items.size() - 1;
        }
		return ((MenuItem) _items.elementAt(_currentIndex)).id;
    }

    /**
     * Moves up one row and stops at 0; with no items elementAt(0) throws.
     */
    public int prevItem()
    {
        _currentIndex--;
        if (_currentIndex <= 0)
        {
            _currentIndex = 0;
        }
		return ((MenuItem) _items.elementAt(_currentIndex)).id;
    }

    public int selectItem()
	{
		return ((MenuItem) _items.elementAt(_currentIndex)).id;
    }

	/**
	 * Only grows _w, never shrinks it; e.g. widths 40 then 30 leave _w at 40.
	 */
	public void addItem(int id, int s)
	{
		MenuItem item = new MenuItem();
		item.id = id;
		item.str = s;
		_items.addElement(item);

		int w = _font.stringWidth(UI.getString(s));
		if (w > _w)
			_w = w;
	}

	public Menu(Window parent, int id, int x, int y, Font f, int anchor)
	{
		super(parent, id);
		this._font = f;
		this._x = x;
		this._y = y;
		this._anchor = anchor;
	}

	public void select()
	{
		System.out.println("Select "+_id);
	}
}
