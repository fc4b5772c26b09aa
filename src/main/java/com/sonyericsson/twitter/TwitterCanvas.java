/*
 * Shows a timeline of short messages on a canvas, loaded either through TwitterClient.apiHandler
 * or from a copy kept in record storage, with each Tweet turned into a TweetMessage bubble in
 * tweetsForCurrentView. Inactive mode shows queued bubbles dropping one at a time into a fixed
 * area. Active mode shows a scrollable list and can stack dialogs, a compose screen and popups on
 * top of it. Two threads share the canvas fields: Scheduler ticks about every 60 ms, advancing the
 * drop animation and repainting, and refreshRunnable requests the current view again when
 * nextUpdate falls due. Replies reach twitterEvent, which matches them by request id, rebuilds the
 * list and feeds tweetQueue. init must run before setCommands, because it builds allcommands.
 */
package com.sonyericsson.twitter;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.QuestionListener;
import se.lorrovio.ui.TextBox;
import se.lorrovio.ui.UI;

public class TwitterCanvas extends Canvas implements APIListener,CommandListener 
{
	/*STATE*/
    private static final int BOUNCE_WAITING=0;
    private static final int BOUNCE_INCOMING=1;
    private static final int BOUNCE_SHUNTING=2;
    private static final int BOUNCE_BOUNCING=3;
    
	/**
	 * Values of current_preference, also passed as the type tag to RMSparser and tweetQueue.add;
	 * setPreference maps 3 onto MY_TIMELINE.
	 */
	public static final int PUBLIC_TIMELINE=4;
	public static final int TRENDS=2;
	public static final int NEARBY=1;
	public static final int MY_TIMELINE=0;
	
	/**
	 * Set only by the constructor's platform check, together with the taller bounceArea.
	 */
	public static boolean largeScreen=false;
	
	private TweetDialog tweetDialog;
	private boolean showTweetDialog=false;
	
	private boolean showingTrendView=false;
	private TwitterTrendDialog trendDialog=null;
	private String trend="null"; 
	private boolean cancelled=false;
	/**
	 * -1 matches no view, so the first setPreference call always counts as a change of view and
	 * loads.
	 */
	private int current_preference=-1;	
	/**
	 * View shown before a type, trend or range dialog opened; notifyRangeUpdated and
	 * notifyTrendUpdated compare against it to decide whether to reload.
	 */
	private int old_preference;	
	/**
	 * Ten spinner frames each; drawBird indexes them with birdCounter/2, so each frame stays for
	 * two scheduler ticks.
	 */
	private Image[] bird;
	private Image[] bird_t;
	
	private TwitterClient callingMidlet;
	
	
	public boolean activeMode;
	/**
	 * Graphics kept from the first paint call; overlays and bubbles later draw into it rather than
	 * into the Graphics passed to that call.
	 */
	private Graphics paintDevice;
	private boolean drawnOnce;
	private boolean loadingTwitter;
	
	/**
	 * Vertical shift added to every bubble's y when drawn in active mode; withinBounds keeps it
	 * between min_y_offset and MAX_Y_OFFSET.
	 */
	private int main_y_offset=Constants.MAX_Y_OFFSET;
	/**
	 * Pixels added to main_y_offset each active frame; positive moves the content down, which is
	 * what scrollUp sets.
	 */
	private int scrollSpeed;
	/**
	 * While set, drawMessageBubbles calls decreaseSpeed once per frame until the speed reaches
	 * zero.
	 */
	private boolean decreaseSpeed;
	private int min_y_offset=Constants.MAX_Y_OFFSET;
	private boolean scrolling;
	private boolean retrieved;
	private boolean bump_phase_one;
	private boolean bump_phase_two;
	private int bump_cnt_one; 
	private int bump_cnt_two;
	/**
	 * Bump phase one adds these to main_y_offset over two frames, 80 in total.
	 */
	private int[] bump_array_one={45,35};
	/**
	 * Phase two subtracts these over twelve frames, 75 in total, so a whole bump ends 5 pixels
	 * lower than it started.
	 */
	private int[] bump_array_two={10,10,8,8,8,7,7,5,4,3,3,2};
	/**
	 * Fourteen per-frame moves that sum to zero, so the top bubble ends where it began;
	 * smallBounce also adds twice the bubble's index, moving bubble 2 by 56 before the final
	 * layout resets it.
	 */
	private int [] smallBounceArray={-25,-14,-8,-4,-2,-1,-1,1,1,2,4,8,14,25};
	private boolean smallBounce;
	/**
	 * Index into smallBounceArray; smallBounce stops once it passes 13.
	 */
	private int bounce_counter;
	private boolean showingTypeView=false;
	
	private static final int SOFTKEY_BAR_HEIGHT=24;
	
	private boolean showingDistanceView=false;
	private TwitterLocationDialog locationDialog=null;
	private TwitterTypeDialog typeDialog=null;
	/**
	 * Search radius passed to searchLocation for NEARBY and saved with the settings in refresh.
	 */
	private int range=2;
	private String lastID=null;
	private boolean firstShow=true;
	private TwitterPopup popup;
	
	/**
	 * Messages waiting for the inactive drop display, filled after each load and drained one at a
	 * time by update().
	 */
	public TweetQueue tweetQueue=new TweetQueue();
	private boolean retrievedMyTimeLineOnce=false;

	
	public TextBox textListener = null;
	
	/**
	 * True from the moment a request or stored load starts until its result is handled; it blocks
	 * non-forced requests, key repeats and the refresh-rate change, and it makes the avatar loops
	 * in the loaders stop early.
	 */
	private static boolean updating=false;
	private boolean sending;
	private boolean createdFav;
	
	private static Image sk_bar=null;
	private Font boldFont;
	private Font plainFont;
	
	private boolean changedTimeLine=true;
	private boolean receivedMessagesOnce=false;
	
	private static final int bold_style=Font.STYLE_BOLD;
	private static final int size=Font.SIZE_SMALL;
	private static final int face=Font.FACE_PROPORTIONAL;
	
	private TweetScreen tweetScreen;
	private boolean messagesFallingIn;
	private boolean bump;
	
	public Vector tweetsForCurrentView;
	private int currentlySelected;
	private boolean replying;
	private boolean newTweet;
	private boolean privateMessage;
	/**
	 * Request ids per view. twitterEvent compares each reply's id against them, so a new request
	 * or stored load replaces the id and the reply to the earlier one matches nothing.
	 */
	private int public_timeline_id;
	private int my_timeline_id;
	private int trends_id;
	private int nearby_id;
	private int create_favourite_id;
	/**
	 * Counts up by 60 on each painted active frame; drawPopups closes popups once it reaches
	 * sendingTime.
	 */
	private int sendTimer = Constants.POSITIVE_SENTINEL_VALUE;
	/**
	 * At 60 per frame the timer passes 4000 on the 67th active frame (66 frames give 3960), which
	 * is about four seconds at the scheduler's pace.
	 */
	private static final int sendingTime=4000;	
	private StatusParser statusParser;
	
	private final int DELAY = 60;
	/**
	 * Minutes between timed refreshes; the value 100 turns timed refresh off, because the refresh
	 * thread waits while it holds and nextUpdate is only set for other values.
	 */
	private int update_delay = 5;
	private final int GAP_BETWEEN_MESSAGES = 20;
	private Scheduler scheduler;
	private boolean paused;
	private boolean timerStarted;
	private int lastKey=0;
	private Command[] allcommands=null;
	private Command back;
	private Command select;
	private Command newtweet;
	private Command refresh;
	private Command show;
	private Command home;
	private Command ok;
	private Command open;
	private Command yes;
	private Command no;
	private Command edit;
	private Command mark;
	private Command unmark;
	private TwitterPopup question_popup=null;
	private boolean singleScroll=false;
	private boolean error=false;
	
