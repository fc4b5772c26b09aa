package se.lorrovio.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class CheckBox extends Widget 
{
    Font _font=UI.smallFont;
    int _label;
    
    /**
     * This field hides any _active that Widget has, so the widget code sees this copy.
     */
    protected boolean _active=false;

    protected boolean _checked=false;

    private static final int CHECKBOX_OFFSET=2;

    public CheckBox(Window parent, int ID)
    {
        super(parent, ID);
        _selectable=true;
    }

    public boolean isChecked()
    {
        return _checked;
    }

    /**
     * Activate the checkbox.
     */
    public void activate()
    {
        _active=true;
    }

    /**
     * Deactivate the checkbox.
     */
    public void deactivate()
    {
        _active=false;
    }

    /**
     * On key down, toggle the checkbox on the fire key.
     * 
     * @param key
     *            code.
     * @return True, if we have handled the key.
     */
    public boolean handleKeyDown(int key)
    {
        // The Ok key toggles the checkbox
        if(key == UI.KEY_MSK)
        {
            select();
            return true;
        }
        // Or return false and let a parent try to handle the event
        return false;
    }

    /**
     * On key up.
     * 
     * @param key
     *            code.
     * @return True, if we have handled the key.
     */
    public boolean handleKeyUp(int key)
    {
        return false;
    }

    /**
     * On long keypress.
     * 
     * @param key
     *            code.
     * @return True, if we have handled the key.
     */
    public boolean handleLongPress(int key)
    {
        return false;
    }

    /**
     * Draw the checkbox.
     * 
     * @param g
     *            Graphics object.
     * @param offsetX
     *            offset from parent.
     * @param offsetY
     *            offset from parent.
     */
    protected void drawCheckBox(Graphics g, int offsetX, int offsetY)
    {
        g.setColor(0xFFFFFF);
        // The box is a square whose side is the font height, which paint sets just before this.
        g.fillRect(offsetX,offsetY,_h,_h);
        g.setColor(0x000000);
        g.drawRect(offsetX,offsetY,_h,_h);

        // If we are checked draw a cross inside the box
        if(_checked)
        {
        	g.drawLine(offsetX,offsetY,offsetX+_h,offsetY+_h);
        	g.drawLine(offsetX,offsetY+_h,offsetX+_h,offsetY);
        }
    }

    /**
     * Tells the widget to paint itself with an offset.
     * 
     * @param g
     *            Graphics object.
     * @param offsetX
     *            x offset.
     * @param offsetY
     *            y offset.
     */
    public void paint(Graphics g, int offsetX, int offsetY)
    {
    	// Height follows the font on each paint, since the box and the focus outline depend on it.
    	_h = _font.getHeight();
    	
        drawCheckBox(g, offsetX + _x, offsetY + _y);
        
        g.setColor(0x000000);
        g.setFont(_font);
        g.drawString(UI.getString(_label), offsetX + _x + _h + 12,
                offsetY + _y + CHECKBOX_OFFSET+1, 0);

        // Is the checkbox active?
        if(_active)
        {
            // Draw a dotted black box around the checkbox and label
            g.setColor(0x000000);
            g.setStrokeStyle(Graphics.DOTTED);
            // The outline runs 2 px outside the box and label: the box, a 12 px gap, the label
            // width, and 2 px padding on each side.
            g.drawRect(offsetX + _x - 2,
                    offsetY + _y - 2, (_h+13)+_font.stringWidth(UI.getString(_label))
                            + 2 * 2, _h + 2 * CHECKBOX_OFFSET + 2 * 2);
            g.setStrokeStyle(Graphics.SOLID);
    
        }
    }

    /**
     * Set the label of this widget.
     */
    public void setLabel(int label)
    {
        _label = label;
    }

    public void select()
    {
        // Toggle the checkbox
        _checked=!_checked;
        // Event 0 is sent after toggling, so the parent reads the new state through isChecked.
        _parent.widgetEvent(_id, 0);
    }

    /**
     * set and unset change the state without telling the parent.
     */
    public void set()
    {
        _checked=true;
    }

    public void unset()
    {
        _checked=false;
    }
    
    public void setDimensions(int x, int y, int w, int h) {}
    
    public void setFont(Font f) {}
    
    public void update() {}
}
