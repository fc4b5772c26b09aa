/*
 * Sets the given home-screen host transparent when constructed; nothing else.
 */
package com.sonyericsson.twitter;

import com.sonyericsson.homescreen.Homescreen;

public class IndirectionHS
{

	public IndirectionHS(Homescreen hs)
	{
		hs.setTransparent(true);
	}

}
