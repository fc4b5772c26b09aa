/*
 * Runs a home-screen widget that puts a softkey on the standby screen, switches its canvas between
 * standby and active modes, and keeps settings, a cached timeline and app properties in record
 * stores. startApp runs init once, which loads stored and descriptor properties, then settings,
 * then border and avatar resources. It then loads the user through apiHandler, builds and starts
 * the canvas, and shows it in standby. Static caches for gradient and avatar images are shared by
 * all callers. Static helpers reach the canvas through _instance, so they need init to have built
 * it first.
 */
package com.sonyericsson.twitter;

import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.homescreen.Homescreen;
import com.sonyericsson.homescreen.HomescreenMIDlet;
import com.sonyericsson.homescreen.KeyListener;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import se.lorrovio.ui.UI;

public class TwitterClient extends HomescreenMIDlet implements KeyListener, APIListener {

	/**
	 * Left softkey logo loaded in the constructor; if loading fails it stays null and init labels
	 * the softkey with text instead.
	 */
	Image LSK = null;
	
	public static final int TITEL_Y = 40;
	
	public static Image avatarFrame = null;
	
	/**
	 * Eight border pieces per set, loaded in init; drawRoundBorder uses index 4 for the top edge,
	 * 0 for the bottom edge, 3 and 5 for the top corners, 1 and 7 for the bottom corners, 2 for
	 * the left side and 6 for the right side.
	 */
	private static Image[] _activeBorder = null;
	private static Image[] _inactiveBorder = null;

	/**
	 * Last settings record read by loadSettings. Layout: byte 0 range, 1 useLocation, 4
	 * autoUpdates, 5 standbyId, 6 updateRate, 7 useKilometers, and the trend as UTF-8 from byte 8.
	 * saveSettings copies bytes 1-4, 6 and 7 from it so those stay unchanged.
	 */
	private byte[] recordarray = null;	
	/**
	 * Last-modified time of the settings store; getTimelineRMS rejects timeline data written
	 * before it.
	 */
	private static long recordTimeStamp = 0l;

	// Reference to this object
	public static TwitterClient _instance = null;

	public static boolean useKilometers = true;
	public static boolean useLocation = true;
	public static boolean refreshInSleepMode = false;
	public static int addLocation = 0;

	public static int range = 2;
	public static int updateRate = 5;

	public static int standbyId = 0;
	public static String trend = "null";
	public static String userName = "demouser";
	
	public static boolean autoUpdates = true;
	
	/**
	 * Key code registered with the homescreen and matched in keyPressed; init replaces the default
	 * 2 with 70 or 3 when the property twitterSoftKey is "1" or "2".
	 */
	private int softkey = 2;
	/**
	 * Set by notifyCloseDown; the next softkey press then shuts the MIDlet down instead of opening
	 * active mode.
	 */
	private boolean closing_down = false;

	/**
	 * Gradient cache keyed by the string built in createGradient; hashString holds the last key
	 * built.
	 */
	private static Hashtable gradients = new Hashtable();
	private static String hashString = null;
	
	private boolean hasUpdate = false; 
	
	/** AvatarTable: Stores URL's */
	private static Hashtable avatars = new Hashtable();
	
	/** AvatarImageTable: Stores AvatarImages */
	private static Hashtable images = new Hashtable();
	
	/** The APIHandler (TwitterHandler) */
	public static APIHandler apiHandler;
	
	/**
	 * Avatar thumbnails are always built as 48x48 images, whatever size was downloaded.
	 */
	private static final int THUMB_HEIGHT = 48;
	private static final int THUMB_WIDTH = 48;
	/**
	 * Alpha-only corner mask of rw by rh pixels, built in init from the round-corner resource.
	 * init loads its resources only while this is still null.
	 */
	static int[] roundalpha = null;
	
	private static Image defaultAvatar = null;
	
	static int rw = 0;
	
	static int rh = 0;
	
	/**
	 * Widths of the bottom-left corner, bottom-right corner and one tiled edge piece, used by
	 * drawRoundBorder to tile the top and bottom edges.
	 */
	private static final int TWITTER_SW_WIDTH = 11;
	private static final int TWITTER_SE_WIDTH = 13;
	private static final int TWITTER_S_WIDTH = 50;
	private static final int TWITTER_SE_OFFSET = -(TWITTER_SW_WIDTH);
	private static final int TWITTER_SW_OFFSET = 0;
	private static final int TWITTER_S_OFFSET = -3;
	
	/**
	 * Stays -1 until a timeline is saved or read; getTimelineRMS compares it with the store's
	 * last-modified time to judge freshness.
	 */
	private static long lastSavedTime = -1;

	private int public_time_line;
	
	private static final String MAIN_APPLICATION = "Twitter";
	private static final String MIDLET_SUITE_VENDOR = "Sony Ericsson Mobile Communications AB";
	private ApplicationManager appManager;
		
	/**
	 * Instance of the text shrinker
	 */
	public static TextShrinker txtShrinker;
	
	/**
	 * Lets startApp run init only once; it stays false if init returns early through closeDown.
	 */
	private boolean initiated;
	private boolean paused;
	private TwitterCanvas canvas;
	private boolean checkRoam = true;
	
	private Homescreen homescreen;
	
	// Current mode
	private boolean standByMode;
	
	private Display display;
	
