/*
 * Holds the shared UI state as statics: fonts, layout colours, key codes, the string table for the
 * current language and the per-key character maps. init must run first. It creates the single
 * instance used to read resources, checks whether the platform version is 8.5 or later, builds the
 * fonts, and loads key maps and strings for the device locale. languageCheck repeats that loading
 * only when the locale has changed, then refreshes TimeStamp and TwitterClient. Other code reads
 * the results through getString, getkeyMap and hasUppercase.
 */
package se.lorrovio.ui;

import com.sonyericsson.twitter.TimeStamp;
import com.sonyericsson.twitter.TwitterClient;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class UI {
	public static Font smallFont, mediumFont, largeFont,
		smallFontUnderlined, mediumFontUnderlined, largeFontUnderlined,
		smallFontBold, mediumFontBold, largeFontBold;
	
	/**
	 * Set by init when the platform property reports version 8.5 or later; while false, the first
	 * character of key 0's map is removed after each key map load.
	 */
	public static boolean newPlatform = false;
	
	public static final int BUTTON_TOP_SPACING = 4;
	public static final int BUTTON_SPACING = 5;
	public static final int MENU_VSPACING = 3;
	public static final int WIDGET_BACKGROUND_COLOR = 0xffffff;
	public static final int WIDGET_BORDER_COLOR = 0x000000;
	public static final int WIDGET_TEXT_COLOR = 0x000000;
	public static final int WIDGET_SELECTED_BACKGROUND_COLOR = 0x000000;
	public static final int WIDGET_SELECTED_TEXT_COLOR = 0xffffff;
	
	/**
	 * Digit keys use their character codes ('0' is 48), while soft and navigation keys use
	 * negative codes, as matched in Window.handleKeyDown.
	 */
	public static final int KEY_NUM_0 = 48;
	public static final int KEY_NUM_1 = 49;
	public static final int KEY_NUM_2 = 50;
	public static final int KEY_NUM_3 = 51;
	public static final int KEY_NUM_4 = 52;
	public static final int KEY_NUM_5 = 53;
	public static final int KEY_NUM_6 = 54;
	public static final int KEY_NUM_7 = 55;
	public static final int KEY_NUM_8 = 56;
	public static final int KEY_NUM_9 = 57;
	public static final int KEY_LSK = -6;
	public static final int KEY_MSK = -5;
	public static final int KEY_RSK = -7;
	public static final int KEY_NAV_LEFT = -3;
	public static final int KEY_NAV_RIGHT = -4;
	public static final int KEY_NAV_UP = -1;
	public static final int KEY_NAV_DOWN = -2;
	public static final int KEY_DELETE = -8;
	public static final int KEY_STAR = 42;
	public static final int KEY_HASH = 35;
	public static final int MENU_HSPACING = 3;
	public static final int BUTTON_CLICKED = 0x80000000;
	
	/**
	 * The single instance created by init; the static loaders call through it because resource
	 * lookup goes through getClass().
	 */
	private static UI _ui;
	
	public static String language;
	/**
	 * Holds one entry per line of the loaded .lang file, in file order, so getString's id is a
	 * zero-based line index.
	 */
	private static Vector strings = new Vector();
	/**
	 * Ten entries, one per digit key. keymapU is the uppercase set, or the very same array as
	 * keymap when no uppercase file exists. dkeymap and dkeymapU hold the English maps and are
	 * loaded only when the locale map is not English.
	 */
	private static String []keymap = new String[10];
	private static String []keymapU = new String[10];
	private static String []dkeymap = null;
	private static String []dkeymapU = null;


	public static boolean rightToLeft;
	
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	
	
	public static int SCREEN_WIDTH = 240, SCREEN_HEIGHT = 200;
	
	public static String getString(int id) {
		return (String)strings.elementAt(id);
	}
	
	/**
	 * This is an identity test, because loadKeyMap makes keymapU the same array as keymap when the
	 * -U file is missing.
	 */
	public static boolean hasUppercase() {
		return keymap != keymapU;
	}
	/**
	 * forceDefault takes effect only when the English maps were loaded; for an English locale it
	 * falls through to the locale maps.
	 */
	public static String []getkeyMap(boolean upperCase, boolean forceDefault) {
		if(forceDefault && dkeymap != null) {
			if(upperCase) {
				return dkeymapU;
			} else {
				return dkeymap;
			}
		}
		if(upperCase) {
			return keymapU;
		} else {
			return keymap;
		}
	}
	
	/**
	 * Reads the English lowercase and uppercase maps into fresh arrays, with each of the first ten
	 * lines becoming one key's string.
	 */
	private void loadDefaultKeyMap() {
		dkeymap = new String[10];
		dkeymapU = new String[10];
		
		String s = "";
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/keymap/en.keymap");
			int fileSize = is.available();
			byte[] fileData = new byte[fileSize];
			is.read(fileData);
			s = new String(fileData, "UTF-8");
			for(int i=0; i< 10; i++) {
				// Each line is cut one character before its newline, so the files are expected to
				// end lines with CR LF; the text after the newline is kept for the next key.
				dkeymap[i] = s.substring(0, s.indexOf("\n")-1);
				s=s.substring(s.indexOf("\n")+1);
			}
			is.close();
			is = getClass().getResourceAsStream("/keymap/en-U.keymap");
			fileSize = is.available();
			fileData = new byte[fileSize];
			is.read(fileData);
			s = new String(fileData, "UTF-8");
			for(int i=0; i< 10; i++) {
				dkeymapU[i] = s.substring(0, s.indexOf("\n")-1);
				s=s.substring(s.indexOf("\n")+1);
			}
			is.close();
		} catch(RuntimeException pe) {
			System.out.println("Default keymap not found");
		} catch(UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} finally {
		    try
			{
		    	is.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}
	
	/**
	 * Loads lang's lowercase map, then its -U uppercase map, and sets rightToLeft. It returns
	 * false when the lowercase map can't be read, which drives the fallback from locale to prefix
	 * to en. A missing resource gives a null stream, and its NullPointerException is caught as a
	 * RuntimeException. A missing uppercase map is not a failure.
	 */
	private boolean loadKeyMap(String lang) {
		String s = "";
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/keymap/"+lang+".keymap");
			int fileSize = is.available();
			byte[] fileData = new byte[fileSize];
			is.read(fileData);
			s = new String(fileData, "UTF-8");
			for(int i=0; i< 10; i++) {
				keymap[i] = s.substring(0, s.indexOf("\n")-1);
				s=s.substring(s.indexOf("\n")+1);
			}
			// For Arabic and Hebrew, each key string is reversed character by character, so abc
			// becomes cba, and rightToLeft is set.
			if(lang.equals("ar") || lang.equals("he")) {
				rightToLeft = true;
				for(int i=0; i< 10; i++) {
					keymap[i] = new StringBuffer(keymap[i]).reverse().toString();
				}
			} else {
				rightToLeft = false;
			}
			try
			{
			    is.close();
			} catch (Exception e) {}
			
			try {
				// A fresh array, since keymapU may still share keymap's from an earlier load.
				keymapU = new String[10];
				is = getClass().getResourceAsStream("/keymap/"+lang+"-U.keymap");
				fileSize = is.available();
				fileData = new byte[fileSize];
				is.read(fileData);
				s = new String(fileData, "UTF-8");
				for(int i=0; i< 10; i++) {
					keymapU[i] = s.substring(0, s.indexOf("\n")-1);
					s=s.substring(s.indexOf("\n")+1);
				}
				if(lang.equals("ar") || lang.equals("he")) {
					rightToLeft = true;
					for(int i=0; i< 10; i++) {
						keymapU[i] = new StringBuffer(keymapU[i]).reverse().toString();
					}
				} else {
					rightToLeft = false;
				}
			} catch(RuntimeException re) {
				// Without an uppercase file both fields share one array. hasUppercase reads this
				// as having no case distinction, and languageCheck relies on it so key 0 is not
				// trimmed twice.
				keymapU = keymap;
			}
		} catch(EOFException ee) {
			return true;
		} catch(RuntimeException pe) {
			System.out.println("Keymap for "+lang+" not found");
			return false;
		} catch(IOException ioe) {
			System.out.println("Keymap for "+lang+" not found");
			return false;
		} finally {
		    try {
				is.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds the string table from the UTF-8 file /lang/<locale>.lang. It returns false only
	 * when the resource is absent or its first read fails, which is when callers try the next
	 * fallback.
	 */
	private boolean loadLanguage(String locale) {
		strings.removeAllElements();

		boolean eof = false;
		InputStream is = null;
		int c = 0;
		
		is = getClass().getResourceAsStream("/lang/"+locale+".lang");
		if(is == null)
		{
			System.out.println("Couldn't find "+locale+".lang");
			return false;
		}
		try
		{
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			StringBuffer strBuf = new StringBuffer(500);
			boolean emptyLine;
			try
			{
				c = isr.read();
				emptyLine = true;
			} catch(IOException ioe) {
				ioe.printStackTrace();
				return false;
			}
			
			while(!eof)
			{
				while(c != '\n' && c != '\r')
				{
					if(c == -1)
					{
						eof = true;
						break;
					}
					emptyLine = false;
					strBuf.append(((char)c));
					c = isr.read();
				}
				// End of file straight after a line ending adds no trailing empty entry.
				if(strBuf.length() == 0 && eof)
				{
					break;
				}
				if(strBuf.length() != 0 || eof)
				{
					strings.addElement(strBuf.toString());
					strBuf.setLength(0);
				}
				else
				{
					// A CR and its LF each reach here with an empty buffer, so the flag alternates
					// and one blank line adds exactly one empty string, keeping later ids at their
					// line positions. For A CR LF CR LF B the table becomes A, empty, B; with bare
					// LF endings a blank line adds nothing.
					if(emptyLine)
					{
						strings.addElement("");
						emptyLine = false;
					}
					else
						emptyLine = true;
				}
				c = isr.read();
			}
			isr.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true; 
	}
	
	/**
	 * Needs init to have run, since it compares against the earlier language and uses _ui. It does
	 * nothing when the locale is unchanged, ignoring case.
	 */
	public static void languageCheck() {
		String oldlang = language;
		
		language = System.getProperty("microedition.locale");
		
		if(!oldlang.equalsIgnoreCase(language)) {
			for (int i = 0; i < 10; i++) {
	   		 	keymap[i] = "";
		   		keymapU[i] = "";
		   	}
		   	boolean isDefault = language.startsWith("en");
		   	// The fallback order is the full locale (for example sv-SE), then its first two
		   	// letters (sv), then en. isDefault marks that English became the locale map, so no
		   	// separate English default is loaded.
		   	if (!_ui.loadKeyMap(language)) { //File not found
		   		if (language.length() > 2) {
		   			if (!_ui.loadKeyMap(language.substring(0, 2))) { //File not found
		   				_ui.loadKeyMap("en");
		   				isDefault = true;
		   			}
		   		} else {
		   			_ui.loadKeyMap("en");
		   			isDefault = true;
		   		}
		   	}
		   	// Cleared before reloading so that a switch to English keeps no default maps from the
		   	// previous language.
		   	dkeymap = dkeymapU = null;
		   	if (!isDefault) {
		   		_ui.loadDefaultKeyMap();
			}
		   	if (!newPlatform) { // Older platforms: drop the first character of key 0
		   		keymap[0] = keymap[0].substring(1);
		   		// Skipped when keymapU is keymap; otherwise the shared array would lose two
		   		// characters.
		   		if (hasUppercase())
		   			keymapU[0] = keymapU[0].substring(1);
		   		if (dkeymap != null) {
		   			dkeymap[0] = dkeymap[0].substring(1);
			   		dkeymapU[0] = dkeymapU[0].substring(1);
		   		}
		   	}
			if (!_ui.loadLanguage(language)) { //File not found
		   		if (language.length() > 2) {
		   			if (!_ui.loadLanguage(language.substring(0, 2))) { //File not found
		   				_ui.loadLanguage("en");
		   			}
		   		} else {
		   			 _ui.loadLanguage("en");
		   		}
		   	}
			
			TimeStamp.init();
			TwitterClient.languageUpdate();
		}
	}
	
	public static void init() {
		// The major number is read from index 3 to the first period and the minor up to the second
		// period, so a value shaped like aaa8.5.1 gives 8 and 5 and sets newPlatform. A missing
		// second period or a non-numeric part lands in the catch and leaves newPlatform false.
		String s = System.getProperty("com.sonyericsson.java.platform");
		try {
			if(s != null) {
				int period = s.indexOf(".");
				int major = Integer.parseInt(s.substring(3,period));
				int minor = Integer.parseInt(s.substring(period+1, s.indexOf(".", period+1)));
				if(major > 8 || (major == 8 && minor >= 5)) {
					newPlatform = true;
				}
			}
		} catch(Exception e) {
			System.out.println("Error parsing " + s);
		}
		
		if(_ui == null) {
			_ui = new UI();
		}

		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		smallFontUnderlined = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		mediumFontUnderlined = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
		largeFontUnderlined = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
		smallFontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mediumFontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		largeFontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		language = System.getProperty("microedition.locale");
		
		 for (int i = 0; i < 10; i++) {
	    		 keymap[i] = "";
	    		 keymapU[i] = "";
	    	 }
		 boolean isDefault = language.startsWith("en");
		    	if (!_ui.loadKeyMap(language)) { //File not found
		    		if (language.length() > 2) {
		    			if (!_ui.loadKeyMap(language.substring(0, 2))) { //File not found
		    				_ui.loadKeyMap("en");
		    				isDefault = true;
		    			}
		    		} else {
		    			_ui.loadKeyMap("en");
		    			isDefault = true;
		    		}
		    	}
		    	if (!isDefault) {
		    		_ui.loadDefaultKeyMap();
		    	}
		    	if (!newPlatform) { // Older platforms: drop the first character of key 0
		    		keymap[0] = keymap[0].substring(1);
		    		if (hasUppercase())
		    			keymapU[0] = keymapU[0].substring(1);
		    		if (dkeymap != null) {
		    			dkeymap[0] = dkeymap[0].substring(1);
			    		dkeymapU[0] = dkeymapU[0].substring(1);
		    		}
		    	}
				if (!_ui.loadLanguage(language)) { //File not found
		    		if (language.length() > 2) {
		    			if (!_ui.loadLanguage(language.substring(0, 2))) { //File not found
		    				_ui.loadLanguage("en");
		    			}
		    		} else {
		    			 _ui.loadLanguage("en");
		    		}
		    	}
	}
	
	/**
	 * Replaces only the first occurrence: replaceString with %s, Bob and Hi %s and %s returns Hi
	 * Bob and %s. When exp is absent, src is returned as it is.
	 */
	public static String replaceString(String exp, String newStr, String src) {
		int index = src.indexOf(exp);
		if(index < 0) return src;
		String out = "";
		out += src.substring(0, index);
		out += newStr;
		out += src.substring(index+exp.length());
		return out;
	}
}
