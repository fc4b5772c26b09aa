/*
 * Base class for controls placed in a Window. It holds position, size limits, colours, alignment
 * and the visible, enabled and active flags, and leaves painting, key handling and focus changes
 * to subclasses. Constructing a widget with a parent appends it to that window's list, which fixes
 * its navigation and paint order. calcScreenCoords turns the stored position into screen
 * coordinates, using the parent's width for centred and right alignment.
 */
package se.lorrovio.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	public int _x;
	public int _y;
	protected int _w, _h;
	protected int _minH = 0;
	protected int _maxH = 64436;
	protected int _minW = 0;
	protected int _activeColor = UI.WIDGET_SELECTED_TEXT_COLOR;
	protected int _inactiveColor = UI.WIDGET_TEXT_COLOR;
	protected int _backgroundColor = UI.WIDGET_SELECTED_BACKGROUND_COLOR;
	protected int _inactiveBackgroundColor = UI.WIDGET_BACKGROUND_COLOR;
	protected int _borderColor = UI.WIDGET_BORDER_COLOR;
	protected int _align = UI.ALIGN_LEFT;
	protected Window _parent;
	protected int _screenX, _screenY;
	protected int _id;
	protected boolean _visible;
	protected boolean _selectable = false;
	protected boolean _enabled = true;
	protected boolean _active = false;
	
	public Widget(Window parent, int ID)
	{
		_visible = true;
		_parent = parent;
		_id = ID;
		if(_parent != null)
			_parent.add(this);
	}
	
	public boolean isActive() {
		return _active;
	}
	
	public void enable()
	{
		_enabled = true;
	}
	
	public void disable()
	{
		_enabled = false;
	}
	
	public void show()
	{
		_visible = true;
	}
	
	public boolean isVisible()
	{
		return _visible;
	}
	
	public void hide()
	{
		_visible = false;
	}
	
	public abstract void setDimensions(int x, int y, int w, int h);
	public abstract void paint(Graphics g, int scrollX, int scrollY);
	public abstract boolean handleKeyDown(int keyCode);
	public abstract boolean handleKeyUp(int keyCode);
	public abstract boolean handleLongPress(int keyCode);
	public abstract void activate();
	public abstract void deactivate();
	public abstract void select();
	public abstract void update();
	public abstract void setFont(Font f);
	
	public void setMinimumHeight(int height)
	{
		_minH = height;
	}
	
	public void setMaximumHeight(int height)
	{
		_maxH = height;
	}
	
	public int getMinimumHeight()
	{
		return _minH;
	}
		
	public void adjustWidth(){}
	public void setPosition(int x, int y)
	{
		_x = x;
		_y = y;
	}

	public int getHeight()
	{
		return _h;
	}


	/**
	 * w is kept only when positive, and h only when strictly between _minH and _maxH. So h equal
	 * to either limit, or 0 with the default _minH of 0, leaves the height unchanged.
	 */
	public void setDimensions(int w, int h)
	{
		if(w > 0)
			_w = w;
		if(h > _minH && h < _maxH)
			_h = h;
	}

	public void setAlignment(int a)
	{
		_align = a;
	}

	/**
	 * Window's focus navigation skips any widget that is not selectable or is disabled.
	 */
	public boolean isSelectable()
	{
		return (_selectable && _enabled);
	}

	/**
	 * Centring ignores _x: a 100-wide widget in a 240-wide parent at scrollX 0 lands at 70. Right
	 * alignment uses _x as a right margin, so 240 - 100 - 10 gives 130. Without a parent,
	 * UI.SCREEN_WIDTH is used as the width, and an unknown alignment leaves _screenX as it was.
	 */
	public void calcScreenCoords(int scrollX, int scrollY)
	{
		switch(_align)
		{
			case UI.ALIGN_CENTER:
				if(_parent != null) {
					_screenX = scrollX + (_parent._w - _w) / 2;
				} else {
					_screenX = scrollX + (UI.SCREEN_WIDTH - _w) / 2;
				}
				break;
			case UI.ALIGN_LEFT:
				_screenX = scrollX + _x;
				break;
				case UI.ALIGN_RIGHT:
					if(_parent != null) {
						_screenX = scrollX + (_parent._w - _w - _x);
					} else {
						_screenX = scrollX + (UI.SCREEN_WIDTH - _w - _x);
					}
				break;
			default:
			
		}
		_screenY = _y + scrollY;
	}

	public int getScreenX() {return _screenX;}
	public int getScreenY() {return _screenY;}
	public boolean isContainer() { return false; }

	public void selectLast() {}
	public void selectFirst() {}

}