	/**
	 * Property name to value, read from the record store "TwitterAppProperties" and overlaid with
	 * descriptor values by readProperties.
	 */
	private Hashtable storedproperties;
	
	/**
	 * Names copied from the application descriptor into storedproperties, so later runs still find
	 * them when the descriptor lacks them.
	 */
	private String[] properties = {"dataURL","carrierProxy","refreshInSleepMode","twitterSoftKey"};
	
	/**
	 * Only the first instance becomes _instance. The APIHandler gets this object as its listener,
	 * and UI, TimeStamp and the text shrinker are set up before any screen exists. Display and
	 * homescreen work waits for init.
	 */
	public TwitterClient(){
		if(_instance == null){
			_instance = this;
		}
		try {
			LSK = Image.createImage("/L_SK_Logo.png");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		initiated = false;
		paused = false;
		standByMode = true;

		try {
			// If no manager is available, launchMainApplication only returns the widget to
			// standby.
			appManager = ApplicationManager.getApplicationManager();
		} catch (Exception e) {
			e.printStackTrace();
			appManager = null;
		}
		
		apiHandler = new APIHandler(this);

		UI.init();
			
		TimeStamp.init();
		
		txtShrinker = new TextShrinker();
	}

	/**
	 * Reads record 1 of the "TwitterSettings" store, opened by name, vendor and suite so it is
	 * shared with the main application. Example record {2,1,0,0,1,0,5,1,'a','b'} gives range 2,
	 * useLocation true, autoUpdates true, standbyId 0, updateRate 5, useKilometers true and trend
	 * "ab". An empty store returns before the canvas is touched; a missing store shuts the MIDlet
	 * down.
	 */
	public void loadSettings() {
		System.out.println("loading settings");
		String RMS_NAME = "TwitterSettings";
	     String RMS_MIDLET = MAIN_APPLICATION;
	     String RMS_VENDOR = MIDLET_SUITE_VENDOR;
	     
	     RecordStore r = null;
	     try {
	    	 r = RecordStore.openRecordStore(RMS_NAME, RMS_VENDOR, RMS_MIDLET);

	    	 if (r.getNumRecords() == 0)
	    		 {
	    		 System.out.println("NULL");
	    		 return;
	    		 }
	    	 else
	    	 {
	    		 recordTimeStamp = r.getLastModified();
	    		 System.out.println("record time: " + recordTimeStamp);
	    		 recordarray = r.getRecord(1);
	    		 // Bytes are signed, so a stored value above 127 reads back as a negative number.
	    		 range = recordarray[0];
	    		 standbyId = recordarray[5];
	    		 updateRate = recordarray[6];
	    		 autoUpdates = recordarray[4] == 1 ? true : false;
	    		 useKilometers = recordarray[7] == 1 ? true : false;
	    		 useLocation = recordarray[1] == 1 ? true : false;

	    		 trend = new String(recordarray,8,recordarray.length - 8,"UTF8");
	    	 } 
	     } catch (RecordStoreNotFoundException e) {
	         // new user
	         closeDown();
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     } finally {
	    	 try {
	    		 if (r != null) r.closeRecordStore();
	    	 } catch (Exception e) { }
	    	 r = null; 
	     }
	     // During init the canvas is not built yet, so only later calls push the loaded values
	     // into it.
	     if(canvas != null){
	    	 canvas.setPreference(standbyId, range, trend);
	    	canvas.setRefreshRate(updateRate);   
	 	    // updateRate is in minutes; 5 becomes 300000 ms.
	 	    System.out.println("update_delay: "+(updateRate*60*1000));
	     }
	}
	
	/**
	 * The statics are updated first, so the in-memory values change even when the store is missing
	 * or empty and nothing is written.
	 */
	public void saveSettings(int view, int range, String trendterm){
		String RMS_NAME = "TwitterSettings";
	    String RMS_MIDLET = MAIN_APPLICATION;
	    String RMS_VENDOR = MIDLET_SUITE_VENDOR;
	    
	    RecordStore r = null;
	    
	    TwitterClient.range = range;
	    TwitterClient.standbyId = view;
	    TwitterClient.trend = trendterm;
	    
	    
	    try {
	    	r = RecordStore.openRecordStore(RMS_NAME, RMS_VENDOR, RMS_MIDLET);

	    	if (r.getNumRecords() == 0)
	    	{
	    		System.out.println("NULL");
	    		return;
	    	}
	    	else
	    	{
	    		// The new record keeps the layout loadSettings reads: only bytes 0 and 5 take new
	    		// values, and the trend bytes follow from offset 8.
	    		byte[] t = trend.getBytes("UTF8");
	    		byte[] n = new byte[8+t.length];
	    		n[0] = (byte)TwitterClient.range;
	    		n[5] = (byte)TwitterClient.standbyId;
	    		
	    		n[1] = recordarray[1];
	    		n[2] = recordarray[2];
	    		n[3] = recordarray[3];
	    		n[4] = recordarray[4];
	    		n[6] = recordarray[6];
	    		n[7] = recordarray[7];
	    		
	    		for(int i = 0; i<t.length;i++){
	    			n[i+8] = t[i];
	    		}
	    		recordarray = n;
	    		r.setRecord(1,recordarray, 0, recordarray.length);		    		 
	    		// Moving this forward makes a timeline saved before this moment look stale to
	    		// getTimelineRMS.
	    		recordTimeStamp = System.currentTimeMillis();
	    	} 
	    } catch (RecordStoreNotFoundException e) {
	        // new user
	        return;
	    } catch (Exception e) {
	    	System.out.println("RMS failure");
	    	e.printStackTrace();
	    	return;
	    } finally {
	    	try {
	    		if (r != null) r.closeRecordStore();
	    	} catch (Exception e) { }
	    	r = null; 
	    }
	}

	/**
	 * Writes the tweets into record 1 of "TwitterData", which must already exist. Each tweet holds
	 * seven UTF-8 fields in the order avatar, createdAt, location, messageId, screenname, text,
	 * username. Each field has a length prefix, two big-endian bytes for the text and one byte for
	 * the others, and a favorited byte follows the fields.
	 */
	public void saveTimelineRMS(Vector in) {

		System.out.println("Saving data");

		String RMS_NAME = "TwitterData";
		String RMS_MIDLET = MAIN_APPLICATION;
		String RMS_VENDOR = MIDLET_SUITE_VENDOR;
		RecordStore r = null;
		try {

			r = RecordStore.openRecordStore(RMS_NAME, RMS_VENDOR, RMS_MIDLET);

			if (r.getNumRecords() == 0) {
				return;
			}

			int num = in.size();

			byte[][][] data = new byte[num][7][]; // num, variables per tweet
			byte[] data2 = new byte[num];
			int size = 0;
			for (int i = 0; i < num; i++) {
				Tweet t = (Tweet) in.elementAt(i);
				data[i][0] = t.avatar.getBytes("UTF8");
				data[i][1] = t.createdAt.getBytes("UTF8");
				data[i][2] = t.location.getBytes("UTF8");
				data[i][3] = t.messageId.getBytes("UTF8");
				data[i][4] = t.screenname.getBytes("UTF8");
				data[i][5] = t.text.getBytes("UTF8");
				data[i][6] = t.username.getBytes("UTF8");

				size += data[i][0].length;
				size += data[i][1].length;
				size += data[i][2].length;
				size += data[i][3].length;
				size += data[i][4].length;
				size += data[i][5].length;
				size += data[i][6].length;

				data2[i] = t.favorited ? (byte) 1 : (byte) 0;
			}

			// Now calculate the total size (watching out for two byte used
			// numbers.
			byte[] b = new byte[size + num * 9];
			int c = 0;
			for (int i = 0; i < num; i++) {

				for (int j = 0; j < 7; j++) {
					int len = data[i][j].length;
					if (j == 5) {
						// Text length 300 is written as 0x01 then 0x2C.
						b[c] = (byte) (len >>> 8);
						c++;
						b[c] = (byte) (len & 0xff);
						c++;
					} else {
						// Only the low 8 bits of the length are kept in this one-byte prefix.
						b[c] = (byte) (len);
						c++;
					}
					for (int k = 0; k < len; k++) {
						b[c] = data[i][j][k];
						c++;
					}
				}
				b[c] = data2[i];
				c++;
			}
			data = null;
			data2 = null;

			r.setRecord(1, b, 0, b.length);

		} catch (RecordStoreNotFoundException e) {
			// new user
		} catch (Exception e) {
			System.out.println("RMS failure");
			e.printStackTrace();
		} finally {
			try {
				if (r != null)
					r.closeRecordStore();
			} catch (Exception e) {
			}
			r = null;
		}

		// Reached after a write or a caught exception, but not after the early return for an empty
		// store, because that return leaves the method through finally.
		lastSavedTime = System.currentTimeMillis();
	}

	/**
	 * Parses the format written by saveTimelineRMS into Tweet objects. It returns null when the
	 * store is missing or empty, older than the settings, not fresh enough, a 4-byte record, or on
	 * any error.
	 */
	public Vector getTimelineRMS(boolean requireFreshness) {

		String RMS_NAME = "TwitterData";
		String RMS_MIDLET = MAIN_APPLICATION;
		String RMS_VENDOR = MIDLET_SUITE_VENDOR;

		RecordStore r = null;

		try {
			r = RecordStore.openRecordStore(RMS_NAME, RMS_VENDOR, RMS_MIDLET);

			if (r.getNumRecords() == 0) {
				return null;
			} else {
				// Check the status of the data here.
				if (r.getLastModified() < recordTimeStamp) {
					return null;
				}

				// With requireFreshness, only data modified after lastSavedTime counts. A write
				// made by this code sets lastSavedTime after writing, so it does not count as
				// fresh; a later write from elsewhere does. An unset lastSavedTime of -1 also
				// counts as not fresh.
				if( requireFreshness) {
					// If last time makes this old.
					if (lastSavedTime == -1
							|| lastSavedTime >= r.getLastModified()) {
						System.out.println("No fresh data");
						return null;
					} else {
						System.out.println("Reading fresh data");
					}
				}

				byte[] data = r.getRecord(1);
				// A four-byte record is treated as holding no timeline.
				if (data.length == 4) {
					return null;
				}
				// Recording the read time means a second requireFreshness call with no new write
				// returns null.
				lastSavedTime = r.getLastModified();

				Vector v = new Vector(20);
				int c = 0;

				int len = data.length;
				int element = 0;
				int strlen = 0;
				Tweet t = new Tweet();
				int a = 0;
				// Each outer pass reads one tweet's seven fields and its favorited byte; reading
				// stops when c reaches the record length.
				for(int i=0;c<len;i++){
					for(;element<7;element++){
						if(element==5){
							// The text length is stored in two bytes
							strlen = data[c];
							if(strlen < 0){
								strlen += 256;
							}
							strlen <<= 8;
							c++;
							a = data[c];
							if(a < 0){
								a += 256;
							}
							strlen += a;
							c++;
						}						
						else {
							strlen = data[c];
							if(strlen < 0){
								strlen += 256;
							}
							c++;
						}

						if(strlen > 255){
							System.out.println("!!! - Long text detected");
						}
						String s = new String(data,c,strlen,"UTF8");

						switch(element){
						case 0: t.avatar = s;
						break;
						case 1: t.createdAt = s;
						break;
						case 2: t.location = s;
						break;
						case 3: t.messageId = s;
						break;
						case 4: t.screenname = s;
						break;
						case 5: t.text = s;
						break;
						case 6: t.username = s;
						break;
						}			
						// Skips past the string just decoded so c points at the next length
						// prefix.
						c += strlen;
					}
					element=0;
					t.favorited = data[c] == 1 ? true : false;
					c++;
					v.addElement(t);
					t = null;

					System.gc();

					// A new Tweet is made only while bytes remain, so the record must end right
					// after a favorited byte.
					if (c < len) {
						t = new Tweet();
					}
				}
				return v;
			}

		} catch (RecordStoreNotFoundException e) {
			// new user
			return null;
		} catch (Exception e) {
			System.out.println("RMS failure");
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (r != null)
					r.closeRecordStore();
			} catch (Exception e) {
			}
			r = null;
		}
	}

