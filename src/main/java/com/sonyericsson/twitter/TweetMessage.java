/*
 * Tweet cloud with its own position, landing, bounce and target values for messages that fall onto
 * a pile. The static startPos stacks new messages above the screen: the first starts at -height,
 * and each later one starts a further height+140 higher. Any setLanded call resets startPos, so
 * the next message starts again at -height.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TweetMessage extends TwitterCloud {

	private int x;
	private int y;
	
	private int landing_position;
	private Image textBubble;
	private boolean landed; //If the TweetMessage has landed on the pile
	/**
	 * -10000 marks an empty stack.
	 */
	private static int startPos = -10000;
	private boolean left_centered;

	private int bounceY=-1000;
	private int targetY;

	public TweetMessage(Tweet t,boolean left_centered ) {
		super(null,4);

		setTweet(t);
		this.left_centered = left_centered;
		landed = false;
		// With a height of 60, the first message starts at y -60 and the second at -260.
		if (startPos == -10000)
			startPos = 0;
		else
			startPos += getHeight()+140;
		y = -getHeight() - startPos;
	}
	
	public void setX(int x) { this.x = x; }
	
	public void setY(int y) { this.y = y; }
	
	public int getWidth() { return _w; }

	public int getX() { return x; }
	
	public int getY() { return y; }
	
	public void modify_y(int add) { this.y += add; }
	
	public void modify_x(int add) { this.x += add; }
	
	public Image getTextBubble(){ return textBubble; }
	
	public void setLandingPosition(int landingPos) { landing_position = landingPos; }
	
	public void setLanded(boolean landed){
		startPos = -10000;
		this.landed = landed;
	}
	
	public boolean isLanded() { return landed; }
	
	public int getLandingPosition() { return landing_position; }
	
	public void setBounceY(int y){
		bounceY = y;
	}
	
	public int getBounceY(){
		return bounceY;
	}
	
	public void incBounceY(int yInc){
		bounceY += yInc;
	}
	
	public void setTargetY(int y){
		targetY = y;
	}
	
	public int getTargetY(){
		return targetY;
	}
	
	public void paint(Graphics g, int y_offset, boolean mark, boolean activeMode) {
		// Draws at the left edge x 0, with the stored y shifted by y_offset.
		paint(g,0,y+y_offset,left_centered,mark,activeMode);
	}
	public void paintBounce(Graphics g) {
		paint(g,0,bounceY,left_centered,false,false);
	}
}