	/**
	 * Source of negative ids for loads from storage: the first such load takes -2, the next -3,
	 * and so on, so each one supersedes the view's pending network id.
	 */
	private int startID=-1;
	/**
	 * Bubble currently falling into the drop area, or null; paint draws it after the resting ones.
	 */
	public TweetMessage incoming = null;
	private int bounceState = -1;
	private int bounceCounter = -1;
	private long bounceWait = -1;
	/**
	 * Bubbles resting in the drop area. Index 0 is the oldest and sits lowest; update() moves it
	 * to outGoing first when space runs out.
	 */
	public Vector areIn;
	/**
	 * Bubbles pushed out of the area; each tick moves them down by bounceFallSpeed until they pass
	 * the screen height and are removed.
	 */
	public Vector outGoing;		
	/**
	 * Height of the drop area in pixels, set to 290 on large screens.
	 */
	private int bounceArea = 177;
	/**
	 * Top y of the drop area, so its bottom is bounceStart + bounceArea: 207 by default.
	 */
	private int bounceStart = 30;
	/**
	 * Vertical gap between stacked bubbles in the drop area.
	 */
	private int bounceDelimit = 20;
	/**
	 * The y the incoming bubble must reach before the stack is retargeted, or -9999 when it should
	 * fall straight to the bottom of the area.
	 */
	private int startShunting = -1;
	/**
	 * Pixels per scheduler tick that falling and shunted bubbles move.
	 */
	private int bounceFallSpeed = 15;
	/**
	 * Thirty offsets from the target y, one per tick, for the landing bounce.
	 */
	private int[] bounceArray={10,4,-1,-7,-10,-12,-11,-8,-3,0,5,7,8,8,5,2,0,-3,-4,-5,-4,-3,-1,0,1,1,1,1,0,0};
	private int[] friendsBounceArray={8,5,2,0,-3,-4,-5,-4,-3,-1,0,1,1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Cycles 0 to 19 on each scheduler tick, giving spinner frames 0 to 9.
	 */
	private int birdCounter = 0;
	public boolean showBird = false;
	
	javax.microedition.lcdui.TextBox tb;
	private Command textOkCommand;
	private Command textBackCommand;
	
	private boolean fromProfile =false;
	private JSONStatusParser jsonParser;

	/**
	 * One translucent 240-pixel row that drawBird repeats on every screen row to dim what lies
	 * beneath.
	 */
	public static Image blackoutImage;
	public static Image background;
	/**
	 * Time at which the latest non-first paint began.
	 */
	public static long frameTime=-1;
	public boolean active=false;

	public TwitterCanvas(TwitterClient caller) 
	{
		super(caller);
		
		// The canvas is also the listener of the native text box built in openTextBox, so
		// commandAction has to tell its commands apart from the canvas's own.
		setCommandListener(this);
		
		old_preference=-1;
		range=2;
		areIn=new Vector(3,1);
		outGoing=new Vector(3,1);
		setFullScreenMode(false);
		try
		{
			// Each pixel has alpha 0xC0 over black, and processAlpha is passed as true, so the row
			// is drawn translucent.
			int[] transparentColor=new int[240];
			for(int i=0;i<240;i++)
			{
				transparentColor[i]=0xC0000000;
			}
			blackoutImage=Image.createRGBImage(transparentColor,240,1,true);
			
			// All images load inside one try block, so a failed load leaves any later frames and
			// the background unset, and the exception is only printed.
			bird=new Image[10];
			for(int i=0; i<10;i++)
			{
				bird[i]=Image.createImage("/bird/spinner"+i+".png");
			}			
			
			bird_t=new Image[10];
			for(int i=0; i<10;i++)
			{
				bird_t[i]=Image.createImage("/bird_trans/spinner"+i+".png");
			}	
			
			background=Image.createImage("/Headline_background2.png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		sendTimer=Constants.POSITIVE_SENTINEL_VALUE;
		
		// Each view id starts at the sentinel until a request or a stored load assigns it.
		public_timeline_id=Constants.NEGATIVE_SENTINEL_VALUE;
		my_timeline_id=Constants.NEGATIVE_SENTINEL_VALUE;
		trends_id=Constants.NEGATIVE_SENTINEL_VALUE;
		nearby_id=Constants.NEGATIVE_SENTINEL_VALUE;
		create_favourite_id =Constants.NEGATIVE_SENTINEL_VALUE;
		
		// Popups and dialogs size themselves from these shared values.
		UI.SCREEN_WIDTH = getWidth();
		UI.SCREEN_HEIGHT = getHeight();
		
		drawnOnce=false;
		
		callingMidlet = caller;
		activeMode = false;
		tweetsForCurrentView = new Vector();
		boldFont = Font.getFont(face, bold_style, size);
		plainFont = Font.getFont(face, Font.STYLE_PLAIN, size);
		
		scrolling = false;
		scheduler = null;
		paused=true; 
		timerStarted = false;
		updating=false;
		changedTimeLine=true;
		
		// Two platform name checks enlarge the drop area to 290 and set largeScreen. A name that
		// matches the second check but also contains the longer variant keeps the defaults.
		String s=System.getProperty("microedition.platform");
		System.out.println(s);
		if(s!=null)
		{
			if (s.indexOf("Aino")!=-1)
			{
				bounceArea=290;
				largeScreen=true;
			}
			else if(s.indexOf("U10")!=-1) //U100, U10i
			{
				if( s.indexOf("U100")==-1) //U10i
				{
					bounceArea=290;
					largeScreen=true;
				}
			}
		}
		
		statusParser = new StatusParser();
		jsonParser = new JSONStatusParser();
		
		// The tweet dialog is built here, while tweetScreen is only built in init.
		tweetDialog = new TweetDialog(this, null);
	}
	
	
	public void init()
	{
		showingDistanceView=false;
		showingTrendView=false;
		showingTypeView=false;
		
		// Resets every animation and overlay flag, so init also works as a full reset before
		// showing the canvas again.
		bounce_counter=0;
		smallBounce=true;
		
		retrieved = false;
		loadingTwitter=false;

		messagesFallingIn=false;
		bump_phase_one=false;
		bump_phase_two=false;
		bump_cnt_one=0;
		bump_cnt_two=0;
		bump=false;
		main_y_offset=Constants.MAX_Y_OFFSET;
		decreaseSpeed=false;
		sending=false;
		createdFav=false;
				
		// Back and No get priority 0x270F (9999), the highest number used, so under MIDP ordering
		// they rank after every other command.
		back = new Command(UI.getString(7), Command.BACK, 0x270F);
		select = new Command(UI.getString(139), Command.ITEM, 0);
		newtweet = new Command(UI.getString(94), Command.ITEM, 1);
		refresh = new Command(UI.getString(121), Command.ITEM, 4);
		show = new Command(UI.getString(173), Command.ITEM, 5);
		home = new Command(UI.getString(56), Command.ITEM, 6);		
		open = new Command(UI.getString(108), Command.ITEM, 0);
		ok = new Command(UI.getString(104), Command.ITEM, 0);
		yes = new Command(UI.getString(205), Command.ITEM, 0);
		no = new Command(UI.getString(97), Command.CANCEL, 0x270F);
		edit = new Command(UI.getString(26), Command.ITEM, 0);
		mark = new Command(UI.getString(206), Command.ITEM, 0);
		unmark = new Command(UI.getString(207), Command.ITEM, 0);
		
		textOkCommand = new Command(UI.getString(104), Command.ITEM, 0);
		textBackCommand = new Command(UI.getString(7), Command.BACK, 2);
		
		// Slot order matters: while composing, setCommands adds
		// allcommands[tweetScreen.getActiveComponent()], so the compose screen's component index
		// picks the command from this array.
		allcommands = new Command[13];
		allcommands[0]=back;
		allcommands[1]=select;
		allcommands[2]=home;
		allcommands[3]=newtweet;
		allcommands[4]=ok;
		allcommands[5]=show;
		allcommands[6]=refresh;
		allcommands[7]=open;
		allcommands[8]=yes;
		allcommands[9]=no;
		allcommands[10]=edit;
		allcommands[11]=mark;
		allcommands[12]=unmark;
		
		showBird=true;
		newTweet=false;
		replying=false;
		privateMessage=false;	
		// The canvas starts inactive with showBird set, so early frames show the spinner until a
		// load finishes.
		setInActiveScreenMode();
		tweetScreen = new TweetScreen(this, null);
			
		setCommands();
	}
	
	public void setCommands()
	{
		System.out.println("setCommands");
		// Every known command is removed first, so no command from the previous mode remains. Then
		// the first matching mode below decides the set: question popup, info popup, tweet dialog,
		// dialog views, compose, spinner, and finally the full list menu.
		for (int i=0; i< allcommands.length; i++)
		{
			removeCommand(allcommands[i]);
		}
		
		if(question_popup!=null)
		{
			addCommand(yes);
			addCommand(no);		
			return;
		}
		
		if(popup!=null)
		{
			addCommand(ok);
			return;
		}
		if (showTweetDialog)
		{
			if(tweetDialog.linkActive())
			{
				addCommand(open);
				addCommand(back);
			}
			else
			{
				addCommand(select);
				addCommand(back);
			}
		}
		else if (showingDistanceView || showingTrendView)
			{
				addCommand(select);
				addCommand(back);
			}
		else if (showingTypeView)
		{
			addCommand(select);
			addCommand(back);
		}
		else if(privateMessage || newTweet || replying)
		{
			addCommand(allcommands[tweetScreen.getActiveComponent()]);
			addCommand(back);
		}
		else if(showBird)
		{
			addCommand(back);
		}
		else
		{
		addCommand(open);
		addCommand(newtweet);
		addCommand(refresh);
		addCommand(show);
		addCommand(home);
		addCommand(back);			
		}
	}

	  public void startRMSParser(Vector v)
	  {
		  new RMSparser(current_preference,v);
	  }
		  
	/*****************************************************************************************************************
	 * OVERRIDES
	 *****************************************************************************************************************/
		
	public boolean setPreference(int pref,int range,String trendterm) 
	{
		//tell the application about the changes
		//switch pref to reflect timeline, nearby etc
		
		//homescreen
		System.out.println("old="+current_preference+","+this.range+" new="+pref+","+range);
		// The value 3 is treated as the home view and handled as MY_TIMELINE.
		if(pref==3)
		{
			pref=0;
		}
		
		// A reload happens when the view changes, when the NEARBY range changes or when the TRENDS
		// term changes; it uses getTimelineRMS(false) when that returns items, otherwise a forced
		// network request. With no such change, getTimelineRMS(true) decides, and only a non-empty
		// result reloads. The return value tells whether any load started.
		int oldpref=current_preference;
		int oldrange=this.range;
		String oldtrend=trend;
		this.trend=trendterm;
		this.range=range;

		
		current_preference=pref;
		if(oldpref!=pref)
		{
			showBird=true;
			Vector v=callingMidlet.getTimelineRMS(false);
			updating=true;
			
			if(v!=null && v.size()!=0)
			{
				if(current_preference==TwitterCanvas.MY_TIMELINE)
				{
					// The stored load takes a fresh negative id, for example -2 when startID was
					// -1, and overwrites the pending network id, so a late network reply falls
					// through to resumeToNormal in twitterEvent.
					my_timeline_id = --startID;
					new RMSparser(TwitterCanvas.MY_TIMELINE,v);					
				}
				else if(current_preference==TwitterCanvas.PUBLIC_TIMELINE)
				{
					public_timeline_id = --startID;
					new RMSparser(TwitterCanvas.PUBLIC_TIMELINE,v);
				}

				else if(current_preference==TwitterCanvas.NEARBY)
				{
					nearby_id = --startID;
					new RMSparser(TwitterCanvas.NEARBY,v);
				}
				else if (current_preference==TwitterCanvas.TRENDS)
				{
					trends_id=--startID;
					new RMSparser(TwitterCanvas.TRENDS,v);
				}
			}
			else
			{
				requestTimeLine(current_preference,true);
			}
			return true;
		}
		else if(pref==TwitterCanvas.NEARBY && this.range!=oldrange)
		{
			showBird=true;
			Vector v=callingMidlet.getTimelineRMS(false);
			updating=true;
			
			if(v!=null && v.size()!=0)
			{
				nearby_id = --startID;
				new RMSparser(TwitterCanvas.NEARBY,v);				
			}
			else
			{
				requestTimeLine(current_preference,true);
			}
			return true;			
		}
		else if(pref==TwitterCanvas.TRENDS && !trend.equals(oldtrend))
		{
			showBird=true;
			Vector v=callingMidlet.getTimelineRMS(false);
			updating=true;
			
			if(v!=null && v.size()!=0)
			{
				trends_id = --startID;
				new RMSparser(TwitterCanvas.TRENDS,v);				
			}
			else
			{
				requestTimeLine(current_preference,true);
			}
			return true;					
		}		
			
		Vector v=callingMidlet.getTimelineRMS(true);
		
		if(v!=null && v.size()!=0)
		{
			showBird=true;
			updating=true;

			if(current_preference==TwitterCanvas.MY_TIMELINE)
			{
				my_timeline_id = --startID;
				new RMSparser(TwitterCanvas.MY_TIMELINE,v);					
			}
			else if(current_preference==TwitterCanvas.PUBLIC_TIMELINE)
			{
				public_timeline_id = --startID;
				new RMSparser(TwitterCanvas.PUBLIC_TIMELINE,v);
			}

			else if(current_preference==TwitterCanvas.NEARBY)
			{
				nearby_id = --startID;
				new RMSparser(TwitterCanvas.NEARBY,v);
			}

			else if(current_preference==TwitterCanvas.TRENDS)
			{
				trends_id = --startID;
				new RMSparser(TwitterCanvas.TRENDS,v);
			}
			return true;
		}
		
		return false;

	}
	
	/**
	 * Rebuilds the current view from a stored Vector of Tweet on a thread its constructor starts,
	 * following the same steps as the end of twitterEvent, but without saving to storage.
	 */
	private class RMSparser implements Runnable
	{
		int type=-1;
		Vector v;
		
		public RMSparser(int id,Vector v)
		{
			System.out.println("Homescreen reading from RMS");

			type=id;
			this.v=v;
			Thread t = new Thread(this);

			t.start();
		}
		
		public void run()
		{
			showBird=true;
			tweetsForCurrentView.removeAllElements();
			TwitterClient.clearAvatars();
			// Scrolling is stopped before the list changes, and decreaseSpeed with zero speed also
			// reselects a bubble.
			scrollSpeed=0;
			decreaseSpeed();
			setCommands();
			
			int nrOfTweets=v.size();
			
			for(int cnt=0; cnt<nrOfTweets; cnt++)
			{
				Tweet t = (Tweet)v.elementAt(cnt);				
				TweetMessage tm=null;
				System.gc();
				try
				{
				// A Tweet whose TweetMessage construction throws is skipped rather than ending the
				// load; the second argument marks the user's own messages by screen name.
				tm = new TweetMessage(t,t.screenname.equals(TwitterClient.userName));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					tm=null;
				}
				if(tm!=null)
				{
				  tm.setTimeStamp(new TimeStamp(tm.getTweet().createdAt));
				  tweetsForCurrentView.addElement(tm);
				}
			}
					
			// An empty result shows an error popup. Setting sendTimer to 0 and sending to true
			// lets drawPopups close it after about 67 active frames, even though error is set.
			if(tweetsForCurrentView.isEmpty())
			{
				System.out.println("a4");
				resumeToNormal();
				error=true;
				showPopup(103,true);
				sendTimer=0;
				sending=true;
				if (update_delay!=100)
				{
					// Schedules the next timed refresh; with update_delay 5 that is 300000 ms from
					// now.
					nextUpdate = System.currentTimeMillis()+60000*update_delay;
				}
				showBird=false;
				return;
			}
			
			// The order matters: the list is capped at 20, then the bounce lists are relinked to
			// the new objects, then positions are laid out.
			limitCurrentView();
			syncLists();
			System.gc();
			
			if(activeMode)
			{
				setFallingStyle(tweetsForCurrentView.size());
			}
			else
			{
				setStandardPositionsForBubbles();
			}
				
			paused=false;
			
			if (update_delay!=100)
			{
				nextUpdate = System.currentTimeMillis()+60000*update_delay;
			}
			showBird=false;
			hidePopup();
			updating=false;
			setCommands();
			v.removeAllElements();
			System.gc();
			// tweetQueue.add accepts only ids above the newest it has seen, so feeding from the
			// last element upward keeps ids rising when the list is ordered newest first. A lower
			// id only replaces a matching queued copy.
			for(int i=tweetsForCurrentView.size()-1; i>=0;i--)
			{
				// A new load sets updating again, which stops this loop, so avatars are not
				// fetched for a list that has been replaced.
				if(updating==true)
				{
					return;
				}
				
				TweetMessage tm=(TweetMessage)tweetsForCurrentView.elementAt(i);
				tm.loadAvatar(current_preference==TwitterCanvas.MY_TIMELINE);
				
				tweetQueue.add(tm,type);
			}
			
					
		}

	}
	

	public void setRefreshRate(int update_delay)
	{
		int oldrate=this.update_delay;
		this.update_delay = update_delay;
	
		// Acts only when the refresh thread exists, the rate really changed and no load is
		// running. Leaving 100 schedules from now and wakes the thread. A longer delay moves
		// nextUpdate later by the difference: 5 to 10 adds 300000 ms. A shorter one moves it
		// earlier and interrupts the thread, so a sleeping thread recomputes its wait.
		if (t!=null && oldrate != this.update_delay && !updating)
		{
			if (oldrate == 100)
			{
				nextUpdate = System.currentTimeMillis()+60000*this.update_delay;
				startRefresh();
			}
			else
			{			
				if (this.update_delay > oldrate )
				{
					nextUpdate = nextUpdate+60000*(this.update_delay-oldrate);
				}
				else
				{ 
					nextUpdate = nextUpdate+60000*(this.update_delay-oldrate);
					t.interrupt();
				}
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Displayable#showNotify()
	 */
	public void showNotify() 
	{
		// When roaming, control passes to the main application and none of the steps below run.
		TwitterClient.apiHandler.loadLocation();
		
		if(TwitterClient._instance.checkRoaming())
		{
			callingMidlet.launchMainApplication();
			return;
		}
		
		callingMidlet.loadSettings();
		UI.languageCheck();
		
		// The scheduler thread is made only once, and it starts paused; the resume further down
		// lets it run.
		if(firstShow)
		{
			firstShow=false;
			startScheduler();
			
			if(!receivedMessagesOnce)
			{
				receivedMessagesOnce=true;
			}
			
		}
		// Coming back while composing hides any popup and sets the send timer to the sentinel.
		if(replying || newTweet || privateMessage)
		{
			hidePopup();
			sendTimer=Constants.POSITIVE_SENTINEL_VALUE;
		}
		if(scheduler!=null)
		{
			scheduler.resume();
			paused = false;
		}
	
		startRefresh();
		active = true;
	}
	
	
	public void languageUpdate()
	{
		// New commands are needed because their labels are fixed when built. The old instances
		// must be removed before their slots are overwritten, since removeCommand only removes the
		// same object.
		back = new Command(UI.getString(7), Command.BACK, 0x270F);
		select = new Command(UI.getString(139), Command.ITEM, 0);
		newtweet = new Command(UI.getString(94), Command.ITEM, 1);
		refresh = new Command(UI.getString(121), Command.ITEM, 4);
		show = new Command(UI.getString(173), Command.ITEM, 5);
		home = new Command(UI.getString(56), Command.ITEM, 6);
		open = new Command(UI.getString(108), Command.ITEM, 0);
		ok = new Command(UI.getString(104), Command.ITEM, 0);
		yes = new Command(UI.getString(205), Command.ITEM, 0);
		no = new Command(UI.getString(97), Command.CANCEL, 0x270F);
		edit = new Command(UI.getString(26), Command.ITEM, 0);
		mark = new Command(UI.getString(206), Command.ITEM, 0);
		unmark = new Command(UI.getString(207), Command.ITEM, 0);
		
		for (int i=0; i< allcommands.length; i++)
		{
			removeCommand(allcommands[i]);
		}
		allcommands[0]=back;
		allcommands[1]=select;
		allcommands[2]=home;
		allcommands[3]=newtweet;
		allcommands[4]=ok;
		allcommands[5]=show;
		allcommands[6]=refresh;
		allcommands[7]=open;
		allcommands[8]=yes;
		allcommands[9]=no;
		allcommands[10]=edit;
		allcommands[11]=mark;
		allcommands[12]=unmark;
		
		setCommands();
		
		if(trendDialog!=null)
			trendDialog.languageUpdate();
		
		if(typeDialog!=null)
			typeDialog.languageUpdate();

		if(locationDialog!=null)
			locationDialog.languageUpdate();
		
		if(tweetDialog!=null)
			tweetDialog.languageUpdate();
		
		if(tweetScreen!=null)
			tweetScreen.languageUpdate();
		
		// The text-box commands are rebuilt as well, so the next openTextBox attaches the new
		// labels.
		textOkCommand = new Command(UI.getString(104), Command.OK, 0);
		textBackCommand = new Command(UI.getString(7), Command.BACK, 0);

	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Displayable#hideNotify()
	 */
	public void hideNotify() 
	{
		
		// Pausing the scheduler stops both the drop animation and repainting while hidden; timed
		// refresh keeps running only if refreshInSleepMode allows it.
		if(scheduler!=null)
		{
			scheduler.pause();
			paused = true;
		}
		
		if(TwitterClient.refreshInSleepMode==false)
		{
			pauseRefresh();
		}
		active = false;
	}
	
	public void showPopup(int string,boolean respond)
	{
		// The popup is 100 pixels high and centred vertically at x 10; a 320-pixel screen puts it
		// at y 110.
		popup = new TwitterPopup(null,0,string,10,(UI.SCREEN_HEIGHT-100)/2,100,UI.mediumFont,respond);
		setCommands();
	}
	
	public void hidePopup()
	{
		if (popup!=null)
		{
			// Closing a popup also clears error, so callers that want error set must set it after
			// any hidePopup.
			error=false;
			popup=null;
			setCommands();
		}
	}

	public void refreshTweets()
	{
	
	}
	
	public void twitterEvent(int ID,String response) 
	{
		System.out.println("twitterEvent");
		// Replies that arrive through the listener count as real, which makes them eligible for
		// saving to storage.
		twitterEvent(ID,response,true);
	}
	
	public void twitterEvent(int ID,String response,boolean real) 
	{
		// A favourite reply only ends the busy state; its content is not read.
		if(ID==create_favourite_id)
		{
			System.out.println("a1");
			resumeToNormal();
			return;
		}
		else if(ID!=public_timeline_id && ID!=my_timeline_id && ID!=trends_id && ID!=nearby_id)
		{
			System.out.println("a2");
			resumeToNormal();
			return;
		}
		
		int type=-1;	
		if(ID==public_timeline_id)
		{
			type=TwitterCanvas.PUBLIC_TIMELINE;
		}
		else if(ID==my_timeline_id)
		{    
			type=TwitterCanvas.MY_TIMELINE;
		}
		
		else if(ID==trends_id)
		{
			type=TwitterCanvas.TRENDS;
		}
		else if(ID==nearby_id)
		{    
			type=TwitterCanvas.NEARBY;
		}
		
		// A cancelled request's reply is dropped, but the next timed refresh is still scheduled.
		if(cancelled)
		{
			if (update_delay!=100)
			{
				nextUpdate = System.currentTimeMillis()+60000*update_delay;
			}
			updating=false;
			return;
		}
		
		// Only XML and JSON bodies are read. Text starting with "90" shows its own popup, and any
		// other text shows a general error popup; both close on the send timer.
		if (!response.startsWith("90")&&!response.startsWith("{") && !response.startsWith("<?xml"))
		{
			System.out.println("a3");
			resumeToNormal();
			error=true;
			showPopup(147,true);
			sendTimer=0;
			sending=true;
			if (update_delay!=100)
			{
				nextUpdate = System.currentTimeMillis()+60000*update_delay;
			}
			return;
		}
		
		if( response.startsWith("90"))
		{
			System.out.println("a35");
			resumeToNormal();			
			error=true;
			showPopup(13,true);
			sendTimer=0;
			sending=true;
			if (update_delay!=100)
			{
				nextUpdate = System.currentTimeMillis()+60000*update_delay;
			}
			return;			
		}
		
		// The reply is for a view that is no longer selected, so the shown list is left alone and
		// the busy state simply ends.
		if(type!=current_preference)
		{
			if (update_delay!=100)
			{
				nextUpdate = System.currentTimeMillis()+60000*update_delay;
			}
			
			updating=false;
			return;
		}
		
		showBird=true;
		tweetsForCurrentView.removeAllElements();
		TwitterClient.clearAvatars();
		scrolling=false;
		scrollSpeed=0;
		decreaseSpeed();
		setCommands();
        		  
		int nrOfTweets=0;
		Vector tweets=new Vector();
		// The body's first characters only choose which parser to ask for the finished result;
		// these are the parsers requestTimeLine handed to apiHandler.
		if(response.startsWith("<?xml"))
			{
				tweets=statusParser.finishParse();
			}
		else if(response.startsWith("{"))
			{
				tweets=jsonParser.finishParse();
			}
		
		nrOfTweets = tweets.size();
		System.out.println("Size: "+nrOfTweets);
		
		  // Only network replies with at least one message are stored, which is what setPreference
		  // later reads back.
		  if(real && nrOfTweets>0)
			{
				callingMidlet.saveTimelineRMS(tweets);
			}
		  
		for(int cnt=0; cnt<nrOfTweets; cnt++)
		{
			Tweet t = (Tweet)tweets.elementAt(cnt);
			TweetMessage tm=null;
			System.gc();
			try
			{
				tm = new TweetMessage(t,t.screenname.equals(TwitterClient.userName));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				tm=null;
			}
			if(tm!=null)
			{  
			  tm.setTimeStamp(new TimeStamp(tm.getTweet().createdAt));
			  tweetsForCurrentView.addElement(tm);
			}
		}
			
		if(tweetsForCurrentView.isEmpty())
		{
			System.out.println("a4");
			resumeToNormal();
			error=true;
			showPopup(103,true);
			sendTimer=0;
			sending=true;
			if (update_delay!=100)
			{
				nextUpdate = System.currentTimeMillis()+60000*update_delay;
			}
			showBird=false;
			return;
		
		}
		
		limitCurrentView();
		syncLists();
		System.gc();
		
		if(activeMode)
		{
			setFallingStyle(tweetsForCurrentView.size());
		}
		else
		{
			setStandardPositionsForBubbles();
		}
		
		paused=false;
			
		if (update_delay!=100)
		{
			nextUpdate = System.currentTimeMillis()+60000*update_delay;
		}
		showBird=false;
		hidePopup();
		updating=false;
		setCommands();		
		
		tweets.removeAllElements();
		System.gc();	
		for(int i=tweetsForCurrentView.size()-1; i>=0;i--)
		{
			if(updating==true)
			{
				return;
			}
			
			TweetMessage tm=(TweetMessage)tweetsForCurrentView.elementAt(i);
			tm.loadAvatar(current_preference==TwitterCanvas.MY_TIMELINE);
			
			tweetQueue.add(tm,type);
		}
		
		
	}
	
	private void resumeToNormal()
	{
		// Ends the busy state without touching the list; the spinner, popup, flag and commands are
		// all reset together.
		showBird=false;
		hidePopup();
		updating=false;
		setCommands();
	}
	
	private void setFallingStyle(int nrOfNewTweets)
	{

		
		// Bubbles first get their resting layout, so the checks below see real y values.
		setStandardPositionsForBubbles();
		messagesFallingIn=false;
		bump=false;
	
		boolean newMessages=true;
		
		// The first list after a view change always falls in. On MY_TIMELINE after that, a list
		// whose first bubble is above the screen top (y + height + offset < 0) bumps instead: the
		// offset rises by the bottom of the last bubble plus 20. An empty list on MY_TIMELINE does
		// neither.
		if(changedTimeLine)
		{
			changedTimeLine=false;			
		}
		else if(current_preference==TwitterCanvas.MY_TIMELINE)
		{
			if(nrOfNewTweets>0)
			{
				TweetMessage tm2=(TweetMessage)tweetsForCurrentView.elementAt(nrOfNewTweets-1);
				TweetMessage first=(TweetMessage)tweetsForCurrentView.elementAt(0);
				
				if(first.getY()+first.getHeight()+main_y_offset<0)
				{
					bump=true;
					bump_phase_one=true;
					bump_phase_two=false;
					bump_cnt_one=0;
					bump_cnt_two=0;
					main_y_offset-=(tm2.getY()+tm2.getHeight()+20);							
				}
			}
		
			else
			{
				newMessages=false;	
			}
		}
		
		if(!bump && newMessages)
		{
			System.out.println("!bump && newMessages");
			messagesFallingIn=true;
			computeFallingPositions(0,4);
			// The fall-in starts at -70, and dropThem adds 50 per frame until MAX_Y_OFFSET is
			// reached.
			main_y_offset=-70;
			smallBounce=false;
			bounce_counter=0;	
			currentlySelected=0;
		}
	}
	
	private void limitCurrentView()
	{
		int nrOfMsgs=tweetsForCurrentView.size();
		
		// Keeps the first 20 messages; a list of 25 loses indices 24 down to 20.
		if(nrOfMsgs>20)
		{
			for(int i=nrOfMsgs-1; i>19; i--)
			{
				tweetsForCurrentView.removeElementAt(i);
			}
		}
	}
	
	private void computeFallingPositions(int start, int nrOfFallingTweets)
	{
		// Stacks up to nrOfFallingTweets bubbles from y 20 with no gap, so heights 40 and 60 give
		// y 20 and 60; the later resting layout adds the gaps back.
		int startPos=20;
		
		int upperLimit=start+nrOfFallingTweets;
		
		if(upperLimit>tweetsForCurrentView.size())
			upperLimit=tweetsForCurrentView.size();
		
		for(int i=start; i<upperLimit; i++)
		{
			TweetMessage tm=(TweetMessage)tweetsForCurrentView.elementAt(i);
 
			tm.setY(startPos);	
			
			startPos+=tm.getHeight();	
		}	
	}
	/*****************************************************************************************************************
	 * USER INTERFACE METHODS
	 *****************************************************************************************************************/
	

	public void syncLists()
	{
		//SINCE the lists tweetQuene and tweetsForCurrentView might AND will contain completely different messages
		//We must put in the fact and if a tweet already in tweetQuene is shown (areIn or incoming)
		//then we put the position information and bounce position information from the tweet in tweetQuene(the tweet in 
		//tweetQuene is up to date with the position infostuff) to the string in tweetsForCurrentView
		
		
		if (incoming != null)
		{
			// Messages are matched by messageId parsed as a long. The search stops at the
			// identical object, which needs no copying, or at the first id match, whose bounce and
			// target y are copied before it replaces the reference.
			long v = Long.parseLong(incoming.getTweet().messageId);
			for (int j=0; j < tweetsForCurrentView.size(); j++ )
			{ 
				if(incoming.equals(tweetsForCurrentView.elementAt(j)))
				{
					break;
				}
				long v2 = Long.parseLong(((TweetMessage)tweetsForCurrentView.elementAt(j)).getTweet().messageId);
				if (v == v2)
				{
					TweetMessage t = ((TweetMessage)tweetsForCurrentView.elementAt(j));
					t.setBounceY(incoming.getBounceY());
					t.setTargetY(incoming.getTargetY());
					incoming = t;
					break;
				}
			}
		}
		// The same relinking is done for every resting bubble, so update() keeps moving the
		// objects that the list holds.
		for (int i = 0; i < areIn.size(); i++)
		{
			long v = Long.parseLong(((TweetMessage)areIn.elementAt(i)).getTweet().messageId);
			for (int j=0; j < tweetsForCurrentView.size(); j++ )
			{
				if(areIn.elementAt(i).equals(tweetsForCurrentView.elementAt(j)))
				{
					break;
				}
				long v2 = Long.parseLong(((TweetMessage)tweetsForCurrentView.elementAt(j)).getTweet().messageId);
				if (v == v2)
				{
					TweetMessage t = ((TweetMessage)tweetsForCurrentView.elementAt(j));
					t.setBounceY(((TweetMessage)areIn.elementAt(i)).getBounceY());
					t.setTargetY(((TweetMessage)areIn.elementAt(i)).getTargetY());
					areIn.setElementAt(t,i);
					break;
				}
			}
		}
	}
	
	/**
	 * Synchronized with keyPressed and requestTimeLine on the canvas, so commands, keys and
	 * requests never interleave.
	 */
	public synchronized void commandAction(Command c, Displayable d) 
	{
		if(c == back)
		{

			// Back closes the topmost overlay. A distance or trend view returns to the type
			// dialog, the type dialog just closes, and with no overlay the layout resets before
			// standby mode is entered.
			if (showTweetDialog)
			{
				showTweetDialog=false;
				setCommands();
				return;
			}
			
			if(privateMessage || newTweet || replying)
			{
				// In the compose screen, Back is passed on as the right soft key, so the screen
				// handles it as it would that key.
				tweetScreen.handleKeyDown(UI.KEY_RSK);			
				return;
			}
			
			if(showingDistanceView)
			{
				if (typeDialog==null)
				{
					typeDialog = new TwitterTypeDialog(this, null);
					typeDialog.setDimensions(220,UI.SCREEN_HEIGHT);
				}				
				typeDialog.reset(false);
				showingTypeView=true;
				showingDistanceView=false;
				setCommands();
				return;
			}
			
			if(showingTrendView)
			{
				if (typeDialog==null)
				{
					typeDialog = new TwitterTypeDialog(this, null);
					typeDialog.setDimensions(220,UI.SCREEN_HEIGHT);
				}				
				typeDialog.reset(false);
				showingTypeView=true;
				showingTrendView=false;
				setCommands();
				return;
			}
			
			if(showingTypeView)
			{
				showingTypeView=false;
				setCommands();
				return;
			}
			
			setStandardPositionsForBubbles();
			main_y_offset=Constants.MAX_Y_OFFSET;
			callingMidlet.enterStandByMode();
			
		}
		else if (c == select || c == edit || c == mark || c == unmark)
		{
			// Select, Edit, Mark and Unmark all reach the open overlay as the middle soft key;
			// with no overlay they do nothing.
			if (showTweetDialog)
			{
				tweetDialog.handleKeyDown(UI.KEY_MSK);
				return;
			}
			
			if(privateMessage || newTweet || replying)
			{
				tweetScreen.handleKeyDown(UI.KEY_MSK);
				return;
			}
			
			
			if(showingDistanceView)
			{
				locationDialog.handleKeyDown(UI.KEY_MSK);
				return;
			}		
			
			if(showingTrendView)
			{
				trendDialog.handleKeyDown(UI.KEY_MSK);
				return;
			}		
			
			if(showingTypeView)
			{
				typeDialog.handleKeyDown(UI.KEY_MSK);
				return;
			}		
		}
		else if(c==newtweet)
		{
			tweetScreen.setNew();
			tweetScreen.activate();
			newTweet=true;
			setCommands();
		}
		else if(c==open)
		{
			if (showTweetDialog)
			{
				tweetDialog.handleKeyDown(UI.KEY_MSK);
				return;
			}
			
			// Opens the selected message only when the list is non-empty.
			if(tweetsForCurrentView.size()>0)
			{
				tweetDialog.setTweet(((TweetMessage)tweetsForCurrentView.elementAt(currentlySelected)).getTweet());
				showTweetDialog=true;
				setCommands();
			}
			
		}
		else if(c==refresh)
		{
			showBird=true;
			// The request is not forced, so it is skipped while another load is running.
			old_preference=current_preference;
			requestTimeLine(current_preference,false);
			setCommands();
		}
		else if(c==show)
		{
			if (typeDialog==null)
			{
				typeDialog = new TwitterTypeDialog(this, null);
				typeDialog.setDimensions(220,UI.SCREEN_HEIGHT);
			}

			
			typeDialog.reset(true);
			showingTypeView=true;
			setCommands();
		}
		else if(c==home)
		{
			callingMidlet.launchMainApplication();			
		}
		else if(c==ok)
		{
			hidePopup();
		}
		else if(c==textOkCommand)
		{ 
			// Copies the typed text back to the waiting widget, then hands the display back to
			// this canvas.
			textListener.setString(((javax.microedition.lcdui.TextBox)d).getString());
			TwitterClient._instance.openTextBox(this);
			textListener=null;
		}
		else if (c==textBackCommand)
		{
			TwitterClient._instance.openTextBox(this);
			textListener=null;				
		}
		else if(c==yes)
		{
			// The answer goes to the question popup as a soft key, and the popup is then dropped,
			// so setCommands restores the normal set.
			question_popup.handleKeyDown(UI.KEY_MSK);
			question_popup=null;
			setCommands();
		}
		else if(c==no)
		{
			question_popup.handleKeyDown(UI.KEY_RSK);
			question_popup=null;
			setCommands();			
		}
	}

	public void showReplyTweet(Tweet t)
	{
		// fromProfile lets doneMessage reopen the tweet dialog when composing ends without a post.
		fromProfile=true;
		showTweetDialog=false;
		tweetScreen.setReplyto(t.screenname,t.messageId);
		tweetScreen.activate();
		replying=true;
		setCommands();
	}

	
	public void showForwardTweet(Tweet t)
	{
		fromProfile=true;
		showTweetDialog=false;
		// A forward also uses the replying flag, so it shares the reply screen's keys and
		// commands.
		tweetScreen.setReTweet(t.screenname,t.text);
		tweetScreen.activate();
		replying=true;
		setCommands();
	}
	
	
	public void createfavorite(Tweet t)
	{
		showTweetDialog=false;
		// The popup takes no response, and the kept id lets twitterEvent recognise the favourite
		// reply. createdFav with sendTimer 0 has drawPopups close the popup after the timer runs.
		showPopup(76,false);
		create_favourite_id=TwitterClient.apiHandler.createFavourite(t.messageId,this);
		createdFav=true;
		sendTimer=0;
		setCommands();		
	}
	
	public void keyRepeated(int key)
	{
		// Clearing lastKey marks the press as a hold, so the release coasts instead of stepping
		// one bubble.
		lastKey = 0;
		if (updating)
		{			
			return;
		}
		
		if (activeMode)
		{
			if (newTweet || replying || privateMessage)
			{
				tweetScreen.handleLongPress(key);
			}
			else
			{
				// Held keys accelerate scrolling by 2 per repeat, capped at ±MAX_SPEED.
				if (key == UI.KEY_NAV_DOWN && scrolling)
				{
					scrollSpeed-=2;
					if (scrollSpeed<-Constants.MAX_SPEED)
					{
						scrollSpeed = -Constants.MAX_SPEED;
					}
				}
				if (key == UI.KEY_NAV_UP && scrolling)
				{
					scrollSpeed+=2;
					if (scrollSpeed>Constants.MAX_SPEED)
					{
						scrollSpeed = Constants.MAX_SPEED;
					}
				}
			}
		}
	}
	
	public void keyReleased(int key)
	{
		if(activeMode)
		{
			if(newTweet || replying || privateMessage)
			{
				tweetScreen.handleKeyUp(key);
				
			}
			else
			{
				//In activeScreenMode
				if (lastKey != 0 && key == lastKey)
				{
					// A plain press-and-release stops scrolling and moves the selection one
					// bubble, and singleScroll then has paint ease it to the centre. After a hold,
					// lastKey is 0 and the list coasts down through decreaseSpeed.
					scrolling = false;
					scrollSpeed = 0;
					decreaseSpeed();
					if (key == UI.KEY_NAV_UP && currentlySelected > 0)
					{
						currentlySelected--;
						singleScroll = true;
					}
					else if (key == UI.KEY_NAV_DOWN && currentlySelected < (tweetsForCurrentView.size() - 1))
					{
						currentlySelected++;
						singleScroll = true;
					}
				}
				else if( key == UI.KEY_NAV_UP || key == UI.KEY_NAV_DOWN)
				{
					decreaseSpeed = true;
					scrolling = false;
				}
			}
		}
	}
	
	private void decreaseSpeed()
	{
		// Moves the speed toward zero by 5 per call, for example -12, -7, -2, 0, and reselects the
		// bubble nearest the centre once it stops.
		if (scrollSpeed < 0)
		{
			scrollSpeed+=5;
			if (scrollSpeed > 0)
			{
				scrollSpeed = 0;
			}
		}
		else if (scrollSpeed > 0)
		{
			scrollSpeed-=5;
			if (scrollSpeed < 0)
			{
				scrollSpeed = 0;
			}
		}
		if (scrollSpeed == 0)
		{
			decreaseSpeed = false;
			highlightTweet();
		}
	}
	
	private void highlightTweet()
	{
		// Each bubble's score is the distance of its centre from the screen centre: |y + offset -
		// height/2 + bubble height/2|. With y 20, height 60, offset 0 and a 320-pixel screen, that
		// is |20 - 160 + 30| = 110. The first local minimum wins; the last bubble wins only if it
		// scores below the one before it, and a single bubble leaves the selection unchanged.
		int nrOfTweetMessages = tweetsForCurrentView.size();
		
		//Find the tweet closest to the center.

		int current, next, prev;
		prev = -1;
		current = -1;
		next = -1;
		
		for(int i = 0; i < nrOfTweetMessages; i++)
		{

			prev = current;
			current = next;
			if (i == nrOfTweetMessages-1)
			{
				if (current < prev)
				{
					currentlySelected = i;
				}
			}
			else
			{
				next = Math.abs(((TweetMessage)tweetsForCurrentView.elementAt(i+1)).getY() + main_y_offset - (getHeight()/2) + ((TweetMessage)tweetsForCurrentView.elementAt(i+1)).getHeight()/2);
				if (i == 0)
				{
					current =  Math.abs(((TweetMessage)tweetsForCurrentView.elementAt(i)).getY() + main_y_offset - (getHeight()/2) + ((TweetMessage)tweetsForCurrentView.elementAt(i)).getHeight()/2);
				}
				if ((current < prev || i == 0) && current < next)
				{
					currentlySelected = i;
					break;
				}
			}
		}
	}


	

	public void notifyTrendError()
	{
		// Closes both dialogs and shows an error popup that the send timer closes.
		showingTypeView=false;
		showingTrendView=false;
		showPopup(147,true);
		sendTimer=0;
		sending=true;
		setCommands();
	}
	
	
	
	/**
	 * @return the current_preference
	 */
	public int getPreference() 
	{
		return current_preference;
	}



	public void pushMessage(String message)
	{
		
		
	}

	  public void doneMessage(boolean update,boolean returnPossible)
	    {
		 replying=false;
		 newTweet=false;
		 privateMessage=false;
		 setCommands();
		 
		 // After a post, a popup that takes no response is shown and closes on the send timer.
		 // Without a post, a reply or forward started from the tweet dialog returns to that dialog
		 // when the compose screen allows it.
		 if(update)
		 {
			 sendTimer=0;
			 showPopup(172,false);
			sending=true;
			sendTimer=0;			   
		 }
		 else if(fromProfile && returnPossible)
		 {
			 showTweetDialog=true;
			 setCommands();
		 }
		 
		 fromProfile=false;
	 	 
	    }
	/*****************************************************************************************************************
	 * KEY STRINGS
	 *****************************************************************************************************************/
	
	

	
	public synchronized void keyPressed(int key) 
	{
		// Keys are handled only in active mode and go to the topmost overlay. The right soft key
		// closes a dialog view directly, and the arrow keys scroll only when no popup is open.
		if (activeMode)
		{
			if (showTweetDialog)
			{
				tweetDialog.handleKeyDown(key);
				return;
			}
			
			
			if(newTweet || replying || privateMessage)
			{
				tweetScreen.handleKeyDown(key);
				return;
			}
			
			if(showingDistanceView)
			{
				if(key!=UI.KEY_RSK) //Right softkey
					{
						locationDialog.handleKeyDown(key);
					}
				else
					{
						showingDistanceView=false;
						setCommands();						
					}
				
				return;
			}
			
			if(showingTrendView)
			{
				if(key!=UI.KEY_RSK) //Right softkey
					{
						trendDialog.handleKeyDown(key);
					}
				else
					{
						showingTrendView=false; 
						setCommands();						
					}
				
				return;
			}
			
			if(showingTypeView)
			{
				if(key!=UI.KEY_RSK) //Right softkey
					{
						typeDialog.handleKeyDown(key);
					}
				else
					{
						showingTypeView=false;
						setCommands();
					}
				
				return;
			}
			
			if (popup == null)
			{
				if (key == UI.KEY_NAV_UP)
				{
					scrollUp();
					// lastKey records the press, so keyReleased can tell a single step from the
					// end of a hold.
					lastKey = UI.KEY_NAV_UP;
				}
				if (key == UI.KEY_NAV_DOWN)
				{					
					scrollDown();
					lastKey = UI.KEY_NAV_DOWN;
				}
			}
		}
	}
	
	
	/*****************************************************************************************************************
	 * PUBLIC BUSINESS LOGICS METHODS
	 *****************************************************************************************************************/
	
	public void setActiveScreenMode()
	{
		//Now there's two ways to go, either we got some bubbles falling or we don't
		if (areIn.size() == 0)//If we have no messages falling in
		{
			// The offset is chosen so that the bubble last seen in the drop display, the last
			// resting one, the last one pushed out or the one still falling, appears where it was.
			// It equals that bubble's bounce y minus its list y: bounce y 150 and y 80 give 70. If
			// that bubble is not in the list, the view starts at the top.
			if (outGoing.size() == 0)
			{
				if (incoming == null)//And just nothing at all
				{
					main_y_offset = Constants.MAX_Y_OFFSET;
				}
				else//If we have an incoming.
				{
					main_y_offset = Constants.MAX_Y_OFFSET - incoming.getY();
				}
			}
			else //We have something on deck
			{
				if (tweetsForCurrentView != null && tweetsForCurrentView.size() > 0 && tweetsForCurrentView.contains(outGoing.lastElement()) )
				{
					main_y_offset = ((TweetMessage)outGoing.lastElement()).getBounceY()-((TweetMessage)outGoing.lastElement()).getY();
				}
				else
				{
					main_y_offset = Constants.MAX_Y_OFFSET;
				}
			}
		}
		else //We have something falling in
		{
			if (tweetsForCurrentView != null && tweetsForCurrentView.size() > 0 && tweetsForCurrentView.contains(areIn.lastElement()))
			{
				main_y_offset = ((TweetMessage)areIn.lastElement()).getBounceY()-((TweetMessage)areIn.lastElement()).getY();
			}
			else
			{
				main_y_offset = Constants.MAX_Y_OFFSET;			
			}
		}
		// Every running list animation is cleared, so the active view starts still, and a bubble
		// is then selected from the new offset.
		setStandardPositionsForBubbles();
		messagesFallingIn=false;
		bump_phase_two=false;
		bump_phase_one=false;
		bump=false;
		smallBounce=false;
		
		activeMode = true;
		highlightTweet();
		repaint();
	}
	
	public void selectLatestMessage()//Jumps to the latest message.
	{
		currentlySelected = 0;
	}
	
	public void setInActiveScreenMode()
	{
		activeMode = false;
	}
	
	/*****************************************************************************************************************
	 * PRIVATE BUSINESS LOGICS METHODS
	 *****************************************************************************************************************/
	public void drawBird(Graphics g)
	{
		if(activeMode)
		{
			int h = getHeight();
			// In active mode every row is dimmed and the opaque frame is drawn with a caption; in
			// inactive mode only the translucent frame is drawn.
			for (int i = 0; i<h; i++)
			{
				g.drawImage(blackoutImage,0,i,0);
			}
			g.drawImage(bird[birdCounter/2],100,(getHeight() - bird[birdCounter/2].getHeight())/2-10,Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x00FFFFFF);
			g.setFont(UI.mediumFont);
			g.drawString(UI.getString(113),120,(getHeight() + bird[birdCounter/2].getHeight())/2 - 10,Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			g.drawImage(bird_t[birdCounter/2],100,(getHeight() - bird[birdCounter/2].getHeight())/2-10,Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	public void drawError(Graphics g)
	{
	}

	public void paint(Graphics g)
	{
		
		// The first call only keeps the Graphics and draws nothing.
		if(drawnOnce==false)
		{	
			paintDevice=g;
			drawnOnce=true;
			return;
		}
		
		frameTime=System.currentTimeMillis();
		// Inactive drawing paints outGoing first, then the resting bubbles, then the falling one,
		// so newer bubbles appear on top; the spinner shows until update() has taken a first
		// message.
		if (!activeMode)
		{
			//inactive state
			for (int i = 0; i < outGoing.size(); i++)
			{
				((TweetMessage)outGoing.elementAt(i)).paintBounce(g);
			}
			for (int i = 0; i < areIn.size(); i++)
			{
				((TweetMessage)areIn.elementAt(i)).paintBounce(g);
			}
			if (incoming != null)
			{
				incoming.paintBounce(g);
			}
			if (retrieved == false)
			{
				drawBird(g);
			}
			
			return;
		}
		
		// Each overlay is drawn alone, with any question popup above it, and then returns, so the
		// list is not drawn under it.
		if (showTweetDialog)
		{
			tweetDialog.paint(paintDevice);
			
			if(question_popup!=null)
			{
				question_popup.paint(paintDevice,0,0);
			}
			
			return;
		}
		
		if(showingDistanceView)
		{
			locationDialog.paint(paintDevice);
			
			if(question_popup!=null)
			{
				question_popup.paint(paintDevice,0,0);
			}
			
			return;
			
		}	
		
		if(showingTrendView)
		{
			trendDialog.paint(paintDevice);
			
			if(question_popup!=null)
			{
				question_popup.paint(paintDevice,0,0);
			}
			
			return;
			
		}	
		
		if(showingTypeView)
		{
			typeDialog.paint(paintDevice);
			
			if(question_popup!=null)
			{
				question_popup.paint(paintDevice,0,0);
			}
			
			return;

		}

		if(privateMessage || newTweet || replying)
		{
			showTweetScreen();
			
			if(question_popup!=null)
			{
				question_popup.paint(paintDevice,0,0);
			}
			
			return;
			
		}	
		if (showBird)
		{
			drawBird(g);
		}
		else
		{
			if (singleScroll)
			{
				// Eases the selected bubble toward the vertical centre by at most 10 pixels per
				// frame: pos 25 moves the offset by 10, then 15 by 10, then 5 by 5, and pos 0 ends
				// the easing.
				int pos=((TweetMessage)tweetsForCurrentView.elementAt(currentlySelected)).getY() + main_y_offset - (getHeight()/2) + ((TweetMessage)tweetsForCurrentView.elementAt(currentlySelected)).getHeight()/2;
				
				if (pos < 0)
				{
					if (pos <= -10)
					{
						main_y_offset+=10;
					}
					else
					{
						main_y_offset-=pos;
					}
				}
				else if (pos > 0)
				{
					if (pos >= 10)
					{
						main_y_offset-=10;						
					}
					else
					{
						main_y_offset-=pos;						
					}
				}
				else
				{
					singleScroll = false;
				}
				
			}
		
			// While not paused, one step of the active animation runs (fall-in, small bounce or
			// bump), then bubbles draw with scrolling. When paused, they are only redrawn at the
			// current offset.
			if (!paused)
			{

				if(messagesFallingIn)
				{
					dropThem(0,4);
				}
			  	else if(smallBounce)
				{
					smallBounce(0,4);
				}
				else if(bump)
				{
					if(bump_phase_one)
					{
						bump_phase_one();
					}
					else if(bump_phase_two)
					{
						bump_phase_two();
					}
					
				}
				drawMessageBubbles();
			}
			else
			{
				try
				{
					redrawTextMessages();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}			
		}
		drawPopups();
		if(question_popup!=null)
		{
			question_popup.paint(paintDevice,0,0);
		}
	}

	
	private void drawPopups()
	{
		if(popup!=null)
			popup.paint(paintDevice,0,0);
		
		// The timer advances only on active frames. Once it expires, a popup closes when no load
		// or error is pending, and the sending, favourite and loading flags each force one close.
		if(sendTimer<sendingTime)
		{
			if (activeMode)
			{
			
				sendTimer+=60;
			}
		}
		else
		{
			if (updating==false && error == false)
			{
				hidePopup();
			}
			
			if(sending){ hidePopup(); sending=false;}
			if(createdFav){ hidePopup(); createdFav =false;}
			if(loadingTwitter){ hidePopup(); loadingTwitter =false;}
			
		}
	}
	
	
	private void showTweetScreen()
	{
		tweetScreen.update();
		tweetScreen.paint(paintDevice);
	}
	
	/**
	 * Drops the view 50 per frame until main_y_offset passes MAX_Y_OFFSET, then hands over to
	 * smallBounce.
	 */
	private void dropThem(int start, int nrOfFallingTweets)
	{
		// The two parameters are not read here; the whole view drops as one.
		main_y_offset+=50;
		if(main_y_offset>Constants.MAX_Y_OFFSET)
		{
			main_y_offset=Constants.MAX_Y_OFFSET;
			messagesFallingIn=false;
			smallBounce=true;
		}
	}
	private void smallBounce(int start, int nrOfFallingTweets)
	{
		// Runs for 14 frames over the first bubbles, up to 4 of them. It then restores the resting
		// layout and pauses, so the list stops redrawing its animation.
		if(bounce_counter>13)
		{
			smallBounce=false;
			bounce_counter=0;
			setStandardPositionsForBubbles();
			paused=true;
			return;
		}
		
		int upTo=nrOfFallingTweets;
		int allTweets=tweetsForCurrentView.size();
		
		if(nrOfFallingTweets>allTweets)
			upTo=allTweets;
			
		for(int cnt=start; cnt<start+upTo; cnt++)
		{
			TweetMessage tm = (TweetMessage)tweetsForCurrentView.elementAt(cnt);
			tm.modify_y(smallBounceArray[bounce_counter]+cnt*2);
		}
		
		bounce_counter++;
	}
	
	private void bump_phase_one()
	{
		// After two frames, control passes to phase two.
		if(bump_cnt_one>1)
		{
			bump_phase_one=false;
			bump_phase_two=true;
			bump_cnt_one=0;
			return;
		}
		main_y_offset+=bump_array_one[bump_cnt_one];
		bump_cnt_one++;	
	}
	
	private void bump_phase_two()
	{
		// After twelve frames the bump ends, and the bubble nearest the centre is selected.
		if(bump_cnt_two>11)
		{
			bump_phase_two=false;
			bump_cnt_two=0;
			highlightTweet();
			bump=false;
			return;
		}
		
		main_y_offset-=bump_array_two[bump_cnt_two];
		bump_cnt_two++;	
	}
	
	private void drawMessageBubbles() 
	{
		// The clamp is checked before this frame's speed is added, so the offset can pass a limit
		// by one frame's speed until the next frame pulls it back.
		if(withinBounds())
		{
			main_y_offset+=scrollSpeed;
		}
		
		// Held so that a reply clearing the list cannot empty it between size and elementAt.
		synchronized(tweetsForCurrentView)
		{
			int nrOfBubbles=tweetsForCurrentView.size();

			for(int cnt=0; cnt<nrOfBubbles; cnt++)
			{
				TweetMessage tm = (TweetMessage)tweetsForCurrentView.elementAt(cnt);
				tm.paint(paintDevice,main_y_offset,cnt==currentlySelected && activeMode,activeMode);
			}
		}
		
		if(decreaseSpeed)
		{
			decreaseSpeed();
		}
			
	}

	
	public void computePositionsForBubbles()
	{
		//In case of scrolldown etc get the actual positions.
		
		int nrOfBubbles = tweetsForCurrentView.size();

		// Sets landing targets with the same 20-pixel gaps and marks each bubble as not landed,
		// but leaves y itself unchanged.
		int landing_position = 20;
		
		for(int cnt = 0; cnt < nrOfBubbles; cnt++)
		{
			TweetMessage bubble = (TweetMessage)tweetsForCurrentView.elementAt(cnt);
			
			bubble.setLandingPosition(landing_position);
			bubble.setLanded(false);
			
			landing_position += GAP_BETWEEN_MESSAGES + bubble.getHeight();
		}
	}
	
	/**
	 * Resting layout starts at y 20, with each bubble placed below the previous one plus a gap of
	 * 20. min_y_offset is the scroll limit that brings the last bubble's top to 20 below
	 * MAX_Y_OFFSET.
	 */
	public void setStandardPositionsForBubbles()
	{
		int nrOfBubbles = tweetsForCurrentView.size();

		int y_pos = 20;
		
		for(int cnt = 0; cnt < nrOfBubbles; cnt++)
		{
			TweetMessage bubble = (TweetMessage)tweetsForCurrentView.elementAt(cnt);
			bubble.setY(y_pos);
			bubble.setLandingPosition(y_pos);
			bubble.setLanded(true);
			y_pos += GAP_BETWEEN_MESSAGES + bubble.getHeight();
			
		}
		if(nrOfBubbles>0)
		{
			min_y_offset=Constants.MAX_Y_OFFSET-((TweetMessage)tweetsForCurrentView.elementAt(nrOfBubbles-1)).getY()+GAP_BETWEEN_MESSAGES;
		}
	}

	
	public void refresh()
	{
		showBird=true;
		// Settings are saved before the forced request, so the chosen view, range and term
		// persist.
		callingMidlet.saveSettings(current_preference,range,trend);
		requestTimeLine(current_preference,true);
	}
	

	
	
  public void notifyRangeUpdated(int range)
  {
	  showingDistanceView=false;
	  int oldrange=this.range;
	  this.range=range;
	  current_preference=NEARBY;
	  
	  // The reload happens only when the view or the range differs from before the dialog opened;
	  // changedTimeLine makes the new list fall in rather than bump.
	  if(old_preference!=current_preference || oldrange !=this.range)
	  {
			changedTimeLine=true;

		  refresh();	  
	  }
	  setCommands();
  }
  
  public void notifyTrendUpdated(String trend)
  {
	  showingTrendView=false;
	  String oldtrend=this.trend;
	  this.trend=trend;
	  current_preference=TRENDS;
	  System.out.println(this.trend+" - "+oldtrend);
	  
	  if(old_preference!=current_preference || !this.trend.equals(oldtrend))
	  {
			changedTimeLine=true;

		  refresh();	 
	  }
	  setCommands();
  }
  
  
  public void notifyTypeUpdated(int type)
  {
	  // TRENDS and NEARBY first open their follow-up dialog, and the view switches later in the
	  // matching notify method. Any other type switches at once and reloads if it differs.
	  if(type==TRENDS)
	  {
		  old_preference=current_preference;		  
		  if(trendDialog==null)
		  {
			  trendDialog=new TwitterTrendDialog(this, null);
			  trendDialog.setDimensions(220,UI.SCREEN_HEIGHT);
		  }
		  
		  trendDialog.reset();
		  showingTrendView=true;
	  }
	  else if(type==NEARBY)
	  {
		  old_preference=current_preference;
		  if(locationDialog==null)
		  {
			  locationDialog=new TwitterLocationDialog(this, null);
			  locationDialog.setDimensions(220,UI.SCREEN_HEIGHT);
		  }
		  
		  locationDialog.reset();
		  
		  showingDistanceView=true;
	  }
	  else
	  {
		  old_preference=current_preference;
		  current_preference=type;
		  if(old_preference!=current_preference)
		  {
			  changedTimeLine=true;

			  refresh();	  
		  }
	  }	  
	  
	  showingTypeView=false;
	  
	  setCommands();	  
  }
  
  
	 /**
	  * A request is skipped while another is running unless override is set. The returned id is
	  * kept per view so twitterEvent can match the reply. This, the key and the command handlers
	  * hold the canvas's lock, under which APIHandler hands over a failure it has at once (a nearby
	  * search with no position): it is handled only after the id is kept and the caller is done.
	  */
	 public synchronized void requestTimeLine(int pref,boolean override)
	 {
		 if(updating && !override)
		 {
			 System.out.println("Already updating");
			 return;
		 }
	
		 System.out.println("getting for screen: "+pref);
		 // Clearing cancelled lets twitterEvent accept this request's reply. A pref matching no
		 // case sends nothing and leaves updating as it was.
		 cancelled=false;
		 
		 switch(pref)
		 {
		 	case TwitterCanvas.MY_TIMELINE:	 
		 			my_timeline_id=TwitterClient.apiHandler.getFriendsTimeline(null,null,-1,-1,this,statusParser);
		 			updating=true;
		 			break;
		 	case TwitterCanvas.NEARBY:
				nearby_id=TwitterClient.apiHandler.searchLocation((range),TwitterClient.useKilometers,true,-1,-1,this,jsonParser);
				updating=true;
				break;
		 	case TwitterCanvas.TRENDS:
		 		trends_id=TwitterClient.apiHandler.searchAny(trend,-1,-1,this,jsonParser);
		 		updating=true;
		 		break;
		 	case TwitterCanvas.PUBLIC_TIMELINE:
		 			public_timeline_id=TwitterClient.apiHandler.getPublicTimeline(this,statusParser);
					updating=true;    			
		 			break;
		 }
		 
	 }
	 
	  
	 public TwitterPopup showQuestionPopup(int string,QuestionListener listener)
	 {
		 // Any earlier question popup is replaced, and the commands switch to Yes and No.
		 question_popup=null;
		 question_popup = new TwitterPopup(null,0,string,10,(UI.SCREEN_HEIGHT-100)/2,100,UI.mediumFont,listener);
		 setCommands();
		 repaint();
		 
		 return question_popup;
		 
	 }
	 
	  private void redrawTextMessages()
	  {
		  int nrOfBubbles = tweetsForCurrentView.size();
		  // Bubbles draw from last to first, so earlier bubbles cover later ones where they
		  // overlap.
		  for (int cnt = nrOfBubbles-1; cnt > -1; cnt--)
		  {
			  TweetMessage tm = (TweetMessage)tweetsForCurrentView.elementAt(cnt);
			  tm.paint(paintDevice,main_y_offset,cnt==currentlySelected && activeMode,activeMode);
		  }
	  }

	  private void scrollDown()
	  {
		  scrollSpeed = -Constants.DEFAULT_SPEED;
		  paused = false;
		  scrolling = true;
	  }
	  
	  private void scrollUp()
	  {
		 scrollSpeed = Constants.DEFAULT_SPEED;
		 paused = false;
		 scrolling = true;
	  }
	  
	  /**
	   * Clamps main_y_offset between min_y_offset and MAX_Y_OFFSET. At either end, scrolling stops
	   * and the first or last bubble is selected.
	   */
	  private boolean withinBounds()
	  {
		  if(main_y_offset>Constants.MAX_Y_OFFSET)
		  {
			  main_y_offset=Constants.MAX_Y_OFFSET;
			  scrollSpeed=0;
			  decreaseSpeed=false;
			  paused=true;
			  currentlySelected = 0;
			  return false;
		  }
		  
		  if(main_y_offset<min_y_offset)
		  {
			  main_y_offset=min_y_offset;
			  scrollSpeed=0;
			  decreaseSpeed=false;
			  paused=true;
			  currentlySelected = tweetsForCurrentView.size()-1;
			  return false;
		  }
		  
		  return true;
	  }
	  
		private void startScheduler()
		{
			// The Scheduler constructor starts its own thread, which waits until resume is called.
			scheduler = new Scheduler(this);
			paused = false;
		}
	  
	  private class Scheduler implements Runnable 
	  {
		private TwitterCanvas canvas;
		private boolean pause;
		private int gcCounter = 0;
		private boolean schedulerExit = false;
		
		public Scheduler(TwitterCanvas owner)
		{
			// The first message may drop as soon as the thread runs, because bounceWait starts at
			// the current time.
			bounceWait = System.currentTimeMillis();
			bounceState = BOUNCE_WAITING;
			
			// Save reference to owner Canvas
			canvas = owner;
			pause = true;

			// Start a thread that periodically updates and repaints the canvas.
			Thread t = new Thread(this);
			t.start();
		}

		public void pause() 
		{
			pause = true;
		}

		public void resume()
		{
			pause = false;
			synchronized(this)
			{
				notifyAll();
			}   
		}

		public void exit()
		{
			// resume is also called so that a thread waiting while paused wakes up.
			schedulerExit = true;
			resume();
		}

		/**
		 * Long running method called from thread to advance the animation 
		 * and send repaint requests.
		 */
		public void run() 
		{
			// The loop ends on the shared static exit flag that endRefresh sets.
			while (TwitterCanvas.exit == false)
			{
				while (pause)
				{
					System.out.println("Thread sleeping");
					synchronized (this) 
					{
						try {
							// Checked again under the lock, so a resume just before cannot be missed.
							if (pause)
								wait();
						}
						catch(Exception e) 
						{
							e.printStackTrace();
						}
					}
					System.out.println("Thread waking");
				}
				// The drop display advances only while inactive; repaint is requested on every
				// tick, and a collection is asked for every tenth tick, about every 600 ms.
				birdCounter = (birdCounter + 1) % 20;
				
				if (!activeMode)
				{
					update();
				}
				
				
				canvas.repaint();
				
				gcCounter++;
				
				if (gcCounter == 10)
				{
					System.gc();
					gcCounter = 0;
				}
						
				try 
				{
					Thread.sleep(60);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	  }
	  
	  
	  public void update()
		{
			switch (bounceState)
			{
				case BOUNCE_WAITING:
					
					if (System.currentTimeMillis() >= bounceWait)
					{
						TweetMessage nextIn = tweetQueue.getNext();
						
						if (nextIn != null)
						{
							retrieved = true;
							
							int height = nextIn.getHeight();
							// A bubble at least as tall as the area sends every resting bubble to
							// outGoing and falls straight to the bottom.
							if (height >= bounceArea)
							{
								while(!areIn.isEmpty())
								{
									outGoing.addElement(areIn.firstElement());
									areIn.removeElementAt(0);
								}
								startShunting = -9999;
								bounceState = BOUNCE_INCOMING;
								
								incoming = nextIn;
								incoming.setBounceY(-incoming.getHeight());
								
								break;
							}
							
							int currentH = -1;
							boolean first = true;
							// Oldest resting bubbles move out until the stack plus the newcomer
							// fits, and startShunting comes from the stack as it was first
							// measured. One resting bubble of height 60 gives 80; a newcomer of 50
							// fits (130 ≤ 177), so startShunting is 30 + 177 - 80 - 50 = 77.
							do
							{
								if(!first)
								{
									outGoing.addElement(areIn.firstElement());
									areIn.removeElementAt(0);
								}
								currentH = 0;
								for (int i = 0; i < areIn.size(); i ++)
								{
									currentH = currentH + ((TweetMessage)areIn.elementAt(i)).getHeight(); 
									currentH += bounceDelimit;
								}
								
								if (first)
								{
									first=false;
									if(currentH==0)
									{
										startShunting = -9999;
									}
									else
									{
										startShunting = bounceStart + bounceArea - currentH - nextIn.getHeight();
									}
								} 
							}while(currentH + height > bounceArea);
							
							bounceState = BOUNCE_INCOMING;
							
							incoming = nextIn;
							incoming.setBounceY(-incoming.getHeight());
						}	
					}
					
					break;
					
					
				case BOUNCE_INCOMING:

					// The newcomer starts just above the top at minus its height and falls 15 per
					// tick. In an empty area it stops where its bottom meets 207.
					incoming.incBounceY(bounceFallSpeed);
					if (startShunting == -9999)
					{
						int p = bounceStart + bounceArea - incoming.getHeight();
						if (incoming.getBounceY() >= p)
						{
							incoming.setTargetY(p);
							areIn.addElement(incoming);
							incoming = null;
							
							bounceCounter = 0;
							bounceState = BOUNCE_BOUNCING;
						}
					}
					else if(incoming.getBounceY() >= startShunting)
					{
						areIn.addElement(incoming);
						incoming = null;
						
						// Targets are assigned from the bottom up. In the example, the older
						// bubble of height 60 gets 207 - 60 = 147 and the newcomer of height 50
						// gets 147 - 20 - 50 = 77.
						int tH = bounceStart + bounceArea;
						for (int i = 0; i < areIn.size(); i++)
						{
							TweetMessage tm = (TweetMessage)areIn.elementAt(i);
							tH = tH - tm.getHeight();
							tm.setTargetY(tH);
							tH = tH - bounceDelimit;
						}
						bounceState = BOUNCE_SHUNTING;
					}
					break;
					
				case BOUNCE_SHUNTING:
					boolean done = true;
					// Each resting bubble moves 15 per tick toward its target; all but index 0
					// snap exactly to it. The bounce starts once every one has reached its target.
					for (int i = 0; i < areIn.size(); i++)
					{
						TweetMessage tm = (TweetMessage)areIn.elementAt(i);
						if(tm.getBounceY() < tm.getTargetY())
						{
							tm.incBounceY(bounceFallSpeed);
						}
						if(tm.getBounceY() >= tm.getTargetY())
						{
							if (i > 0)
							{
								tm.setBounceY(tm.getTargetY());
							}
						}
						else
						{
							done = false;
						}
					}
					for (int i = 0; i < outGoing.size(); i++)
					{
						TweetMessage tm = (TweetMessage)outGoing.elementAt(i);
						tm.incBounceY(bounceFallSpeed);
						if(tm.getBounceY()>=getHeight())
						{
							// A bubble that has fallen off screen is moved far above the top
							// before removal, so it lies off screen if it is drawn again before
							// re-entering.
							tm.setBounceY(-1000);
							outGoing.removeElementAt(i);
							i--;
						}
					}
					if (done)
					{
						bounceCounter = 0;
						bounceState = BOUNCE_BOUNCING;
					}
					
					break;
					
				case BOUNCE_BOUNCING:

					TweetMessage tm = (TweetMessage)areIn.firstElement();
					// One offset per tick relative to the target; after 30 ticks, about 1.8 s at
					// 60 ms, the display waits before the next message.
					tm.setBounceY(tm.getTargetY() + bounceArray[bounceCounter]);

					bounceCounter ++;
					if (bounceCounter == bounceArray.length)
					{
						bounceWait = System.currentTimeMillis() + 3000;//3 sec X (msec/sec) - spacing between messages.
						bounceState = BOUNCE_WAITING;
					}
					for (int i = 0; i < outGoing.size(); i ++)
					{
						tm = (TweetMessage)outGoing.elementAt(i);
						tm.incBounceY(bounceFallSpeed);
						if(tm.getBounceY()>=getHeight())
						{
							outGoing.removeElementAt(i);
							i--;
						}
					}
					
					break;
			}
		}
	  
	  /**
	   * Queue for one view at a time: messages tagged with another view are ignored, and a change
	   * of view empties it.
	   */
	  public class TweetQueue
		{
			private Vector v;
			private long newest;
			private int currentType;
			
			public TweetQueue()
			{
				v = new Vector(20);
				newest = -1;
				currentType=-1;
			}
			
			public void add(TweetMessage t,int type)
			{
				if(type!=current_preference)
				{
					return;
				}
				else
				{
					if(currentType==-1)
					{
						currentType=type;
					}
					else if(currentType!=type)
					{
						v.removeAllElements();
						newest=-1;
						currentType=type;
					}
				}
				
				long messageID = Long.parseLong(t.getTweet().messageId);
				
				// An id at or below the newest seen only replaces a queued copy with the same id,
				// and otherwise is dropped. Newer ids are appended, and the oldest is discarded
				// beyond 20.
				if (messageID <= newest)
				{
					for (int i = 0; i < v.size(); i++)
					{
						if (t.getTweet().messageId.equalsIgnoreCase(((TweetMessage)v.elementAt(i)).getTweet().messageId))
						{
							v.setElementAt(t,i);
							return;
						}
					}
					return;
				}
				
				newest = messageID;
				v.addElement(t);
				if (v.size() > 20)
				{
					v.removeElementAt(0);
				}
			}
			
			public TweetMessage getNext()
			{
				// Hands out the oldest queued message first, or null when the queue is empty.
				if (v.isEmpty())
				{
					return null;
				}
				TweetMessage t = (TweetMessage)v.firstElement();
				v.removeElementAt(0);
				return t;
			}
			
			public Vector getAll()
			{
				return v;
			}
			
			public void removeAll()
			{
				v.removeAllElements();
			}
		}
	  
      
	  
	    public void startRefresh()
	    {
	    	// The refresh thread is static and is made only once. Later calls clear the pause and
	    	// wake it through the same object its loop waits on.
	    	if(t==null)
	    	{
	    		t = new Thread(refreshRunnable);
	    		t.start();
	    	}
	    	else
	    	{
		    	threadPaused = false;
				synchronized(refreshRunnable)
				{
					refreshRunnable.notify();
				}   	    		
	    	}
	    }
	    
	    public void pauseRefresh()
	    {
	    	threadPaused = true;
	    }
	    
	    public void endRefresh()
	    {
	    	threadPaused = false;
	    	// exit ends both the refresh loop and the scheduler loop. Both threads are woken, and
	    	// the interrupt cuts short a refresh thread that is sleeping.
	    	exit = true;
	    	nextUpdate = -1;
	    	
	    	if (scheduler!=null)
	    	{
	    		scheduler.exit();
	    	}
	    	
			if (t!=null) 
			{
				synchronized(refreshRunnable)
				{
					refreshRunnable.notify();
				}
				t.interrupt();
			}
	    }
  
	  
	    public void openTextBox(TextBox l)
		{
			System.out.println("openTextbox");
			textListener=l;
			tb=null;
			tb = new javax.microedition.lcdui.TextBox("", l.getString(), l.getMaxSize(), 0);
			tb.addCommand(textOkCommand);
			tb.addCommand(textBackCommand);
			tb.setCommandListener(this);
			// Password fields get EMAILADDR with PASSWORD, fields not marked capitalized get
			// EMAILADDR, and all others get no constraints.
			if(l.isPassword())
			{
				tb.setConstraints(TextField.EMAILADDR | TextField.PASSWORD);
			}
			else if(!l.isCapitalized())
			{
				tb.setConstraints(TextField.EMAILADDR);
			}
			else
			{
				tb.setConstraints(0);
			}
			TwitterClient._instance.openTextBox(tb);
		}
      
	  // Background timeline refresh thread and its shared state
	  private static Thread t = null;
	  /**
	   * -1 means no timed refresh is due; each finished or failed load sets it again unless
	   * update_delay is 100.
	   */
	  private static long nextUpdate = -1;
	  private static boolean exit = false;
	  private static boolean threadPaused = false;
      
      /**
       * Waits while paused or while refresh is off. Then, if a refresh is due and the canvas is
       * inactive, it clears nextUpdate and makes a non-forced request, or else sleeps until the
       * due time.
       */
      private Runnable refreshRunnable = new Runnable()
	    {
	        public void run()
	        {
	            while (TwitterCanvas.exit == false)
	            {
	  	            synchronized(this)
	  	            {
	                    while( (threadPaused || update_delay == 100) && (TwitterCanvas.exit == false) )
	                    {
							try
							{
		                       	wait();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
	                    }
	                }  
	            	long now = System.currentTimeMillis();
	            	//If we shouldn't update or we are in compose mode just sleep a second.
	            	if(nextUpdate != -1 && !activeMode)
	            	{	            		
		            	if (nextUpdate <= now)
		            	{
		            		// Checked again because the rate or the pause may have changed during
		            		// the sleep; the reply handler sets nextUpdate afresh.
		            		if (update_delay!=100 && !threadPaused)
		            		{
			            		nextUpdate = -1;
			            		requestTimeLine(current_preference,false);
		            		}
		            	}
		            	else
		            	{
		            		System.out.println("Sleeping "+(nextUpdate-now));
		            		try
		            		{
		            			Thread.sleep(nextUpdate-now);
		            		}
		            		catch(Exception e)
		            		{
		            		
		            		}
		            	}
	            	}
	            	else
	            	{
	            		try
	            		{
	            			Thread.sleep(1000);
	            		}
	            		catch(Exception e)
	            		{
	            		
	            		}
	            	}
	            }    
	        }
	    }; 
}