	/**
	 * Draws a frame from the eight border pieces. The top and bottom edges are tiled in 50-pixel
	 * pieces between the 11-pixel left and 13-pixel right corners, and any remainder is drawn
	 * clipped with drawRegion. The 10-pixel corners come next, then the sides tiled in 10-pixel
	 * steps over h-20 with the remainder clipped. Example w=200: width 176, three pieces end at
	 * x+161, and a 28-pixel clip reaches x+189, where the right corner starts. The border arrays
	 * must have been loaded by init.
	 */
	public static void drawRoundBorder(Graphics g, int x, int y, int w, int h, boolean active){
		int bottom = y + h;
		int right = x + w;
		int left = x+TWITTER_SW_WIDTH;
		int width = w - TWITTER_SW_WIDTH - TWITTER_SE_WIDTH;
		int segments = width / TWITTER_S_WIDTH; 
		// The two branches differ only in the image set and in the placement of the bottom edge
		// and right side: bottom-3 and right-5 here, bottom-1 and right-2 for the inactive set.
		if(active){
			int offset = width % TWITTER_S_WIDTH;
			for(int i=0;i<segments;i++){
				g.drawImage(_activeBorder[4], left, y,0);
				g.drawImage(_activeBorder[0], left, bottom+TWITTER_S_OFFSET,0);
				left+=TWITTER_S_WIDTH;
			}
			if(left < x+width+TWITTER_SE_WIDTH){
				g.drawRegion(_activeBorder[4],0,0,x+width+TWITTER_SE_WIDTH - left,_activeBorder[4].getHeight(),0,left,y,0);
				g.drawRegion(_activeBorder[0],0,0,x+width+TWITTER_SE_WIDTH - left,_activeBorder[0].getHeight(),0,left,bottom+TWITTER_S_OFFSET,0);
			}
			// Paint corners
			g.drawImage(_activeBorder[1],x+TWITTER_SW_OFFSET,y+h-10,0);
			g.drawImage(_activeBorder[7],x+w-TWITTER_SW_WIDTH,y+h-10,0);
			g.drawImage(_activeBorder[3],x+TWITTER_SW_OFFSET,y,0);
			g.drawImage(_activeBorder[5],x+w-TWITTER_SW_WIDTH,y,0);

			// Paint sides
			int height = h-20;
			// Example h=65: height 45 gives four 10-pixel steps and a 5-pixel clipped remainder.
			segments = height / 10; 
			int top = y+10;
			offset = height % 10;
			for(int i=0;i<segments;i++){
				g.drawImage(_activeBorder[6], right-5, top,0);
				g.drawImage(_activeBorder[2],x,top,0);
				top+=10;
			}
			if(offset != 0){
				// Draw offset region
				g.drawRegion(_activeBorder[6],0,0,_activeBorder[6].getWidth(),offset,0,right-5,top,0);
				g.drawRegion(_activeBorder[2],0,0,_activeBorder[2].getWidth(),offset,0,x,top,0);
			}
		} else {
			// Same, but for inactive border
			int offset = width % TWITTER_S_WIDTH;
			for(int i=0;i<segments;i++){
				g.drawImage(_inactiveBorder[4], left, y,0);
				g.drawImage(_inactiveBorder[0], left, bottom-1,0);
				left+=TWITTER_S_WIDTH;
			}
			if(left < x+width+TWITTER_SE_WIDTH){
				g.drawRegion(_inactiveBorder[4],0,0,x+width+TWITTER_SE_WIDTH - left,_inactiveBorder[4].getHeight(),0,left,y,0);
				g.drawRegion(_inactiveBorder[0],0,0,x+width+TWITTER_SE_WIDTH - left,_inactiveBorder[0].getHeight(),0,left,bottom-1,0);
			}
			// Paint corners
			g.drawImage(_inactiveBorder[1],x+TWITTER_SW_OFFSET,y+h-10,0);
			g.drawImage(_inactiveBorder[7],x+w-TWITTER_SW_WIDTH,y+h-10,0);
			g.drawImage(_inactiveBorder[3],x+TWITTER_SW_OFFSET,y,0);
			g.drawImage(_inactiveBorder[5],x+w-TWITTER_SW_WIDTH,y,0);

			// Paint sides
			int height = h-20;
			segments = height / 10; 
			int top = y+10;
			offset = height % 10;
			for(int i=0;i<segments;i++){
				g.drawImage(_inactiveBorder[6], right-2, top,0);
				g.drawImage(_inactiveBorder[2],x,top,0);
				top+=10;
			}
			if(offset != 0){
				// Draw offset region
				g.drawRegion(_inactiveBorder[6],0,0,_inactiveBorder[6].getWidth(),offset,0,right-2,top,0);
				g.drawRegion(_inactiveBorder[2],0,0,_inactiveBorder[2].getWidth(),offset,0,x,top,0);
			}
		}

	}

