package com.sonyericsson.homescreen;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

/**
 * Stand-in for the phone's home screen. It keeps the key listener and the soft key given to
 * setKey; the desktop key F3 in the emulator window presses that soft key, and F4 closes the MIDlet
 * down (notifyCloseDown). The other calls print what the home screen would do.
 */
public class Homescreen {

	private KeyListener listener;
	private int key = -1;

	Homescreen(final HomescreenMIDlet midlet) {
		try {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(KeyEvent e) {
					int code = e.getKeyCode();
					if (code != KeyEvent.VK_F3 && code != KeyEvent.VK_F4) {
						return false;
					}
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						if (code == KeyEvent.VK_F3) {
							pressSoftKey();
						} else {
							System.out.println("Homescreen: close down");
							midlet.notifyCloseDown();
						}
					}
					return true;
				}
			});
		} catch (Throwable t) {
			System.out.println("Homescreen: no keyboard, F3 and F4 not bound");
		}
	}

	/** Presses the widget's soft key, as the user does with F3. */
	public void pressSoftKey() {
		if (listener != null) {
			listener.keyPressed(key);
		}
	}

	public void addKeyListener(KeyListener l) {
		listener = l;
	}

	public void setKey(int key, String label) {
		this.key = key;
		System.out.println("Homescreen: soft key " + key + " labelled " + label);
	}

	public void setKey(int key, javax.microedition.lcdui.Image icon) {
		this.key = key;
		System.out.println("Homescreen: soft key " + key + " with an icon");
	}

	public void setTransparent(boolean transparent) {
		System.out.println("Homescreen: transparent " + transparent);
	}

	public void setStandbyInformation(boolean show) {
		System.out.println("Homescreen: standby information " + show);
	}

	public void enterStandby() {
		System.out.println("Homescreen: enter standby");
	}

	public void leaveStandby() {
		System.out.println("Homescreen: leave standby");
	}
}
