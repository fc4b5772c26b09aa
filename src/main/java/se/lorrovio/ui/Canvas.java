/*
 * Base MIDP canvas that keeps screen-wide UI state in static fields: the display, the single
 * instance and the active Window, which receives every key event. Subclasses implement update, and
 * start launches a thread whose run loop calls update and repaint about every 60 ms until quit is
 * set. The constructor records the screen size in UI with the shorter side as the width.
 */
package se.lorrovio.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class Canvas extends javax.microedition.lcdui.Canvas 
						  implements Runnable
{
	/**
	 * Volatile so that setting it from another thread ends the run loop.
	 */
	public volatile boolean quit = false;
	
	// Phone key codes used by the text box
	public static final int KEY_UP = UI.KEY_NAV_UP;
	public static final int KEY_DOWN = UI.KEY_NAV_DOWN;
	public static final int KEY_LEFT = UI.KEY_NAV_LEFT;
	public static final int KEY_RIGHT = UI.KEY_NAV_RIGHT;
	public static final int KEY_CLR = UI.KEY_DELETE;
	
	// Owning midlet
    protected static MIDlet _parent;
   
    public static Window _activeScreen;
    protected static Display _display;
    protected static Canvas _instance;
   
    public Canvas(MIDlet creator) 
    {
        // Assign local variables
    	_display = Display.getDisplay(creator);
    	_instance = this;

        int w = this.getWidth();
        int h = this.getHeight();
        
        // Landscape sizes are swapped; e.g. a 320x240 canvas stores width 240 and height 320.
        if(w>h)
        {
        	UI.SCREEN_WIDTH = h;
        	UI.SCREEN_HEIGHT = w;
        }
        else
        {
        	UI.SCREEN_WIDTH = w;
        	UI.SCREEN_HEIGHT = h;
        }
        
        // Store our parent midlet
        _parent=creator;
    }
 
    public abstract void update();
    
    public static Display getDisplay() 
    {
    	return _display;
    }
    
    public static Canvas getInstance() 
    {
    	return _instance;
    }
    
    public static void setActiveWindow(Window w) 
    {
    	// The old window is deactivated before the new one is activated, and passing null only
    	// deactivates the current one.
    	if(_activeScreen!=null)
    		_activeScreen.deactivate();
    	
    	_activeScreen=w;
        
    	if(_activeScreen!=null)
    		_activeScreen.activate();
        
    }

    public static Window getActiveWindow() 
    {
    	return _activeScreen;
    }
    
    public void start(int interval) 
    {
    	// Any nonzero value starts one new thread on each call, and zero starts none.
    	if(interval!=0)
    	{
			// Start a new thread for update timing
			Thread timer = new Thread(this);
			timer.start();
    	}
	}
    
    public void widgetEvent(int id, int event)
    {

    }
    
    protected void keyRepeated(int keyCode)
    {
    	if(_activeScreen!=null)
    		_activeScreen.handleLongPress(keyCode);
    }
    
    protected void keyPressed(int keyCode)
    {
    	if(_activeScreen!=null)
    		_activeScreen.handleKeyDown(keyCode);
    }
    
    protected void keyReleased(int keyCode)
    {
    	if(_activeScreen!=null)
    		_activeScreen.handleKeyUp(keyCode);
    }
    
    protected void pointerPressed(int pointerX, int pointerY)
	{        
		pointerY+=24;
	}
    
    public void run() 
    {
        long oldTime = 0;
        long deltaTime = 0;
        long newTime = 0;
       
        while(!quit) {
            try {
                // Update frametime
                newTime = System.currentTimeMillis();
                // The delta spans from one pass start to the next, previous sleep included; the
                // first pass sees oldTime 0 and sleeps 10 ms, and if the next pass measures 15 ms
                // it sleeps 45.
                deltaTime = newTime - oldTime;
                oldTime = newTime;
               
                // Update the game
                update();
               
                // Do the actual repaint
                repaint();
                
                if (deltaTime >= 60) {
                    Thread.sleep(10);
                } else {
                    Thread.sleep(60 - deltaTime);
                }
                
                System.gc();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
