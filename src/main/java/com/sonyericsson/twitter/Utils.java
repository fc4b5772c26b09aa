/*
 * Builds a w-by-h ARGB image filled with a three-band vertical gradient, with random noise in [-1,
 * 1) added to each channel before truncation, and optionally with rounded corners. All pixels go
 * row by row into one int array through the shared row cursor, so the three loops must run in
 * order and together cover rows 0 to h-1. Corner alpha is read from the top byte of
 * TwitterClient.roundalpha, a mask of rw by rh entries, and every pixel's alpha is capped at a.
 */
package com.sonyericsson.twitter;

import java.util.Random;

import javax.microedition.lcdui.Image;

public class Utils 
{
	/**
	 * Rows 0 to white_height-1 fade from white to topcol, rows white_height to h/2-1 fade from
	 * topcol to midcol, and rows h/2 to h-1 fade from bmidcol towards botcol; colours are 0xRRGGBB
	 * and their top byte is ignored.
	 */
	static Image createGradient(int w, int h, int topcol, int midcol, int bmidcol, int botcol, int a, boolean rounded, int white_height)
	{
		int [] data = new int[w * h];
		int alpha=255;
		int r=255,g=255,b=255;
		float or=0,og=0,ob=0;
		int row=0;
		float dr,dg,db;
		float rand = 0;
		Random rnd = new Random();
		int sr,sg,sb;
		
		// Start from white
		r=255;
		g=255;
		b=255;
		
		// Top gradient
		sr=(topcol&0x00ff0000)>>16;
		sg=(topcol&0x0000ff00)>>8;
		sb=(topcol&0x000000ff);
				
		// Per-row step of each channel; e.g. white to topcol 0x3366FF over 10 rows gives a red
		// step of (51-255)/10 = -20.4.
		dr=((float)sr-r)/(float)(white_height);
		dg=((float)sg-g)/(float)(white_height);
		db=((float)sb-b)/(float)(white_height);
				
		// Draw the white-to-top-color band
		for (int y=0;y<white_height;y++) 
		{
		    for (int x=0;x<w;x++) 
		    {
		    	// Rounded corners
		    	if (y<TwitterClient.rh && rounded) 
		    	{
		    		if (x<TwitterClient.rw) 
		    		{
		    			// Left corners read the mask directly, and right corners mirror it through
		    			// w-1-x, so x = w-1 reads mask column 0.
		    			alpha=(TwitterClient.roundalpha[y*TwitterClient.rw+x]>>>24);
		    		} 
		    		else if (x>=(w-TwitterClient.rw)) 
		    		{
		    			alpha=(TwitterClient.roundalpha[y*TwitterClient.rw+(w-1-x)]>>>24);
		    		} 
		    		else 
		    		{
		    			alpha=255;
		    		}
				} 
		    	else 
		    	{
					alpha=255;
				}
		   		
		    	if (alpha>a) 
		    	{ 
		    		alpha=a;
		    	}
		    	// rand holds the noise drawn after the previous pixel, so the very first pixel
		    	// gets none and each later pixel uses the value drawn by the one before it, across
		    	// row ends too.
		    	data[row++]=alpha<<24 | (r+(int)(or+rand))<<16 | (g+(int)(og+rand))<<8 | (b+(int)(ob+rand));
		    	rand=rnd.nextFloat()*2-1;
		    }
		    or+=dr;
			og+=dg;
			ob+=db;
		}
		
		// Second stop color
		int halfheight=h/2;
		
		r=(topcol & 0x00ff0000)>>16;
		g=(topcol & 0x0000ff00)>>8;
		b=(topcol & 0x000000ff);
						
		sr=(midcol & 0x00ff0000)>>16;
		sg=(midcol & 0x0000ff00)>>8;
		sb=(midcol & 0x000000ff);
						
		dr=((float)sr-r)/(float)(halfheight-white_height);
		dg=((float)sg-g)/(float)(halfheight-white_height);
		db=((float)sb-b)/(float)(halfheight-white_height);
						
		// Offsets restart at zero because r, g and b now hold topcol as this band's base.
		ob=0;
		og=0;
		or=0;
						
		for (int y=white_height;y<halfheight;y++) 
		{
		    for (int x=0;x<w;x++) 
		    {
		    	// Rounded corners
		    	if (y<TwitterClient.rh && rounded) 
		    	{
		    		if (x<TwitterClient.rw) 
		    		{
		    			alpha=(TwitterClient.roundalpha[y*TwitterClient.rw+x]>>>24);
		    		} 
		    		else if (x>=(w-TwitterClient.rw)) 
		    		{
		    			alpha=(TwitterClient.roundalpha[y*TwitterClient.rw+(w-1-x)]>>>24);
		    		} 
		    		else 
		    		{
		    			alpha=255;
		    		}
				} 
		    	else 
		    	{
					alpha=255;
				}
		   		
		    	if(alpha>a)
		    	{ 
		    		alpha=a;
		    	}
		    	data[row++]=alpha<<24 | (r+(int)(or+rand))<<16 | (g+(int)(og+rand))<<8 | (b+(int)(ob+rand));
		    	rand=rnd.nextFloat()*2-1;
		    }
		    or+=dr;
		    og+=dg;
		    ob+=db;
		}	
		
		// Third stop color
		r=(bmidcol & 0x00ff0000)>>16;
		g=(bmidcol & 0x0000ff00)>>8;
		b=(bmidcol & 0x000000ff);
						
		sr=(botcol & 0x00ff0000)>>16;
		sg=(botcol & 0x0000ff00)>>8;
		sb=(botcol & 0x000000ff);
						
		dr=((float)sr-r)/(float)halfheight;
		dg=((float)sg-g)/(float)halfheight;
		db=((float)sb-b)/(float)halfheight;
						
		ob=0;
		og=0;
		or=0;
						
		for (int y=halfheight;y<h;y++) 
		{
		    for (int x=0;x<w;x++) 
		    {
		    	// Rounded corners
		    	if (y>h-TwitterClient.rh && rounded) 
		    	{
		    		if (x<TwitterClient.rw) 
		    		{
		    			// Bottom corners mirror the mask vertically by using h-y as the mask row.
		    			alpha=(TwitterClient.roundalpha[(h-y)*TwitterClient.rw+x]>>>24);
		    		} 
		    		else if (x>(w-TwitterClient.rw)) 
		    		{
		    			alpha=(TwitterClient.roundalpha[(h-y)*TwitterClient.rw+(w-1-x)]>>>24);
		    		} 
		    		else 
		    		{
		    			alpha=255;
		    		}
				} 
		    	else 
		    	{
					alpha=255;
				}
		   		
		    	if(alpha>a)
		    	{ 
		    		alpha=a;
		    	}
		    	data[row++]=alpha<<24 | (r+(int)(or+rand))<<16 | (g+(int)(og+rand))<<8 | (b+(int)(ob+rand));
		    	rand=rnd.nextFloat()*2-1;
		    }
		    or+=dr;
		    og+=dg;
		    ob+=db;
		}
		
		try
		{
			// The true flag keeps the alpha channel; on failure the trace is printed and null is
			// returned, so callers must handle null.
			return Image.createRGBImage(data, w, h, true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
}