	/**
	 * Overloads default rounded to true and alpha to 255; all of them end in the five-argument
	 * version.
	 */
	public static Image createGradient(int w, int h, int type) {
		return createGradient(w,h,type,true,255);
	}


	public static Image createGradient(int w, int h, int type,int alpha) {
		return createGradient(w,h,type,true,alpha);
	}

	/**
	 * @param w image width
	 * @param h image height
	 * @param type color scheme of the gradient
	 * @param rounded whether the corners are rounded
	 * @return the cached or newly created gradient image
	 */
	public static Image createGradient(int w, int h, int type,boolean rounded) {
		return createGradient(w,h,type,rounded,255);
	}
	
	/**
	 * Images are cached by a key such as "100:20:3:255:true", so repeated calls with the same
	 * arguments return the same Image without building it again.
	 */
	public static Image createGradient(int w, int h, int type,boolean rounded,int alpha) {
		hashString = w + ":" + h + ":" + type + ":" + alpha + ":" + rounded;
		if (gradients.containsKey(hashString)) {
			return (Image) gradients.get(hashString);
		}
		
		Image img = null;
		
		switch (type) {
			case Constants.GRADIENT_BLUE:
				img = Utils.createGradient(w, h, 12906488, 8705257, 8309470, 4430513, alpha, rounded, 6);
				break;
			case Constants.GRADIENT_GREEN:
				img = Utils.createGradient(w, h, 12973538, 6938798, 6938798, 2340481, alpha, rounded, 6);
				break;		
			case Constants.GRADIENT_DARK_BLUE:
				img = Utils.createGradient(w, h, 8705257, 4234422, 3380658, 1343649, alpha, rounded, 6);
				break;
			case Constants.GRADIENT_DARK_GREEN:
				img = Utils.createGradient(w, h, 50320, 33889, 33889, 22079, alpha, rounded, 0);
				break;
			case Constants.GRADIENT_SMOOTH_BLUE:				
				img = Utils.createGradient(w, h, 13103096, 8247020, 8247020, 2794950, alpha, rounded, 6);
				break;
			case Constants.GRADIENT_WHITE:
				img = Utils.createGradient(w, h, 16777215, 16777215, 16777215, 13421772, alpha, rounded, 0);
				break;
			case Constants.GRADIENT_BLACK:
				img = Utils.createGradient(w, h, 0, 0, 0, 2236962, alpha, rounded, 0);
				break;
			case Constants.GRADIENT_SMOOTH_DARK_BLUE:
				img = Utils.createGradient(w, h, 10280951, 3325166, 3325166, 1084859, alpha, rounded, 0);
				break;
			default:
				System.out.println("Unknown gradient");
				break;
		}
		
		gradients.put(hashString, img); // Save the image for later use
		return img;
	}

