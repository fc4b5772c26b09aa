package com.sonyericsson.homescreen;

/**
 * Stand-in for the phone's home-screen key listener: told of the widget's soft key.
 */
public interface KeyListener {
	void keyPressed(int key);
}
