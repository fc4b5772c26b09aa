/*
 * Parses a tweet's creation time into epoch milliseconds and paints how long ago that was as a
 * small half-size label, such as a number between a prefix and a suffix image. init must run
 * before paint. It builds the shared digit images once and rebuilds the label images from
 * UI.getString on every call, splitting each string at "$NBR". paint rounds the elapsed time to
 * the nearest minute, hour or day, picks the singular or plural label and draws prefix, digits and
 * suffix. shrinkText makes every image by drawing in the large system font and halving it into
 * white text with alpha.
 */
package com.sonyericsson.twitter;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.lorrovio.ui.UI;

/**
 * Class used to display small timestamps
 */

public class TimeStamp {
	/**
	 * Epoch milliseconds in GMT from getTimeStampLong; paint subtracts it from the caller's
	 * current time.
	 */
	private long time; // Time the tweet was created

	private static final String JANUARY = "Jan";
	private static final String FEBRUARY = "Feb";
	private static final String MARCH = "Mar";
	private static final String APRIL = "Apr";
	private static final String MAY = "May";
	private static final String JUNE = "Jun";
	private static final String JULY = "Jul";
	private static final String AUGUST = "Aug";
	private static final String SEPTEMBER = "Sep";
	private static final String OCTOBER = "Oct";
	private static final String NOVEMBER = "Nov";
	private static final String DECEMBER = "Dec";

	/**
	 * Row indexes into labels for the singular form; the plural form of each unit is the next row,
	 * reached by paint's label++.
	 */
	private static final int MINUTES = 0;
	private static final int HOURS = 2;
	private static final int DAYS = 4;

	private static final long MINUTE_MILLIS = 1000*60;
	private static final long HOUR_MILLIS = MINUTE_MILLIS*60;
	private static final long DAY_MILLIS = HOUR_MILLIS*24;

	/**
	 * Added before integer division so results round to the nearest unit instead of truncating.
	 */
	private static final long HALF_MINUTE_MILLIS = MINUTE_MILLIS/2;
	private static final long HALF_HOUR_MILLIS = HOUR_MILLIS/2;
	private static final long HALF_DAY_MILLIS = DAY_MILLIS/2;

	private int right;
	/**
	 * Half the large font height, rounded up (15 gives 8), shared by all instances and valid only
	 * after init.
	 */
	private static int height;

	/**
	 * numbers is indexed by digit value; labels[row][0] is the part before "$NBR" and [1] the part
	 * after, null when "$NBR" sits at that end.
	 */
	private static Image[] numbers = null;
	private static Image[][] labels = null;

	// String ids of the singular/plural minute, hour and day labels
	private static int[] labelint = {84,85,57,58,15,16};

	public TimeStamp(String timeStamp){
		this.right = Graphics.RIGHT | Graphics.TOP;
		// Parsing happens here, so a string in neither expected layout fails at construction.
		this.time = getTimeStampLong(timeStamp);
	}

	// Initialize static members
	public static void init(){
		// Only create the digit images once
		if(numbers == null){

			// Digits and height are built on the first call only, while labels below are rebuilt
			// on every call.
			numbers = new Image[10];
			for(int i=0;i<10;i++){
				numbers[i] = shrinkText(Integer.toString(i));
			}
			height = (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight()+1)/2;
		}

		labels = null;
		labels = new Image[6][2];
		for(int i=0;i<6;i++){
			String s = UI.getString(labelint[i]);
			// "$NBR" is four characters long, hence the +4 and -4 offsets below.
			int index = s.indexOf("$NBR");

			// For "$NBR min" only a suffix image " min" is made.
			if(index == 0){
				labels[i][0] = null;
				labels[i][1] = shrinkText(s.substring(4));
			}
			else if (index == s.length()-4){
				// For "ago $NBR" only a prefix image "ago " is made.
				labels[i][0] = shrinkText(s.substring(0,s.length()-4));
				labels[i][1] = null;
			}
			else {

				// For "about $NBR min" both a prefix "about " and a suffix " min" are made.
				labels[i][0] = shrinkText(s.substring(0,index));
				labels[i][1] = shrinkText(s.substring(index+4,s.length()));
			}
		}
	}

