/*
 * A slim vertical scrollbar whose two skin images are loaded once into a static array shared by
 * all instances. setValue clamps the value to 0..range and turns it into a pixel offset, _pos.
 * paint then draws the thumb at that offset over a white, outlined track.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.lorrovio.ui.Scrollbar;
import se.lorrovio.ui.Window;

public class TwitterScrollbar extends Scrollbar {

    public TwitterScrollbar(Window parent, int ID) {
        super(parent, ID);
        init();
    }
    
    
    protected static Image[] skin = null;
    
    /**
     * Loads the images only while skin is null, so only the instance that performs the load gets
     * _h from the track image height. If loading throws, the trace is printed and the unloaded
     * entries stay null.
     */
    private synchronized boolean init() {
        if(skin == null) {
            skin = new Image[2];
            
            try {
                skin[0] = Image.createImage("/scrollbar/0.png");
                skin[1] = Image.createImage("/scrollbar/1.png");
                
                // Calculate input height based on image height
                _h = skin[0].getHeight();
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        }
        return true;
    }
    
    public void setHeight(int height) {
    	_h = height;
    }

    
    public void setValue(int value) {
        _value = value;
        
        // Never go below 0, or above range!
        if(_value < 0)
            _value = 0;
        if(_value > _range)
            _value = _range;
        
        // Calculate position
        if(_range != 0)
        	_pos = ((_h - skin[1].getHeight() + 2)*_value) / _range;
        else
        	_pos = 0;
    }
    
    // Paints the scrollbar
    public void paint(Graphics g, int x, int y) {
        _screenX = x + _x;
        _screenY = y + _y;
        
        g.setColor(0xFFFFFF);
        g.fillRect(_screenX, _screenY, 3, _h);

        g.setColor(0x0A89B0);
        g.drawRect(_screenX, _screenY, 3, _h);
        
        // The thumb is drawn one pixel left of the 3 px track.
        g.drawImage(skin[1], _screenX - 1, _screenY + _pos, 0);
    }
}
