/*
 * Compose screen for new tweets, replies, retweets and direct messages. A set method primes the
 * title, text and type before the screen is shown, and OK sends through apiHandler according to
 * that type. When location is enabled and the check box is ticked, updateMyLocation's returned id
 * is kept, and the tweet goes out only when twitterEvent sees that id. Keys go first to the active
 * text box, and the right soft key always closes the screen through doneMessage.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.TextLabel;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TweetScreen extends Window implements APIListener {

	private static final int TWITTER_TEXTBOX = 0;
	private static final int TWITTER_TYPE_NEW = 0;
	private static final int TWITTER_TYPE_REPLY = 1;
	private static final int TWITTER_TYPE_FORWARD = 2;
    private static final int TWITTER_TYPE_DIRECT_MESSAGE =3;
	/**
	 * Set by setReplyto; username is also set by setDirectMessage.
	 */
	private String messageID = "";
	private String username = "";

    /* Used to get the response from the location call*/
    int locID = -1;

	private static final int TWITTER_CHECK_ID = 1;
	private TwitterCheckBox checkBox = null;

	/**
	 * One of the TWITTER_TYPE values, chosen by the last set method called; 0 means a new tweet.
	 */
	private int type = 0;

	private TwitterTextBox textbox;
	private TextLabel title;

	private TwitterButton _button;

	public TweetScreen(Canvas parent, Window screen) {
		super(parent, screen);
		title = new TextLabel(this, 199,UI.mediumFont,0,40);
		title.setAlignment(UI.ALIGN_CENTER);
		title.setColors(0x8EBAC6, 0x08627A);
		title.setPosition(0, 40);
		_w = 220;

		textbox = new TwitterTextBox(this, TWITTER_TEXTBOX, 10,0, UI.smallFont,false);
		textbox.setMinimumHeight(88);
		textbox.setMaxSize(140);
		// checkBox exists only when useLocation was true here, and every later use checks the same
		// flag, so the flag must not turn on after construction.
		if(TwitterClient.useLocation){
			checkBox = new TwitterCheckBox( this, TWITTER_CHECK_ID );
			checkBox.setFont(UI.smallFont);
			checkBox.setLabel(1);
			checkBox.setPosition(20, (TwitterCanvas.largeScreen)? 243:183);
			checkBox.set();
		}
		_button = new TwitterButton( this, Constants.ID_OK, 104, Constants.UNDEFINED, UI.mediumFont, null );
		_button.setPosition(66, (TwitterCanvas.largeScreen)? 275:215);
		_button.setDimensions(120,0);
		_button.setAlignment(UI.ALIGN_CENTER);
		_currentWidget = 1;
		textbox.activate();
	}

	public void activate() {
		Canvas._activeScreen = this;
		_active = true;
		_currentWidget = 1;
        textbox.activate();
		if(TwitterClient.useLocation){
			checkBox.deactivate();
			// The check box state is reloaded from addLocation on each activation; 1 means ticked.
			if(TwitterClient.addLocation == 1){
				checkBox.set();
			}
			else{
				checkBox.unset();
			}
			
		}
		_button.deactivate();
	}

	// Right soft key closes the screen; keys the text box doesn't use move the focus
	public boolean handleKeyDown(int key) {
		// The right soft key always closes the screen, even while the text box is active, so the
		// later right soft key case in the switch is never reached.
		if (key == UI.KEY_RSK) {
			textbox.deactivate();
			if(TwitterClient.useLocation){
				checkBox.deactivate();
			}
			_button.deactivate();
			((TwitterCanvas)_canvas).doneMessage(false,true);
			return true;
		}

		// Keys the text box doesn't handle: select opens the editor, digits, '#' and '*' are
		// swallowed, and anything else leaves the text box and goes to Window.
		if (textbox.isActive()) {
			if (textbox.handleKeyDown(key))
				return true;

			switch (key) {
            
            case UI.KEY_RSK:
				textbox.deactivate();
				if(TwitterClient.useLocation){
					checkBox.deactivate();
				}
				_button.deactivate();
				((TwitterCanvas)_canvas).doneMessage(false,true);
				return true;
			case UI.KEY_MSK:
				widgetEvent(Constants.ID_EDIT,0);
				break;

			default:
				if (key >= UI.KEY_NUM_0 && key <= UI.KEY_NUM_9 || key == '#' || key == '*')
					return true;
				textbox.deactivate();
				break;
			}

		}

		return super.handleKeyDown(key);
	}
	public void deactivate(){
		super.deactivate();
	}

	public boolean handleKeyUp(int key) {
		return textbox.handleKeyUp(key);
	}

	public boolean handleLongPress(int key) {
		return textbox.handleLongPress(key);
	}

	public void selectNextWidget() {
		super.selectNextWidget();
		((TwitterCanvas)_canvas).setCommands();
	}
	
	public void selectPrevWidget() {
		super.selectPrevWidget();
		((TwitterCanvas)_canvas).setCommands();
	}

	/**
	 * The checks run text box, then button, then check box state; with location off and nothing
	 * active, 1 is returned, the same as for the button.
	 */
	public int getActiveComponent() {
		if (textbox.isActive())
			return 10;
		else if (_button.isActive())
			return 1;
		if(TwitterClient.useLocation){
			if (checkBox.isChecked())
				return 12;
			else
				return 11;
		}
		else{
			return 1;
		}
	}

	public void update() {
		super.update();
	}

	public void paint(Graphics g) {
		// The background is drawn before the widgets so they appear on top; it sits lower on large
		// screens.
		g.drawImage(TwitterClient.createGradient(230, 240, Constants.GRADIENT_SMOOTH_BLUE, 255), 5, (TwitterCanvas.largeScreen) ? 80:20,0);

		super.paint(g);
		g.setColor(0);
		g.setFont(UI.smallFont);
		// Shows the remaining character count right-aligned at x 230, under the text box.
		g.drawString( Integer.toString(textbox.getCharsLeft()), 230, (TwitterCanvas.largeScreen) ? 235:175,Graphics.RIGHT | Graphics.TOP );
	}

	public void handlePointerDown(int x, int y) {

	}
	public void clear() {
		textbox.setString("");
	}

	public void widgetEvent(int id, int data) {
        System.out.println("widgetEvent " +id);
		if (id == Constants.ID_OK){
			// Text over 140 characters only shows a popup and sends nothing.
			if(textbox.getString().length() > 140){
				((TwitterCanvas)_canvas).showPopup(77,false);
			}
			else{
                if(TwitterClient.useLocation && checkBox.isChecked()){
                    // The id is kept so that twitterEvent can tell when this location request
                    // answers; meanwhile the screen closes with a popup.
                    locID = TwitterClient.apiHandler.updateMyLocation(this);
                    textbox.deactivate();
                    if(locID == -1){ //no location request was started
                        sendTweet(true);
                    }
                    else{
                        ((TwitterCanvas)_canvas).doneMessage(true,false);
                    }
                }
                else{
                    sendTweet(true);
                }
                System.out.println("Location id "+locID);
			}
		}
		else if (id == Constants.ID_EDIT)
			((TwitterCanvas)_canvas).openTextBox(textbox);
		else if (id == TWITTER_CHECK_ID) {
			((TwitterCanvas)_canvas).setCommands();
		}
	}

	/**
	 * Sends by type and then closes the screen; any other type sends nothing but still closes it.
	 */
	public void sendTweet(boolean popup){//Used to send the message
		int connID = -1;
		if(type == TWITTER_TYPE_NEW){
			connID = TwitterClient.apiHandler.tweet(textbox.getString(),this);
		}
		else if(type == TWITTER_TYPE_REPLY){
			connID = TwitterClient.apiHandler.tweetReply(textbox.getString(), messageID, username,this);
		}
		else if(type == TWITTER_TYPE_FORWARD){//RT
			// Retweet text is cut to 140 characters before sending.
			if(textbox.getString().length() > 140){
				connID = TwitterClient.apiHandler.tweet(textbox.getString().substring(0, 140),this);
			}
			else{
				connID = TwitterClient.apiHandler.tweet(textbox.getString(),this);
			}
		}
		else if(type == TWITTER_TYPE_DIRECT_MESSAGE){
			connID = TwitterClient.apiHandler.sendPrivateMessage(username, textbox.getString(), this);
		}
		textbox.deactivate();
		((TwitterCanvas)_canvas).doneMessage(popup,false);
	}

	public void twitterEvent(int ID, String response) {
        // Responses with any other id are ignored; the delayed send shows no popup.
        if(ID == locID){
            System.out.println("Got loc id");
            sendTweet(false);
        }

	}
	public void setNew(){
		title.setTitle(199);
		textbox.setString("");
		type = TWITTER_TYPE_NEW;
	}

	public void setReplyto(String username, String messageID){
		this.username = username;
		this.messageID = messageID;
		title.setTitle(129);
		// Prefills "@name " so the reply starts with the mention.
		textbox.setString( "@" + username + " ");
		type = TWITTER_TYPE_REPLY;
	}

	public void setReTweet( String username, String message){
		title.setTitle(132);
		// Produces " RT @name: text" with line breaks flattened to spaces, and puts the caret at
		// the start so words can be added in front.
		textbox.setString( " RT @" + username + ": "+cleanText(message));
		textbox.caretToStart();
		type = TWITTER_TYPE_FORWARD;
	}
    
    
    public void setDirectMessage(String screen_name, String message){
        title.setTitle(17);
        textbox.setString("");
        this.username = screen_name;
        textbox.caretToStart();
        type = TWITTER_TYPE_DIRECT_MESSAGE;
    }

	// cleans up a string by removing invalid characters
	private String cleanText(String in){
		in = in.replace( '\n', ' ');
		in = in.replace( '\r', ' ');
		in = in.replace( '\u2029', ' ');
		return in;
	}

	public void cancel(){
		System.out.println("TweetScreen.cancel");
	}

	public void languageUpdate(){
		title.updateWidth();
		_button.reCenter();
	}
}