	/**
	 * When alignRight is true, x is the right edge of the label; currentTime must be in the same
	 * epoch milliseconds as time.
	 */
	public void paint(Graphics g, int x, int y, boolean alignRight, long currentTime){

		currentTime -= time; // compute time from now

		// A time up to one minute after currentTime counts as zero elapsed; anything later draws
		// nothing.
		if (currentTime<=0){
			if(currentTime<-MINUTE_MILLIS) return; // don't show twitter from future
			currentTime = 0;
		}


		int ago;
		int label;
		// Example: 90000 ms gives (90000+30000)/60000 = 2 minutes; 3580000 ms gives 60 minutes,
		// since it is still under an hour.
		if(currentTime < HOUR_MILLIS){
			ago = (int)((currentTime+HALF_MINUTE_MILLIS) / MINUTE_MILLIS);
			// Keeps "0" from being shown; 1 also keeps the singular label.
			if(ago == 0) ago = 1;
			label = MINUTES;
		}
		else if (currentTime < DAY_MILLIS){
			ago = (int)((currentTime+HALF_HOUR_MILLIS) / HOUR_MILLIS);
			label = HOURS;
		}
		else{
			ago = (int)((currentTime+HALF_DAY_MILLIS) / DAY_MILLIS);
			label = DAYS;
		}

		if(ago>1){
			label++;
		}



		// Example: ago 137 moves order through 100 and 1000 with length 3, and dividing by 10
		// leaves 100, the place value of the first digit.
		int order = 10; // used to find digits and step to next
		int length = 1; // number of digits

		while(ago>=order){
			order *=10;
			length++;
		}
		order/=10;


		if(alignRight){
			// RIGHT ALIGN

			// Draw plural text
			if(labels[label][1] != null){
				// Right-aligned drawing goes right to left: suffix, digits from the lowest, then
				// prefix, moving x left by each image's width.
				g.drawImage(labels[label][1],x,y,right);
				x -= labels[label][1].getWidth();
			}


			// Draw digits
			for(int i=0;i<length;i++){
				int curr = ago%10;
				g.drawImage(numbers[curr],x,y,right);

				x -= numbers[curr].getWidth();
				ago /=10;
			}

			//Draw first text
			if(labels[label][0] != null ){
				g.drawImage(labels[label][0],x,y,right);
			}
		}
		else {
			// LEFT ALIGN

			// Draw first text
			if(labels[label][0] != null){

				g.drawImage(labels[label][0],x,y,0);
				x += labels[label][0].getWidth();
			}

			// Draw digits
			for(int i=0;i<length;i++){
				// Left-aligned digits come highest first: 137/100 gives 1 and leaves 37 with order
				// 10, then 3, then 7.
				int curr = ago/order;

				g.drawImage(numbers[curr],x,y,0);

				x += numbers[curr].getWidth();
				ago %=order;
				order /=10;


			}

			// Draw plural text
			if(labels[label][1] != null){
				g.drawImage(labels[label][1],x,y,0);
			}
		}
	}

	public int getHeight() {return height;}


	// Used to create the small text
	private static Image shrinkText(String text){

		// Width and height are rounded up to even so that 2x2 blocks cover the drawn image
		// exactly.
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		int fh = f.getHeight();
		if(fh%2==1) fh++;
		int fl = f.stringWidth(text);
		if(fl%2==1) fl++;

		int oh = fh;// old height
		int ow = fl; // old width
		int os = ow * oh; // old area
		int nh = fh/2; // new height
		int nw = fl/2; // new width
		int ns = nh*nw;// new area

		// White text on black lets the blue byte of each pixel act as text coverage.
		Image img = Image.createImage(ow,oh);
		Graphics g = img.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0,0,ow,oh);
		g.setColor(0xffffff);
		g.setFont(f);

		g.drawString(text,0,0,0);

		int[] oldimg = new int[os];
		int[] newimg = new int[ns];

		img.getRGB(oldimg, 0, ow, 0, 0, ow, oh);

		// Scale the image down by a factor of 2

