package se.lorrovio.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class TextField extends TextBox
{
    public TextField(Window parent, int ID, int x, int y, Font f, boolean defaultLang)
    {
    	super(parent, ID, x, y, f, defaultLang);
        super._selectable = true;
        super._h = f.getHeight();
        super.caretRow = 0;
    }

    public void paintCapitalIndicator(Graphics g, int x, int y)
    {
        // Mode 0 is shown as mixed case, 1 as upper and any other value as lower; the indicator is
        // always drawn at a fixed spot, ignoring x and y.
        if (capitalMode == 0)
            g.drawString("Aa", 20, 240, 0);
        else if (capitalMode == 1)
            g.drawString("A", 20, 240, 0);
        else
            g.drawString("a", 20, 240, 0);

    }

    public void paint(Graphics g, int x, int y)
    {
    	_screenX = x + _x;
    	_screenY = y + _y;
    	
        // The insert position is copied into caretPos on each paint; -1 means the caret is after
        // the last character.
        caretPos = insertPos;
        
        /* Height of text box depends on the number of rows */
        _h = output.length * _font.getHeight();
        // _minH keeps an empty field from collapsing to zero height.
        if (_h < _minH) _h = _minH;
        
        drawBackground(g, _screenX, _screenY);

        /* Set text font */
        g.setFont(_font);
        g.setColor(0);

        // Right-to-left text is painted by paintRTL, which skips the clipping, caret and drop-down
        // drawing below.
        if (UI.rightToLeft && !forceDefault)
        {
            paintRTL(g);
            return;
        }

        g.setColor(0);
        if (_active && (UI.hasUppercase() || forceDefault))
        {
            paintCapitalIndicator(g, _screenX, _screenY);
        }

		int start = 0;
        int caretX = 0;
        int caretY = 0;
        caretY += _screenY + _font.getHeight();
        int cp = 0;
        int width;
        int subWidth;

        // Only works with a single-row text edit...
        g.setClip(_screenX, _screenY, _w, _h);
        if (caretPos == -1)
        {
            // Caret is at end
            width = _font.stringWidth(output[0]);
            // Overlong text is shifted left so its end lines up with the right edge and the caret
            // at the end stays visible.
            if (width > _w)
            {
                // Text goes outside the box
                g.drawString(output[0], _screenX - width + _w, _screenY, 0);
                caretX = _font.stringWidth(output[0]) - width + _w;
            }
            else
            {
                // Text OK
                g.drawString(output[0], _screenX, _screenY, 0);
                caretX = _font.stringWidth(output[0]);
                this.caretScreenX = output[0].length();
            }
        }
        else if (caretPos == 0)
        {
            // Caret is at start
            g.drawString(output[0], x+_x, _screenY, 0);
            // caretX = 0 if lastToken is blank
            if (lastToken.equals(""))
                caretX = 0;
            else
                caretX = _font.stringWidth(lastToken);
        }
        else
        {
            // Caret is elsewhere
            width = _font.stringWidth(output[0]);
            subWidth = _font.stringWidth(output[0].substring(0, caretPos));
            if (width > _w)
            {
                // This row needs extra clipping
                if (subWidth > _w)
                {
                    // The caret is outside of the box, so the text is shifted
                    // to keep it visible
					g.drawString(output[0], _screenX + _w - subWidth, _screenY, 0);
					// lastToken is added to the prefix width, so the caret sits after the token
					// still being typed.
					caretX = _w - subWidth + _font.stringWidth(output[0].substring(0, caretPos) + lastToken);
					caretScreenX = output[0].substring(0, caretPos).length();
                }
                else
                {
                    // The caret is within the box
                    g.drawString(output[0], _screenX, _screenY, 0);
					caretX = _font.stringWidth(output[0].substring(0, caretPos) + lastToken);
                }
            }
            else
            {
                // This row does not need extra clipping
                if (start < caretPos &&
                    start + output[0].length() >= caretPos)
                {
                    // The caret is on this row
                    cp = caretPos - start;
                    g.drawString(output[0], _screenX, _screenY, 0);
					caretX = _font.stringWidth(output[0].substring(0, cp) + lastToken);
                }
                else
                {
                    // The caret is not on this row
                    g.drawString(output[0], _screenX, _screenY, 0);
                }
                start += output[0].length();
            }
        }
        // The clip is reset to the whole screen so the drop-down and caret below are not cut off
        // by the field bounds.
        g.setClip(0, 0, UI.SCREEN_WIDTH, UI.SCREEN_HEIGHT);

        if (dropTime > 0)
        {
            drawDropDown(g, 0, _screenY);
        }
		// The caret is drawn only while caretCounter is positive, which gives the blink; it spans
		// one font height upward from the baseline row.
		if (this.caretCounter > 0) g.drawLine(_screenX+caretX, caretY, _screenX+caretX, caretY-_font.getHeight());
    }
}
