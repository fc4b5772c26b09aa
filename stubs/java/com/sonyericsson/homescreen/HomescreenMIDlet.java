package com.sonyericsson.homescreen;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone's home-screen MIDlet base class: a MIDlet that the home screen hosts,
 * told by notifyCloseDown that the home screen is closing it down.
 */
public abstract class HomescreenMIDlet extends MIDlet {

	private Homescreen homescreen;

	public Homescreen getHomescreen() {
		if (homescreen == null) {
			homescreen = new Homescreen(this);
		}
		return homescreen;
	}

	/** Called by the home screen when it closes the MIDlet down (F4 in the emulator window). */
	public void notifyCloseDown() {
	}
}