		int j=0;
		int l=nw-1;
		int textColor = 0xffffff;
		int alpha;
		for(int i=0;i<ns;i++){
			// The mean of four bytes stays within 0..255, so shifting it into the top byte gives a
			// valid alpha.
			alpha = (((oldimg[j]&0xff) + (oldimg[j+1]&0xff) + (oldimg[j+ow]&0xff) + (oldimg[j+ow+1]&0xff))>>2); // compute average brightness of the 4 pixels

			alpha <<= 24; // create alpha channel
			newimg[i] = alpha | textColor;

			// Each output pixel uses two source columns; after the last pixel of an output row,
			// the extra ow skips the second source row already read. With ow 20, j goes from 20 to
			// 40.
			j+=2;
			if(i%nw == l){
				// on next line of original fill rect
				j+=ow; // add next line
			}
		}
		return Image.createRGBImage(newimg, nw, nh, true);
	}

	/**
	 * Reads fields by fixed character positions from two layouts, chosen by whether the string has
	 * a comma; the "+0000" offset is not read.
	 */
	private static  long getTimeStampLong(String timeStamp){
		// "created_at": "Mon Jul 20 19:17:10 +0000 2009"

		boolean userTimeStamp = timeStamp.indexOf(",")==-1;

		// Placeholders; each branch overwrites every one of them.
		int month = 1;int day = 1; int hour = 1; int minute = 1; int second = 1; int year = 1;

		if(userTimeStamp){
			month = getMonth(timeStamp.substring(4,7));

			//day of month
			if(timeStamp.substring(8,9).equalsIgnoreCase("0")){
				day = Integer.parseInt(timeStamp.substring(9,10));
			}else{
				day = Integer.parseInt(timeStamp.substring(8,10));
			}

			// time of day hh:mm:ss
			if(timeStamp.substring(11,12).equalsIgnoreCase("0")){
				hour = Integer.parseInt(timeStamp.substring(12,13));
			}else{
				hour = Integer.parseInt(timeStamp.substring(11,13));
			}
			if(timeStamp.substring(14,15).equalsIgnoreCase("0")){
				minute = Integer.parseInt(timeStamp.substring(15,16));
			}else{
				minute = Integer.parseInt(timeStamp.substring(14,16));
			}
			if(timeStamp.substring(17,18).equalsIgnoreCase("0")){
				second = Integer.parseInt(timeStamp.substring(18,19));
			}else{
				second = Integer.parseInt(timeStamp.substring(17,19));
			}

			//year
			year = Integer.parseInt(timeStamp.substring(26,30));

			// The calendar is built in GMT, and MILLISECOND is zeroed because getInstance starts
			// from the current moment.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone ("GMT"));
			cal.set(Calendar.HOUR_OF_DAY,hour);
			cal.set(Calendar.YEAR,year);
			cal.set(Calendar.MONTH, month);// jan = 0..
			cal.set(Calendar.DAY_OF_MONTH, day );
			cal.set(Calendar.MINUTE,minute);
			cal.set(Calendar.SECOND,second);
			cal.set(Calendar.MILLISECOND,0);

			return cal.getTime().getTime();
		}else{
			//Mon, 20 Jul 2009 20:10:48 +0000
			month = getMonth(timeStamp.substring(8,11));

			//day of month
			if(timeStamp.substring(5,6).equalsIgnoreCase("0")){
				day = Integer.parseInt(timeStamp.substring(6,7));
			}else{
				day = Integer.parseInt(timeStamp.substring(5,7));
			}

			if(timeStamp.substring(17,18).equalsIgnoreCase("0")){
				hour = Integer.parseInt(timeStamp.substring(18,19));
			}else{
				hour = Integer.parseInt(timeStamp.substring(17,19));
			}
			if(timeStamp.substring(20,21).equalsIgnoreCase("0")){
				minute = Integer.parseInt(timeStamp.substring(21,22));
			}else{
				minute = Integer.parseInt(timeStamp.substring(20,22));
			}
			if(timeStamp.substring(23,24).equalsIgnoreCase("0")){
				second = Integer.parseInt(timeStamp.substring(24,25));
			}else{
				second = Integer.parseInt(timeStamp.substring(23,25));
			}

			//year
			year = Integer.parseInt(timeStamp.substring(12,16));

			Calendar cal = Calendar.getInstance ();
			cal.setTimeZone(TimeZone.getTimeZone ("GMT"));
			cal.set(Calendar.HOUR_OF_DAY,hour);
			cal.set(Calendar.YEAR,year);
			cal.set(Calendar.MONTH, month);// jan = 0..
			cal.set(Calendar.DAY_OF_MONTH, day );
			cal.set(Calendar.MINUTE,minute);
			cal.set(Calendar.SECOND,second);
			cal.set(Calendar.MILLISECOND,0);


			return cal.getTime().getTime();
		}
	}

	/**
	 * Matches the exact case-sensitive three-letter English abbreviation to Calendar's zero-based
	 * month, and returns -1 for anything else.
	 */
	private static int getMonth(String month){
		if(month.equals(JANUARY)){
			return 0;
		}
		else if(month.equals(FEBRUARY)){
			return 1;
		}
		else if(month.equals(MARCH)){
			return 2;
		}
		else if(month.equals(APRIL)){
			return 3;
		}
		else if(month.equals(MAY)){
			return 4;
		}
		else if(month.equals(JUNE)){
			return 5;
		}
		else if(month.equals(JULY)){
			return 6;
		}
		else if(month.equals(AUGUST)){
			return 7;
		}
		else if(month.equals(SEPTEMBER)){
			return 8;
		}
		else if(month.equals(OCTOBER)){
			return 9;
		}
		else if(month.equals(NOVEMBER)){
			return 10;
		}
		else if(month.equals(DECEMBER)){
			return 11;
		}
		return -1;
	}



}
