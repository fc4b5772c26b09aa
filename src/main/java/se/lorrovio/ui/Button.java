/*
 * Base for a selectable widget that draws one or two strings, looked up by id through UI.getString
 * and centred inside a filled, bordered box. The constructor measures the strings once to fix the
 * minimum size and the centring offsets. setDimensions recomputes those offsets for a new width,
 * and paint uses them with colours that depend on whether the button is active. Selecting the
 * button reports UI.BUTTON_CLICKED with its id to the parent window.
 */
package se.lorrovio.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Button extends Widget
{
    /**
     * String ids; the constructor and paint treat a negative subtitle as absent, and the
     * constructor skips all width sizing for a negative title.
     */
    protected int _title, _subtitle;

    protected Font _font1;

    protected Font _font2;

    /**
     * Horizontal offsets of each string inside the button, chosen so the string is centred in the
     * current width.
     */
    protected int _titleX=0;

    protected int _subtitleX=0;

    protected int _subtitleY=0;

    // Widths of title and subtitle
    protected int _titleW=0, _subtitleW=0;

    protected int _titleH;

    public Button(Window parent, int id, int title, int subtitle, Font f1, Font f2)
    {
        super(parent, id);

        _selectable=true;
        _title=title;
        _subtitle=subtitle;

        _font1=f1;
        _font2=f2;

        // _font2 may be null; the subtitle then falls back to _font1 for both its height and its
        // width.
        _titleH=f1.getHeight();
        _subtitleY=_titleH;
        // The subtitle baseline sits BUTTON_TOP_SPACING below the title's height, the same
        // gap the title is drawn at.
        _subtitleY+=UI.BUTTON_TOP_SPACING;

        if(subtitle>=0)
        {
            if(f2!=null)
            {
                _minH=_titleH + f2.getHeight();
            }
            else
            {
                _minH=_titleH + f1.getHeight();
            }
        }
        else
        {
            _minH=_titleH;
        }
        _h=_minH;

        // If there is no title don't do anything
        if(title>=0)
        {
            // When there is no title, both widths stay zero and no minimum width or centring
            // offsets are set.
            _titleW=f1.stringWidth(UI.getString(title));

            if(subtitle>=0)
            {
                if(_font2!=null)
                {
                    _subtitleW=f2.stringWidth(UI.getString(subtitle));
                }
                else
                {
                    _subtitleW=f1.stringWidth(UI.getString(subtitle));
                }
            }

            if(_titleW < _subtitleW)
            {
                // Adds five pixels of margin on each side of the wider string; e.g. a 60 px title
                // and a 40 px subtitle give _minW 70, _titleX 5 and _subtitleX 15.
                _minW=_subtitleW + 10;
            }
            else
            {
                _minW=_titleW + 10;
            }
            _w=_minW;

            _titleX=(_minW - _titleW) / 2;
            _subtitleX=(_minW - _subtitleW) / 2;
        }
    }

    public void activate()
    {
        _active=true;
    }

    public void deactivate()
    {
        _active=false;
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

    protected void paintBackground(Graphics g, int offsetX, int offsetY)
    {
        // Both states draw the same border, and only the fill colour differs.
        if(_active)
        {
            g.setColor(_backgroundColor);
            g.fillRect(_x + offsetX, _y + offsetY, _w, _h);
            g.setColor(_borderColor);
            g.drawRect(_x + offsetX, _y + offsetY, _w, _h);
        }
        else
        {
            g.setColor(_inactiveBackgroundColor);
            g.fillRect(_x + offsetX, _y + offsetY, _w, _h);
            g.setColor(_borderColor);
            g.drawRect(_x + offsetX, _y + offsetY, _w, _h);
            g.setColor(_inactiveColor);
        }
    }

    public void paint(Graphics g, int offsetX, int offsetY)
    {
        paintBackground(g, offsetX, offsetY);

        if(_active)
        {
            g.setColor(_activeColor);

            g.setFont(_font1);
            // The title's top edge sits BUTTON_TOP_SPACING below the button top; anchor 0 is
            // treated by MIDP as top-left.
            g.drawString(UI.getString(_title), offsetX + _x + _titleX, offsetY + _y + UI.BUTTON_TOP_SPACING, 0);
            if(_subtitle >= 0)
            {
                if(_font2 != null)
                    g.setFont(_font2);
                g.drawString(UI.getString(_subtitle), offsetX + _x + _subtitleX, offsetY + _y + _subtitleY, 0);
            }
        }
        else
        {
            g.setColor(_inactiveColor);
            g.setFont(_font1);
            g.drawString(UI.getString(_title), offsetX + _x + _titleX, offsetY + _y + UI.BUTTON_TOP_SPACING, 0);
            if(_subtitle >= 0)
            {
                if(_font2 != null)
                    g.setFont(_font2);
                g.drawString(UI.getString(_subtitle), offsetX + _x + _subtitleX, offsetY + _y + _subtitleY, 0);
            }
        }
    }

    public void setDimensions(int w, int h)
    {
        super.setDimensions(w, h);

        // Recentres using _w as left by the superclass call; ButtonList calls this with its own
        // width before every paint.
        _titleX=(_w - _titleW) / 2;
        _subtitleX=(_w - _subtitleW) / 2;
    }

    public void setDimensions(int x, int y, int w, int h)
    {
    }

    public void setFont(Font f)
    {
    }

    public boolean setSkin(String name)
    {
        return false;
    }

    public void update()
    {
    }

    public void select()
    {
        // Sends this button's id with UI.BUTTON_CLICKED to the owning window, which decides what
        // the click does.
        _parent.widgetEvent(_id, UI.BUTTON_CLICKED);
    }

    public void reCenter()
    {
    }

}
