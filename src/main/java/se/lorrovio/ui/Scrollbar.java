/*
 * Scrollbar holds a range, a value and a derived pixel position; all input and painting methods do
 * nothing.
 */
package se.lorrovio.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Scrollbar extends Widget
{
	protected int _range, _value;
	protected int _pos; // on-screen position of scrollbar

	public Scrollbar(Window parent, int ID)
	{
		super(parent, ID);
	}
	
	public void activate() {}
	public void deactivate() {}
	public boolean handleKeyDown(int key) { return false; }
	public boolean handleKeyUp(int key) { return false; }
	public boolean handleLongPress(int key) { return false; }
	public void paint(Graphics g, int x, int y) {}
	public void select() {}
	public void setDimensions(int x, int y, int w, int h) {}
	public void setFont(Font f) {}
	public void update(long deltaTime) {}
	public void update() {}
	
	public void setRange(int range)
	{
		this._range = range;
	}
	
	/**
	 * _pos scales the value to the bar height with integer division, e.g. _h 100, range 400, value
	 * 100 gives 25; a zero range gives 0. Set the range first, since setRange does not recompute
	 * _pos.
	 */
	public void setValue(int value)
	{
		this._value = value;
		if (this._range != 0)
			this._pos = this._h * this._value / this._range;
		else
			this._pos = 0;
	}
	
}