	/**
	 * After the active-mode check, refreshing and data work are stopped.
	 */
	protected void destroyApp(boolean unconditional)
	throws MIDletStateChangeException {

		// While the app is in active mode, a conditional destroy request only returns to standby
		// and refuses the state change by throwing.
		if(!unconditional && !standByMode && canvas.active){
			enterStandByMode();
			throw new MIDletStateChangeException();
		}		

		// canvas is null when init exited before building it.
		if(canvas != null)
			canvas.endRefresh();
		apiHandler.endData();
		
	}
	
	/**
	 * Defers shutdown: keyPressed reads the flag on the next softkey press.
	 */
	public void notifyCloseDown() {
		closing_down = true;
	}
	
	/**
	 * Ignores every key but the configured softkey; that key either completes a pending shutdown
	 * or opens active mode.
	 */
	public void keyPressed(int key) {
		
		if (key == softkey) {
			if(closing_down) {
				try {
					this.destroyApp(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					this.notifyDestroyed();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} 
			enterActiveMode();
		}
	}
	
	/**
	 * Starts the full application by name and vendor when a manager exists, and then always puts
	 * the widget back into standby.
	 */
	public void launchMainApplication() {
		// Start the main application.
		if(appManager != null){
			appManager.startApplication(MAIN_APPLICATION, MIDLET_SUITE_VENDOR);
		}
		enterStandByMode();
	}
	
	/**
	 * The order matters: properties must be loaded before getStoredAppProperty reads them, and the
	 * homescreen must exist before the key listener and softkey are set. The canvas is built only
	 * after a user is loaded from the store. Any failure on the way shuts down through closeDown.
	 */
	protected void init(){
		display = Display.getDisplay(this);
		
		initStoredProperties();
		loadSettings();

		homescreen = this.getHomescreen();
		if(UI.newPlatform)
			new IndirectionHS(homescreen);
		
		homescreen.addKeyListener(this);
	
		// Check if the softkey is manually set
		String key = getStoredAppProperty("twitterSoftKey");
		// A missing property keeps the default softkey 2.
		if(key == null){
			key = "0";
		}
		
		if(key.equals("1")){
			softkey = 70;	
		} 
		else if (key.equals("2")) {			
			softkey = 3;
		}
		System.out.println("Settings softkey " + softkey + " from jad " + key);
		if (LSK == null) {
			homescreen.setKey(softkey,"Twitter");	
		} else {
			homescreen.setKey(softkey,LSK);
		}
		homescreen.setStandbyInformation(true);
		//  Handle the update in sleep mode
		String r = getStoredAppProperty("refreshInSleepMode");
		// Only "Y" or "y" turns on refreshing in sleep mode.
		if(r != null && r.equalsIgnoreCase("Y")){
			refreshInSleepMode = true;
		}
		if(roundalpha == null){
			try{
				defaultAvatar = Image.createImage("/default_profile_normal.png");
				avatarFrame = Image.createImage("/avatarframe.png");
				Image roundCorner = Image.createImage("/roundcorner.png");
				
				rw = roundCorner.getWidth();
				rh = roundCorner.getHeight();
				roundalpha = new int[rw * rh];
				roundCorner.getRGB( roundalpha, 0, rw, 0, 0, rw, rh);
				// Keep only the alpha channel of the corner mask
				for (int y = 0; y < rh; y++) {
					for (int x = 0; x < rw; x++) {
						int pos = x + y * rw; 
						// Keeps only the alpha bits; for example 0x80FF00FF becomes 0x80000000.
						roundalpha[pos] = roundalpha[pos] & 0xff000000;
					}
				}
				_activeBorder = new Image[8];
				_inactiveBorder = new Image[8];
				for(int i=0;i<8;i++){
					_activeBorder[i] = Image.createImage("/border/active/" + i + ".png");
					_inactiveBorder[i] = Image.createImage("/border/inactive/" + i + ".png");
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	     boolean hasUser = apiHandler.loadUserFromRMS();
	     if(!hasUser){
	    	 closeDown();
	     	 return;
	     }
	     
	     // If construction fails the MIDlet shuts itself down.
	     try {
	    	 canvas = new TwitterCanvas(this);
	     } catch (Exception e) {
	    	 System.out.println("Shut down!");
	    	 closeDown();
	    	 return;
	     }
	     canvas.repaint();
	     try {
			canvas.init();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error");
			closeDown();
		}
	     
	     // standByMode starts true in the constructor, so this call does nothing unless the mode
	     // was already changed.
	     enterStandByMode();
		 display.setCurrent(canvas);
		 initiated = true;
	}
	
	protected void pauseApp() {
		if(paused){
			paused = false;
		}
	}
	
	/**
	 * destroyApp(true) is unconditional, so it cannot refuse with a state-change exception. Each
	 * step has its own try so notifyDestroyed still runs if the first step fails.
	 */
	private void closeDown() {
		try {
			System.out.println("Error333");
			destroyApp(true);
		} catch (Exception ex) {
			System.out.println("Error4444");
			ex.printStackTrace();
		}
		try {
			notifyDestroyed();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}		
	}
	
	/**
	 * Later calls after a pause do nothing because initiated is already true.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if(!initiated){
			init();
		}
	}
	
	/**
	 * Guarded by standByMode, so repeated calls are no-ops. The canvas must exist when the mode
	 * actually changes.
	 */
	public void enterStandByMode() {
		// Set the device in standby mode
		if(!standByMode){
			homescreen.enterStandby();
			canvas.setInActiveScreenMode();
			this.homescreen.setStandbyInformation(true);
			standByMode = true;
		}
	}
	
	/**
	 * leaveStandby is called every time, but the canvas is reset only on the switch out of
	 * standby.
	 */
	public void enterActiveMode() {
		// Set the device in active mode
		homescreen.leaveStandby();
		if(standByMode){
			canvas.setStandardPositionsForBubbles();
			canvas.selectLatestMessage();
			canvas.setActiveScreenMode();
			this.homescreen.setStandbyInformation(false);
			standByMode = false;
		}
	}
	
	public void twitterEvent(int ID, String response) {
		
	}
	
	public void getLatestTweets() {
		
	}
	
	/**
	 * Does nothing if the user already has an avatar. Otherwise it downloads through loadImage,
	 * which may return an image cached under the same URL, and copies up to 48x48 pixels from the
	 * top-left corner. It masks all four corners and stores the result by URL, and the URL by
	 * user. Users loaded with save false are listed for clearAvatars to remove.
	 */
	public static void loadAvatarImage(String user, String url, boolean save){
		if(avatars.containsKey(user)){
			return;
		}
		Image avatar = loadImage(url);
		if(avatar != null){
			// The buffer is always 48x48 with scanline 48 below; a smaller source leaves the rest
			// of the buffer zero, i.e. transparent black. getRGB uses the same 48-pixel stride.
			int[] rgb = new int[THUMB_HEIGHT*THUMB_WIDTH];
			
			int w = THUMB_WIDTH;
			int h = THUMB_HEIGHT;
			if(w > avatar.getWidth()){
				w = avatar.getWidth();
			}
			if(h > avatar.getHeight()){
				h = avatar.getHeight();
			}
			avatar.getRGB(rgb, 0, THUMB_WIDTH,0,0,w,h);
			
			avatar = null;

			// Apply the basic transparency to all edges
			int pos = 0;
			int maskpos = 0;
			// The mask is mirrored into each corner; mask pixel x=1, y=2 is applied at (1,2),
			// (1,45), (46,2) and (46,45). The stride uses THUMB_HEIGHT, which equals the width.
			for (int y = 0; y < rh; y++) {
				for (int x = 0; x < rw; x++) {
					pos = y * THUMB_HEIGHT + x;
					maskpos = x + y * rw;
					rgb[pos] = (rgb[pos] & 0xffffff) | (roundalpha[maskpos]); 
                    pos = (THUMB_HEIGHT - 1 - y) * THUMB_HEIGHT + x;
                    rgb[pos] = (rgb[pos] & 0xffffff) | (roundalpha[maskpos]); 
                    pos = y * THUMB_HEIGHT + (THUMB_WIDTH - 1 - x);
                    rgb[pos] = (rgb[pos] & 0xffffff) | (roundalpha[maskpos]); 
                    pos = (THUMB_HEIGHT - 1 - y) * THUMB_HEIGHT + (THUMB_WIDTH - 1 - x);
                    rgb[pos] = (rgb[pos] & 0xffffff) | (roundalpha[maskpos]); 
				}
			}
			
			avatar = Image.createRGBImage(rgb,THUMB_HEIGHT,THUMB_WIDTH,true);
			images.put(url, avatar);
			avatars.put(user, url);
			if(!save){
				// Add to cleaning list
				avatarCleaner.addElement(user);
			}
		}
	}
	/**
	 * Users whose avatars were loaded with save false; only these can be dropped by clearAvatars.
	 */
	private static Vector avatarCleaner = new Vector();
	
	/**
	 * Collects the screen names still in use, from the current view, the queue, the areIn and
	 * outGoing lists and the incoming tweet, plus userName. It then removes listed avatars whose
	 * user is not among them. Avatars loaded with save true are never listed, so they stay. Needs
	 * _instance.canvas.
	 */
	public static void clearAvatars(){
		System.out.println("clearing avatars");
		// Build list of all elements used
		Vector v = new Vector();
		// Always keep the user column pictures
		v.addElement(userName);
		
		// Scan through the current tweets of transit areas
		if(_instance.canvas.tweetsForCurrentView != null){
			for(int i=0;i<_instance.canvas.tweetsForCurrentView.size();i++){
				Tweet t = ((TweetMessage)_instance.canvas.tweetsForCurrentView.elementAt(i)).getTweet();
				v.addElement(t.screenname);
			}
		}
		Vector external = _instance.canvas.tweetQueue.getAll();
		
		if(external != null){
			for(int i=0;i<external.size();i++){
				Tweet t = ((TweetMessage)external.elementAt(i)).getTweet();
				v.addElement(t.screenname);
			}
		}
		external = _instance.canvas.areIn;
		if(external != null){
			for(int i=0;i<external.size();i++){
				Tweet t = ((TweetMessage)external.elementAt(i)).getTweet();
				v.addElement(t.screenname);
			}
		}		
		external = _instance.canvas.outGoing;
		if(external != null){
			for(int i=0;i<external.size();i++){
				Tweet t = ((TweetMessage)external.elementAt(i)).getTweet();
				v.addElement(t.screenname);
			}
		}
		// Add the incoming tweet also
		if(_instance.canvas.incoming != null){
			v.addElement(_instance.canvas.incoming.getTweet().screenname);
		}
		Object o = null;
		Object url = null;
		for (int i = 0; i < avatarCleaner.size(); i++) {
			o = avatarCleaner.elementAt(i);
			if (!v.contains(o)) {
				url = avatars.get(o);
				if( url != null) {
					images.remove(url);
					avatars.remove(o);
				}
				avatarCleaner.removeElementAt(i);
				// Stepping back after a removal keeps the next element from being skipped.
				// Example: list [a,b,c] keeping only b removes a, keeps b, then removes c, leaving
				// [b].
				i--;
			}
		}
		
		System.gc();
	}

	/**
	 * Returns an image based on the user name
	 * @param user
	 * @return
	 */
	public static Image getAvatarImage(String user){
		if(avatars.containsKey(user)){
			String url = (String) avatars.get(user);
			Image img = (Image)images.get(url);
			if(img == null){
				// Need to download the Image
				return defaultAvatar;
			}
			return img;
		} else {
			return defaultAvatar; 
		}
	}
	
	/**
	 * Retrieves an image from a URL
	 * @param url
	 * @return
	 */
	private static Image loadImage(String url){
		StreamConnection c = null;
		InputStream s = null;
		try {
			if(images.containsKey(url)){
				return (Image)images.get(url);
			}
			
			c = (StreamConnection)Connector.open(url);
			s = c.openInputStream();
			// Adds the byte count available right after opening to the handler's data counter.
			apiHandler.addToDataCounter(s.available());

			Image img = Image.createImage( s );
			s.close();
			c.close();	
			return img;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if(s != null) s.close();
				if(c != null) c.close();
			} catch (Exception e) {
			}
			return null;
		}
	}	
	
	/**
	 * Needs init to have built the canvas, as it goes through _instance.
	 */
	public static void languageUpdate(){
		_instance.canvas.languageUpdate();
	}
	
	/**
	 * Shows the given screen, then a background thread waits 100 ms and calls leaveStandby on the
	 * homescreen.
	 */
	public void openTextBox(Displayable d){
		display.setCurrent(d);
		Thread t = new Thread(textBoxFixer);
		t.start();
	}
	
	private Runnable textBoxFixer = new Runnable() {
		public void run() {
			try {
				Thread.sleep(100);
				homescreen.leaveStandby();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	};
	
	/**
	 * @return true if the device is detected to be roaming
	 */
	public boolean checkRoaming(){
		if(!checkRoam){
			// We only need to check this once per session
			return false;
		}
		int i = getRoamSync();
		if(i == 0){
			// Then we know that we shouldn't check for roaming
			checkRoam = false;
			return false;
		}
		String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
		String mcc  = System.getProperty("com.sonyericsson.net.mcc");
		if(cmcc == null){
			cmcc = "0";
		}
		if(mcc == null){
			mcc = "0";
		}
		if(!mcc.equalsIgnoreCase(cmcc)){
			checkRoam = false;
			return true;
		}
		if(i == 2){
			String cmnc = System.getProperty("com.sonyericsson.net.cmnc");
			String mnc = System.getProperty("com.sonyericsson.net.mnc");
			
			
			if(cmnc == null){
				cmnc = "0";
			}
			if(mnc == null){
				mnc = "0";
			}
			if(!mnc.equalsIgnoreCase(cmnc)){
				checkRoam = false;
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the first byte of record 1 in the "TwitterRS" store, or 0 when the store is missing
	 * or empty or reading fails.
	 */
	private static int getRoamSync() {
		String RMS_NAME = "TwitterRS";
	    String RMS_MIDLET = MAIN_APPLICATION;
	    String RMS_VENDOR = MIDLET_SUITE_VENDOR;
	    
	    RecordStore r = null;
		
		try {
			r = RecordStore.openRecordStore(RMS_NAME, RMS_VENDOR, RMS_MIDLET);

			if (r.getNumRecords() == 0) {
				return 0;
			}
			else
			{
				byte[] b = r.getRecord(1);
				int i = b[0];
				return i;
			}
		} catch (RecordStoreNotFoundException e) {
			// new user
			return 0;
		} catch (Exception e) {
			System.out.println("RMS failure");
			e.printStackTrace();
		} finally {
			try {
				if (r != null) {
					r.closeRecordStore();
				}
			} catch (Exception e) {
			}
			r = null;
		}
		return 0;
	}

	/**
	 * Each record holds "name:value", split at the first colon; "twitterSoftKey:1" gives key
	 * twitterSoftKey and value "1". Descriptor values are then laid over the stored ones and the
	 * merged table is written back.
	 */
	private void initStoredProperties() {
		storedproperties = new Hashtable();
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore("TwitterAppProperties",false);
			for(int i=1;i<=r.getNumRecords();i++) {
				
					String s = new String(r.getRecord(i), "UTF8");
					int index = s.indexOf(":");
					storedproperties.put(s.substring(0,index),s.substring(index+1));
				
			}
		} catch (RecordStoreNotFoundException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				r.closeRecordStore();
			} catch (Exception e) { }
		}	
		readProperties();
		saveStoredProperties();
	}
	
	/**
	 * Deletes the store and recreates it, writing one record per entry, so no record from an
	 * earlier save remains.
	 */
	private void saveStoredProperties() {
		RecordStore r = null;
		try {
			RecordStore.deleteRecordStore("TwitterAppProperties");
		} catch (RecordStoreNotFoundException e1) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			r = RecordStore.openRecordStore("TwitterAppProperties",true);
			Enumeration en = storedproperties.keys();
			while(en.hasMoreElements()){
				String s = (String)en.nextElement();
				byte[] b = (s+":"+storedproperties.get(s)).getBytes("UTF8");
				r.addRecord(b, 0, b.length);
			}
		} catch (RecordStoreNotFoundException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				r.closeRecordStore();
			} catch (Exception e) { }
		}					
	}
	
	/**
	 * A name the descriptor defines replaces the stored value; a name it lacks keeps the stored
	 * value.
	 */
	private void readProperties() {
		String response = null;
		for(int i=0;i<properties.length;i++){
			response = this.getAppProperty(properties[i]);
			if(response != null){
				storedproperties.put(properties[i], response);
			}
		}		
	}
	
	/**
	 * The descriptor value wins. The stored value is used only when the descriptor has none, and
	 * the result is null when neither has it.
	 */
	public String getStoredAppProperty(String property) {
		String response = getAppProperty(property);
		if(response == null && storedproperties != null){		
			if(storedproperties.containsKey(property)){
				response = (String)storedproperties.get(property);
			}
		}
		return response;
	}
}
