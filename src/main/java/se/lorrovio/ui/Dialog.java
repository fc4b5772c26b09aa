/*
 * Window shown over its parent as a white, black-bordered box at its own position and size, with
 * its widgets painted relative to that box and clipped to it. The right soft key hands control
 * back to the parent window, and left and right navigation are consumed so they never reach
 * super.handleKeyDown.
 */
package se.lorrovio.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Dialog extends Window
{
    protected int _w, _h;

    public Dialog(Canvas canvas, Window parent)
    {
        super(canvas, parent);
    }

    public void setDimensions(int w, int h)
    {
        _w=w;
        _h=h;

        for(int i=0; i < _widgets.size(); i++)
        {
            Widget widget=((Widget)_widgets.elementAt(i));

            // Each widget's parent gets the new width before adjustWidth runs, so widgets that
            // size themselves from their parent see it.
            widget._parent._w=_w;
            widget.adjustWidth();
        }
    }

    public void moveDialog(int x, int y)
    {
        _x=x;
        _y=y;
    }

    protected void drawBackground(Graphics g, int offsetX, int offsetY)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(offsetX, offsetY, _w, _h);
        g.setColor(0);
        g.drawRect(offsetX, offsetY, _w, _h);

        // The clip is left at the box, so the widgets painted after this are cut to it; paint
        // resets it beforehand.
        g.setClip(offsetX, offsetY, _w, _h);
    }

    public abstract void activate();

    public boolean handleKeyUp(int key)
    {
        return false;
    }

    public int width()
    {
        return _w;
    }

    public boolean handleKeyDown(int key)
    {
        // The right soft key closes the dialog; left and right are swallowed
        if(key == UI.KEY_RSK)
        {
            // Without a parent, the key falls through to the Window handling.
            if(_parent != null)
            {
                Canvas.setActiveWindow(_parent);
                return true;
            }
        }
        else if(key == UI.KEY_NAV_LEFT)
        {
            return true;
        }
        else if(key == UI.KEY_NAV_RIGHT)
        {
            return true;
        }
        return super.handleKeyDown(key);
    }

    public boolean handleLongPress(int key)
    {
        return false;
    }

    public void handlePointerDown(int x, int y)
    {
    }

    public abstract void languageUpdate();

    public void paint(Graphics g)
    {
        paint(g, true);
    }

    public void paint(Graphics g, boolean drawParent)
    {
        if((_parent != null) && drawParent)
        {
            // The parent is drawn first so the dialog overlays it, and the clip is then reset to
            // the full screen so that no earlier clip cuts the box.
            _parent.paint(g);

            // Reset the clip
            g.setClip(0, 0, UI.SCREEN_WIDTH, UI.SCREEN_HEIGHT);

            drawBackground(g, _x, _y);
            for(int i=0; i < _widgets.size(); i++)
            {
                ((Widget)_widgets.elementAt(i)).paint(g, _x, _y);
            }
        }
        else
        {
            // Reset the clip
            g.setClip(0, 0, UI.SCREEN_WIDTH, UI.SCREEN_HEIGHT);

            drawBackground(g, _x, _y);
            for(int i=0; i < _widgets.size(); i++)
            {
                ((Widget)_widgets.elementAt(i)).paint(g, _x, _y);
            }
        }
    }
}
