/*
 * Keeps a vertical list of Buttons with one current, active item and scrolls it by an offset.
 * Painting starts at the first visible item and stacks each button below the previous one with
 * UI.BUTTON_SPACING between them. Navigation keys move the current item and adjust the offset to
 * keep it in view, selectButton jumps to an index and recomputes the offset, and the Ok key
 * reports the current button's id to the parent as UI.BUTTON_CLICKED. The height limit _h defaults
 * to the screen height below _y the first time it is needed.
 */
package se.lorrovio.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ButtonList extends Widget
{
    /**
     * Index of the active button; activate, deactivate, select and the key handling read it, so
     * they expect at least one button.
     */
    private int _currentItem;

    private Vector _buttons=new Vector();
    /**
     * Index of the first button painted.
     */
    private int _offset=0;

    public ButtonList(Window parent, int id, int x, int y, int w)
    {
        super(parent, id);
        _x=x;
        _y=y;
        _w=w;
    }

    public void clear()
    {
        // Clear out all buttons and their images, and the selection, scroll and height they set
        _buttons.removeAllElements();
        _currentItem=0;
        _offset=0;
        _minH=0;
        System.gc();
    }

    public void activate()
    {
        _active=true;
        ((Button)_buttons.elementAt(_currentItem)).activate();
    }

    public void deactivate()
    {
        _active=false;
        ((Button)_buttons.elementAt(_currentItem)).deactivate();
    }

    public void setMaxHeight()
    {
    }

    public Button getButton(int index)
    {
        // Check index bounds
        if((index < _buttons.size()) && (index >= 0))
        {
            return (Button)_buttons.elementAt(index);
        }
        return null;
    }

    /**
     * index is not range-checked and must name an existing button; the old current item is
     * deactivated only when it still exists, e.g. after clear.
     */
    public void selectButton(int index)
    {
        // Set the current item
        if(_currentItem < _buttons.size())
        {
            ((Button)_buttons.elementAt(_currentItem)).deactivate();
        }
        _currentItem=index;

        // See if we have to move to a new offset
        int buttonHeight=0;
        if(_offset > _currentItem)
        {
            _offset=_currentItem;
        }
        else
        {
            if(_parent != null)
            {
                // The parent's y position counts as height already used, so the buttons must fit
                // in _h less that amount.
                buttonHeight=_parent._y;
            }
            if(_h == 0)
            {
                _h=UI.SCREEN_HEIGHT - _y;
            }
            // Height from the offset through the new item; e.g. with _h 100, buttons 30 high,
            // spacing 5 and parent y 0, selecting item 3 from offset 0 gives 4*35-5 = 135, which
            // overflows.
            for(int i=_offset; i <= _currentItem; i++)
            {
                buttonHeight+=((Button)_buttons.elementAt(i)).getHeight() + UI.BUTTON_SPACING;
            }
            // Each button is counted with a BUTTON_SPACING gap, and the last gap is removed.
            buttonHeight-=UI.BUTTON_SPACING;
            if(buttonHeight > _h)
            {
                // Walks back from the new item, adding whole buttons while the sum stays under _h;
                // in the example it counts items 3 and 2 (70), stops at item 1 because 105 is not
                // under 100, and the check below moves the offset to 2.
                int height=_h;
                buttonHeight=0;
                _offset=_currentItem;
                while((_offset > 0) && ((buttonHeight + ((Button)_buttons.elementAt(_offset)).getHeight() + UI.BUTTON_SPACING) < (height)))
                {
                    buttonHeight+=((Button)_buttons.elementAt(_offset)).getHeight() + UI.BUTTON_SPACING;
                    _offset--;
                }
                // The item the walk stopped at was not counted; when it does not fit, the view
                // starts one item lower.
                if((_offset < _currentItem) && ((buttonHeight + ((Button)_buttons.elementAt(_offset)).getHeight() + UI.BUTTON_SPACING) >= height))
                {
                    _offset++;
                }
            } // End if
        }

        // Activate the new one
        ((Button)_buttons.elementAt(_currentItem)).activate();
    }

    public int getIndex()
    {
        return _currentItem;
    }

    public boolean handleKeyDown(int key)
    {
        switch(key)
        {
        case UI.KEY_NAV_DOWN:
        {
            // Down pressed?
            ((Button)_buttons.elementAt(_currentItem)).deactivate();
            // Down stops at the last item instead of wrapping.
            _currentItem++;
            if(_currentItem > (_buttons.size() - 1))
            {
                _currentItem=(_buttons.size() - 1);
            }

            // See if we have to move to a new offset
            int buttonHeight=0;
            if(_parent != null)
            {
                buttonHeight=_parent._y;
            }

            if(_h == 0)
            {
                _h=UI.SCREEN_HEIGHT - _y;
            }

            // Same fit test as selectButton, but on overflow the offset moves by one button only;
            // e.g. going from item 2 to item 3 at offset 0 in the earlier example gives 135 > 100,
            // so the offset becomes 1.
            for(int i=_offset; i <= _currentItem; i++)
            {
                buttonHeight+=((Button)_buttons.elementAt(i)).getHeight() + UI.BUTTON_SPACING;
            }
            buttonHeight-=UI.BUTTON_SPACING;
            System.out.println(buttonHeight + " - " + _h);
            if(buttonHeight > _h)
            {
                _offset++;
            }

            // Activate the new one
            ((Button)_buttons.elementAt(_currentItem)).activate();
            break;
        }

        case UI.KEY_NAV_UP:
        {
            // Up pressed?
            ((Button)_buttons.elementAt(_currentItem)).deactivate();
            _currentItem--;
            if(_currentItem < 0)
            {
                _currentItem=0;
            }
            // Moving above the first visible item scrolls up so that the new item becomes the top
            // one.
            if(_currentItem < _offset)
            {
                _offset=_currentItem;
            }
            ((Button)_buttons.elementAt(_currentItem)).activate();
            break;
        }

        case UI.KEY_MSK:
        {
            // Ok pressed?
            select();
            break;
        }

        default:
        {
            // We did not do anything, return false
            return false;
        }
        }

        return true;
    }

    public boolean handleKeyUp(int key)
    {
        return false;
    }

    public boolean handleLongPress(int key)
    {
        // Held keys repeat the same navigation as single presses.
        return handleKeyDown(key);
    }

    public void paint(Graphics g, int offsetX, int offsetY)
    {
        int top=offsetY + _y;

        for(int i=_offset; i < _buttons.size(); i++)
        {
            Button b=((Button)_buttons.elementAt(i));
            // Passing the list width makes each button re-centre its strings for that width before
            // it is drawn.
            b.setDimensions(_w, 0);
            b.paint(g, offsetX, top);

            top+=b.getHeight() + UI.BUTTON_SPACING;
        }
    }

    public void setDimensions(int x, int y, int w, int h)
    {
    }

    public int getSize()
    {
        return _buttons.size();
    }

    public void setFont(Font f)
    {
    }

    public void update()
    {
    }

    public void addButton(Button b)
    {
        // Each button adds its height plus a BUTTON_SPACING gap, the same spacing used by paint and
        // getHeight.
        _minH+=b.getHeight() + UI.BUTTON_SPACING;
        _buttons.addElement(b);
        // Buttons get the list's x, and their y stays 0 because paint passes the running top as
        // the offset.
        b.setPosition(_x, 0);

        if(_buttons.size() == 1)
        {
            // Activate first button
            b.activate();
        }
    }

    public void select()
    {
        Button b=((Button)_buttons.elementAt(_currentItem));
        _parent.widgetEvent(b._id, UI.BUTTON_CLICKED);
    }

    public int size()
    {
        // Return number of buttons
        return _buttons.size();
    }

    /**
     * Counts a spacing after every button, including the last, unlike selectButton, which drops
     * the final gap.
     */
    public int getHeight()
    {
        int top=0;

        for(int i=0; i < _buttons.size(); i++)
        {
            Button b=((Button)_buttons.elementAt(i));
            top+=b.getHeight() + UI.BUTTON_SPACING;
        }

        return top;
    }

    public int getScreenX()
    {
        return 0;
    }

    public int getScreenY()
    {
        return 0;
    }

    public void languageUpdate()
    {
        for(int i=0; i < _buttons.size(); i++)
        {
            Button b=((Button)_buttons.elementAt(i));
            // Buttons re-centre their text after a language change, since their strings come from
            // UI.getString by id.
            b.reCenter();
        }
    }

}
