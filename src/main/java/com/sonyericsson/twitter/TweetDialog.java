/*
 * Shows one tweet in an AvatarButton with a list of reply, retweet and either favorite or remove
 * buttons below it. setTweet must be called before keys arrive, because it creates both widgets
 * that handleKeyDown uses. Focus is either inside the avatar button's text and links or in the
 * button list. Up and down move it between them and call setCommands on the canvas after each
 * switch. Reply, retweet and favorite events hand the stored tweet to TwitterCanvas, and other ids
 * go to the parent.
 */
package com.sonyericsson.twitter;

import javax.microedition.lcdui.Graphics;

import se.lorrovio.ui.ButtonList;
import se.lorrovio.ui.Canvas;
import se.lorrovio.ui.UI;
import se.lorrovio.ui.Window;

public class TweetDialog extends TwitterDialog implements APIListener{
	
	/**
	 * Null until setTweet runs, and both handleKeyDown and linkActive read it.
	 */
	AvatarButton _userButton = null;
	
	String _screenName;
	String _profileName;
	ButtonList _buttons;
	Tweet _t;
	/**
	 * Id of the last widget event, recorded before it is dispatched.
	 */
	int _id = -1;
    /**
     * Picks the remove button over the favorite button in setTweet.
     */
    boolean favorite;

    
	public TweetDialog( Canvas canvas, Window parent){		
		super( canvas, parent);
		this.favorite = false;
		_x = 5;
		_y = 10;
		_w = 230;
		// Only this constructor sizes the dialog for large screens; the favorites constructor
		// always uses 265.
		if(TwitterCanvas.largeScreen){
			_h = 377;
		}
		else{
			_h = 265;
		}
	}

    public TweetDialog(Canvas canvas, Window parent, boolean favorites){
        super( canvas, parent);
        this.favorite = favorites;
        _x = 5;
        _y = 10;
        _w = 230;
        _h = 265;
    }
	public boolean handleKeyDown(int key){
		switch(key){
		case UI.KEY_MSK: // select
			// With the avatar button focused, select opens its current link; any exception from
			// platformRequest is ignored.
			if(_userButton.isActive()){
				try {
					TwitterClient._instance.platformRequest(_userButton.getLink());
				} catch (Exception e) {
				}
				return true;
			}
			_buttons.handleKeyDown(key);
			return true;
		case UI.KEY_NAV_DOWN: // down
			if(_userButton.isActive()){
				// Down walks through the links; past the last one, focus drops to the first
				// button.
				if(!_userButton.nextLink()){
					_userButton.deactivate();
					_buttons.activate();
					_buttons.selectButton(0);
					((TwitterCanvas)_canvas).setCommands();
					return true;
				}
				return true;
			}
			
			_buttons.handleKeyDown(key);
			return true;
		case UI.KEY_NAV_UP: // up
			if(_userButton.isActive()){
				// If there is no earlier link and no text to focus, the list gets the key.
				if(!_userButton.prevLink() && !_userButton.activateText()){
					return _buttons.handleKeyDown(key);
				}
				return true;
				
			}
			// Up from the first button moves into the avatar's last link, or stays with the list
			// if there is none.
			if(_buttons.getIndex() == 0){
				if(!_userButton.activeLastLink()){
					return _buttons.handleKeyDown(key);
				}
				_buttons.deactivate();
				_userButton.activate();
                ((TwitterCanvas)_canvas).setCommands();

                return true;
			}
			else{
				_buttons.handleKeyDown(key);
				return true;
			}
		default:
			return super.handleKeyDown(key);
		}
	}
	
	
	public void setTweet(Tweet t){
		_t = t;

		// Widgets are rebuilt on every call, so old ones are removed first.
		removeAllWidgets();
		_userButton = new AvatarButton( this, -1, t, UI.smallFont, UI.largeFont );
		_userButton.setColors(0x000000, 0x000000 );
		_userButton.setTextColors(0x08627A, 0x08627A );
		_userButton.setPosition(5,5);
		_userButton.setDimensions(_w-10,0);
		
		// The list's placement uses the avatar button's height plus 20, so it must be built after
		// that button is sized.
		_buttons = new ButtonList( this, 0, 10, _userButton.getHeight()+20, 210 );
		_buttons.setAlignment(UI.ALIGN_CENTER);

		
		_buttons.addButton( new TwitterButton(null, Constants.ID_REPLY_TWEET, 129, Constants.UNDEFINED, UI.mediumFont,null) );
		_buttons.addButton( new TwitterButton(null, Constants.ID_RETWEET, 132, Constants.UNDEFINED,UI.mediumFont, null) );
        if(favorite){
            _buttons.addButton( new TwitterButton(null, Constants.ID_REMOVE, 126,Constants.UNDEFINED,UI.mediumFont,null) );
        }
        else{
            _buttons.addButton( new TwitterButton(null, Constants.ID_FAVORITE, 33,Constants.UNDEFINED,UI.mediumFont,null) );
        }
		_screenName = t.screenname;
	
		// Focus defaults to the first button but moves to the avatar button when its text can be
		// focused.
		selectFirstWidget();
        _userButton.deactivate();
        _buttons.activate();
        _buttons.selectButton(0);
        if(_userButton.activateText()){
            _userButton.activate();
            _buttons.deactivate();
        }else{   
		    selectNextWidget();
        }
	}	
	
	public void update(long deltaTime){
		
	}
	
	public void paint(Graphics g){
		if(_active){
			
		}
		super.paint(g);
	}

	public void widgetEvent(int id, int event){
		_id =id;
		switch(id){
		
		case Constants.ID_REPLY_TWEET: // reply
			((TwitterCanvas)_canvas).showReplyTweet(_t);
			break;
		case Constants.ID_RETWEET: // retweet
			((TwitterCanvas)_canvas).showForwardTweet(_t);
			break;
        // ID_REMOVE, used in place of ID_FAVORITE for favourites, isn't handled here and goes to the
        // parent.
        case Constants.ID_FAVORITE: // favorite
            ((TwitterCanvas)_canvas).createfavorite(_t);
			break;
		default:
			super.widgetEvent(id,event);
			break;
		}
	}

	public void activate(){
		_active = true;
		
	}
	public void cancel(){
	}

	public void twitterEvent(int ID, String response) {
		
		
	}
	
	public boolean linkActive(){
		return _userButton.isActive();
	}

	public void languageUpdate(){
		// The list exists only after setTweet.
		if(_buttons!=null){
			_buttons.languageUpdate();
		}
	}
}
