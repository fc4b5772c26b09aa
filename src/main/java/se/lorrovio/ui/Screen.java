/*
 * Screen is the abstract base for a full screen: subclasses supply key, long-press and pointer
 * handling, widget events, update and paint, while the base keeps the Canvas and reports the
 * screen width.
 */
package se.lorrovio.ui;

import javax.microedition.lcdui.Graphics;

/** Each screen handles:
	- widget events
	- pointerDown callback
	- keyDown callback
	- keyUp callback
*/
public abstract class Screen
{
	protected Canvas _canvas;
	
	public int _x = 0;
	
	public Screen(Canvas canvas, Screen parent)
	{
		this._canvas = canvas;
	}
	
	abstract public void widgetEvent(int widgetID, int state);

	public abstract boolean handleKeyDown(int key);
	public abstract boolean handleKeyUp(int key);
	public abstract boolean handleLongPress(int key);
	public abstract void handlePointerDown(int x, int y);
	public abstract void update();
	public abstract void paint(Graphics g);

	/**
	 * Always UI.SCREEN_WIDTH, whatever the subclass.
	 */
	public int width()
	{
		return UI.SCREEN_WIDTH;
	}
}
