package com.sonyericsson.homescreen;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone's home-screen MIDlet base class: a MIDlet that the home screen hosts.
 */
public abstract class HomescreenMIDlet extends MIDlet {

	private Homescreen homescreen;

	public Homescreen getHomescreen() {
		if (homescreen == null) {
			homescreen = new Homescreen();
		}
		return homescreen;
	}
}
