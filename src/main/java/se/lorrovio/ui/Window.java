/*
 * Owns an ordered list of widgets and tracks which one has focus, with -1 meaning none. The up and
 * down keys move focus to the previous or next selectable widget, deactivating the old one and
 * activating the new one. Other keys go to the focused widget. Widget events climb the parent
 * chain to the root window, which hands them to its canvas.
 */
package se.lorrovio.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Window
{
	protected Window _parent;
	protected Canvas _canvas;
	protected int _currentWidget = -1;
	protected Vector _widgets = new Vector();

	public int _x = 0, _y = 0, _w = 0;
	public boolean _active = false;
	public Window(Canvas canvas, Window parent)
	{
		_canvas = canvas;
		_parent = parent;
		_w = UI.SCREEN_WIDTH;
	}
	
	/**
	 * Scans forward from the focused index for a selectable widget; if none remains, focus stays
	 * where it is.
	 */
	public void selectNextWidget() {
		int tmpIndex = _currentWidget;
		for(tmpIndex++;tmpIndex<_widgets.size() && !((Widget)_widgets.elementAt(tmpIndex)).isSelectable();tmpIndex++);
		if(tmpIndex == _widgets.size())
		{
			return;
		}
		if(_currentWidget >= 0) ((Widget)_widgets.elementAt(_currentWidget)).deactivate();
		_currentWidget = tmpIndex;
		((Widget)_widgets.elementAt(_currentWidget)).activate();
	}
	/**
	 * Focuses index 0 whether or not it is selectable, so the list must not be empty; a widget
	 * already at index 0 is not deactivated first.
	 */
	public void selectFirstWidget()
	{
		if(_currentWidget > 0) ((Widget)_widgets.elementAt(_currentWidget)).deactivate();
		_currentWidget = 0;
		((Widget)_widgets.elementAt(_currentWidget)).activate();
	}
	public void add(Widget w)
	{
		_widgets.addElement(w);
	}
	/**
	 * Does nothing at the top of the list or with no focus; otherwise it scans backward for a
	 * selectable widget.
	 */
	public void selectPrevWidget()
	{
		if(_currentWidget <= 0) return;
		int tmpIndex = _currentWidget-1;
		while(tmpIndex >= 0 && !((Widget)_widgets.elementAt(tmpIndex)).isSelectable()) tmpIndex--;
		if(tmpIndex == -1)
		{
			return;
		}
		if(_currentWidget >= 0) ((Widget)_widgets.elementAt(_currentWidget)).deactivate();
		_currentWidget = tmpIndex;
		((Widget)_widgets.elementAt(_currentWidget)).activate();
	}
	public boolean handleKeyDown(int keyCode)
	{
		switch(keyCode)
		{
			case UI.KEY_NAV_UP:
				selectPrevWidget();
				break;
			case UI.KEY_NAV_DOWN:
				selectNextWidget();
				break;
			// The right soft key ends the application directly.
			case UI.KEY_RSK:
				System.exit(0);
				break;
			default:
				if(_currentWidget>=0)
				{
					return ((Widget)_widgets.elementAt(_currentWidget)).handleKeyDown(keyCode);
				}
				else
				{
					return false;
				}
		}
		return true;
	}
	public abstract boolean handleKeyUp(int keyCode);
	public abstract boolean handleLongPress(int keyCode);

	public void removeAllWidgets()
	{
		_currentWidget = -1;
		_widgets.removeAllElements();
	}

	public Window getParent()
	{
		return _parent;
	}
	
	/**
	 * The focused widget is painted last so that it is drawn over any widget it overlaps.
	 */
	public void paint(Graphics g)
	{
		for(int i = 0; i < _widgets.size(); i++)
		{
			if(i != _currentWidget)
			{
				((Widget)_widgets.elementAt(i)).paint(g, _x, _y);
			}
		}
		if(_currentWidget >= 0)
		{
			((Widget)_widgets.elementAt(_currentWidget)).paint(g, _x, _y);
		}
	}

	public void update()
	{
		if(_currentWidget >= 0)
		{
			((Widget)_widgets.elementAt(_currentWidget)).update();
		}
	}

	public void widgetEvent(int widgetID, int event)
	{
		if(_parent != null)
			_parent.widgetEvent(widgetID, event);
		else
			_canvas.widgetEvent(widgetID, event);
	}

	public void activateParent()
	{
		Canvas.setActiveWindow(_parent);
	}

	public abstract void activate();
	public abstract void handlePointerDown(int x, int y);
	public int width(){ return UI.SCREEN_WIDTH; }
	public void deactivate(){ _active = false; }
	public abstract void cancel();
	
}
