/*
 * A checkbox that draws its state from two shared images: an empty box, and a tick overlaid on it
 * when checked. The images sit in a static array that the first construction loads.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.lorrovio.ui.CheckBox;
import se.lorrovio.ui.Window;

public class TwitterCheckBox extends CheckBox {
	private static Image[] skin = null;

	/**
	 * Loads only while the array is null. A failed load leaves the slots null and just prints the
	 * trace. The result is always true.
	 */
	private synchronized boolean init()
	{
		if (skin == null)
		{
			skin = new Image[2];
			try
			{
				skin[0] = Image.createImage("/checkbox/Tickbox_box.png");
				skin[1] = Image.createImage("/checkbox/Tickbox_ticker.png");
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	public TwitterCheckBox(Window appWindow, int id)
	{
		super(appWindow, id);
			
			init();
	}

	protected void drawCheckBox(Graphics framebuffer, int beginx, int beginy)
	{
		beginy+=4;
		// The box is centred vertically below a 4 px offset. The tick uses the box's height for
		// its y, so both images line up.
		framebuffer.drawImage(skin[0], beginx+1, beginy+(_h-skin[0].getHeight())/2, 0);

		if (_checked)
			framebuffer.drawImage(skin[1], beginx+1, beginy+(_h-skin[0].getHeight())/2, 0);
	}

	public void update() { }
}
