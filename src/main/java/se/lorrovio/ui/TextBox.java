/*
 * Implements a multi-tap text entry widget for phone keypads. A digit key press puts one character
 * from the key map into the pending lastToken and opens a dropdown for DROP_PERIOD ms; pressing
 * the same key again cycles that character. The pending character is committed into the text s by
 * addString when the timer in update runs out, when another key is pressed, or when the widget is
 * deactivated. Text is wrapped into output lines by toStringArray, and paint scrolls a
 * startLine..endLine window so that it contains caretRow. insertPos uses -1 to mean the end of the
 * text, checkCaret chooses the capital mode after a sentence end, and the widget can also hand
 * editing to the platform TextBox, which returns its result through commandAction.
 */
package se.lorrovio.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses still need to supply the abstract members of Widget, and this class listens to the
 * commands of its own platform text box.
 */
public abstract class TextBox extends Widget implements CommandListener {

	/**
	 * Holds the committed text only; a character still being cycled is kept in lastToken until
	 * addString runs.
	 */
	protected String s = "";
	protected Font _font;

	/**
	 * Visible slice of output: startLine is inclusive and endLine is exclusive. Both are
	 * recomputed on every paint.
	 */
	protected int startLine = 0, endLine = 0;

	private Command textOkCommand = new Command("Ok", Command.ITEM, 1);
	private Command textBackCommand = new Command("Back", Command.ITEM, 1);

	/**
	 * The 140 limit given here is raised to 5000 before the box is shown in handleKeyDown.
	 */
	javax.microedition.lcdui.TextBox tb = new javax.microedition.lcdui.TextBox("Text", "", 140, 0);

	protected int maxLineCount = 0;

	/**
	 * Position of the pending character inside the current key's string from UI.getkeyMap.
	 */
	protected int tokenIndex = 0;
	protected String[] output;
	protected String lastToken = "";
	/**
	 * Char code '0'..'9' for a digit, or a Canvas key constant for navigation. addString resets it
	 * to 0, so the next press of the same digit starts a new character.
	 */
	protected int _lastkey = 0;

	/**
	 * Caret blink counter in ms: the caret is drawn while it is positive. update counts down to
	 * -500 and then wraps to 500, which gives 500 ms on and 500 ms off; a key press sets it to
	 * 1000 so the caret stays visible longer.
	 */
	protected int caretCounter;
	/**
	 * Remaining ms of the dropdown. Exactly DROP_PERIOD means the key was pressed in this call,
	 * and handleKeyDown tests for that.
	 */
	protected int dropTime;
	protected int capitalTime;

	protected int caretRow;			/* Which row the caret is placed on */
	protected int caretScreenX;     /* Where (what char) before caret on the screen (temporary) */

	protected static final int DROP_PERIOD = 750;
	protected static final int CARET_PERIOD = 500;
	protected static final int DROPDOWN_OFFSET = 20;

	protected static final int SELECTION_COLOR = 0xaaaaaa;
	protected static final int BACKGROUND_COLOR = 0xffffff;
	protected static final int TEXT_COLOR =0x000000;
	protected static final int DROPDOWN_SPACING =	2;

	protected int keywordIndex = 0;
	protected boolean _fixedHeight = true;
	protected boolean _systemBox = false;
	/**
	 * 0 shows "Aa" and uses the upper-case map for the next character, 1 shows "A", and 2 shows
	 * "a" and is the only mode that uses the lower-case map.
	 */
	protected int capitalMode = 0;

	/**
	 * Copied from insertPos at the start of each paint.
	 */
	int caretPos = -1;				/* Where the caret is drawn, -1 means at the end */
	int insertPos = -1;				/* Where to insert, -1 means at the end */
	/**
	 * Shared by every instance, with one Vector per digit key.
	 */
	private static Vector[] keywords = null;

	/**
	 * When set, right-to-left handling is skipped and the flag is passed on to UI.getkeyMap.
	 */
	protected boolean forceDefault = false;

	private boolean capitalize = true;
	protected boolean _password = false;
	protected int _maxSize = 255;
	protected int _textHeight = 0;

	/**
	 * The width leaves a margin of _x on both sides, so with a parent width of 176 and left 4 the
	 * width is 168.
	 */
	public TextBox(Window parent, int id, int left, int top, Font f, boolean forceDefault) {
		super(parent, id);
		this.forceDefault = forceDefault;

		_x = left;
		_y = top;
		_font = f;
		_selectable = true;
		init();
		if(parent != null){
			_w = (parent._w - (2 * _x) );
		}else{
			_w = (UI.SCREEN_WIDTH - (2 * _x) );
		}

		// The widget starts one line tall, and output starts as a single empty line so paint
		// always has a row to index.
		_h = _font.getHeight( );
		// Set up UI stuff
		output = new String[1];
		_textHeight = output.length * _font.getHeight();
		output[0] = "";
	}

	/**
	 * Creates the shared keyword table the first time it is needed; later instances reuse it.
	 */
	private synchronized boolean init( ) {
		if( keywords == null ) {
			keywords = new Vector[10];
			for( int i = 0; i < 10; i++ ) {
				keywords[i] = new Vector( );
			}
		}
		return true;
	}

	/**
	 * key is a character code. For example '2' stores into keywords[2], and anything outside
	 * '0'..'9' is ignored.
	 */
	public void addKeyWord( int key, String keyword ) {
		if( ( key < '0' ) || ( key > '9' ) ) return;

		keywords[key-'0'].addElement( keyword );
	}

	public int getRequiredHeight(){
		return output.length * _font.getHeight();
	}

	/**
	 * Text longer than _maxSize is cut to its first _maxSize characters. The caret moves to the
	 * end and the lines are rewrapped.
	 */
	public void setString( String str ) {
		if (str.length() > _maxSize) {
			System.out.println( "Text to big" );
			s = str.substring(0, _maxSize);	//Copy all chars up to _maxSize.
		} else {
			s = str;
		}

		insertPos = -1;

		output = toStringArray(s, _w, _font);	/* Set up */
		_textHeight = output.length * _font.getHeight();

		endLine = output.length;
		checkCaret();
	}

	/**
	 * Commits any pending character first, so the returned text includes it.
	 */
	public String getString( ) {
		addString( );
		return s;
	}

	/**
	 * The existing lines are not rewrapped, and the height is reset to a single line.
	 */
	public void setFont(Font f) {
		_font = f;
		_h = f.getHeight();
	}

	public boolean isCapitalized() {
		return capitalize;
	}

	public boolean isPassword() {
		return _password;
	}

	/**
	 * Turning capitalization off while in mode 0 switches to lower case and shows the indicator.
	 */
	public void setCapitalization( boolean enabled ) {
		capitalize = enabled;
		if ( !capitalize && capitalMode == 0 ){
			capitalMode = 2;
			capitalTime = DROP_PERIOD;
		}
		checkCaret();
	}

	protected void drawBackground(Graphics g, int x, int y) {
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(x, y, _w, _h);
		g.setColor(TEXT_COLOR);

	}

	/**
	 * The frame extends 4 px horizontally and 2 px vertically beyond the given area.
	 */
	protected void drawDropDownBackground(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xFFFFFF);
		g.fillRect(x - 4, y - 2, w + 8, h + 4);
		g.setColor(0x000000);
		g.drawRect(x - 4, y - 2, w + 8, h + 4);
	}

	/**
	 * Draws one row with the letters of the last digit key, followed by one row per keyword for
	 * that key. The letter under tokenIndex is highlighted only while keywordIndex is 0; otherwise
	 * the keyword row keywordIndex-1 is highlighted.
	 */
	public void drawDropDown( Graphics g, int x, int y ) {
		if ( ( _lastkey < '0' ) || ( _lastkey > '9' ) ) return;

		final int LETTER_SPACING = 2;
		int rows = 1;
		rows += keywords[_lastkey-'0'].size( );
		int drop_y = y;
		// This local s shadows the text field. The row width counts LETTER_SPACING after each
		// letter, so a 4-letter string 24 px wide gives 32.
		String s = UI.getkeyMap( capitalMode != 2, forceDefault )[_lastkey-'0'];
		int drop_w = _font.stringWidth( s ) + LETTER_SPACING * s.length( );
		int drop_h = rows * _font.getHeight( );
		int drop_x = x;

		// Widens the box to fit the longest keyword.
		for ( int i = 0; i < keywords[_lastkey-'0'].size( ); i++ ) {
			if (_font.stringWidth( (String)keywords[_lastkey-'0'].elementAt( i ) ) > drop_w )
				drop_w = _font.stringWidth( (String)keywords[_lastkey-'0'].elementAt( i ) );
		}

		g.setFont( _font );

		drawDropDownBackground( g, drop_x - 2, drop_y - 2, drop_w, drop_h + 4 );

		int left = drop_x;
		int width = 0;

		for ( int i = 0; i < s.length( ); i++ ) {
			width = _font.charWidth( s.charAt( i ) );

			if ( ( i == tokenIndex ) && ( keywordIndex == 0 ) ) {
				g.setColor(SELECTION_COLOR);
				g.fillRect( left - ( LETTER_SPACING / 2 ), drop_y, width + LETTER_SPACING, _font.getHeight( ) );
				g.setColor(TEXT_COLOR);
			}

			g.drawChar( s.charAt( i ), left, drop_y, 0 );

			left += width + LETTER_SPACING;
		}
		drop_y += _font.getHeight( );

		for ( int i = 0; i < keywords[_lastkey-'0'].size( ); i++ ) {
			if ( i == keywordIndex - 1 ) {
				g.setColor(SELECTION_COLOR);
				g.fillRect( drop_x, drop_y, drop_w, _font.getHeight( ) );
				g.setColor(TEXT_COLOR);
				g.drawString( (String)keywords[_lastkey-'0'].elementAt( i ), drop_x, drop_y, 0 );
				g.setColor(TEXT_COLOR);
			} else {
				g.drawString( (String)keywords[_lastkey-'0'].elementAt( i ), drop_x, drop_y, 0 );
			}

			drop_y += _font.getHeight( );
		}
	}

	/**
	 * Mirrors paint for right-to-left layout: lines are right-aligned to _screenX+_w, and the
	 * caret is measured back from that right edge.
	 */
	void paintRTL(Graphics g) {
		int top = _screenY;
		int caretX = 0;
		int caretY = 0;

		g.setColor(TEXT_COLOR);

		if (caretPos == -1) {
			/* Draw all lines */
			for (int i = startLine; i < endLine; i++) {
				g.drawString(output[i], _screenX+_w , top, Graphics.TOP | Graphics.RIGHT);
				top += _font.getHeight( );
			}
			// With the caret at the end, it sits after the last line, whatever window is shown.
			caretX = _font.stringWidth(output[output.length-1]);
			caretScreenX = output[output.length-1].length();
			caretY = top;
			caretRow = output.length - 1;
		} else if (caretPos == 0) {
			/* Draw lines, place caret at start */
			for (int i = startLine; i < endLine; i++) {
				g.drawString(output[i], _screenX+_w , top, Graphics.TOP| Graphics.RIGHT);
				top += _font.getHeight( );
			}
			caretX = _font.stringWidth(lastToken);
			caretY = _screenY + _font.getHeight( );
			caretRow = 0;
			caretScreenX = 0;
		} else {
			/* Draw lines, caret in the middle of the text */
			int start = 0, cp = 0;

			// Line pieces join back into the full text, so the sum of the lengths of the hidden
			// lines above is the character offset where the window starts.
			for (int i = 0; i < startLine; i++)
				start += output[i].length( );

			for (int i = startLine; i < endLine; i++) {
				// A line owns offsets start < caretPos <= start+length. With lines "ab " and "cd",
				// caretPos 3 lands at the end of the first line rather than at the start of the
				// second.
				if ( (start < caretPos) && (start + output[i].length( ) >= caretPos) ) { // Found the line
					cp = caretPos - start;
					g.drawString(output[i], _screenX +_w , top, Graphics.TOP | Graphics.RIGHT);
					caretY = top + _font.getHeight( );
					// lastToken width is added because caretPos excludes the pending character
					// that the previewed output already contains.
					caretX = _font.stringWidth( output[i].substring(0, cp) + lastToken);
					caretScreenX = output[i].substring(0, cp).length( );
					caretRow = i;
				} else {
					g.drawString(output[i], _screenX+_w , top, Graphics.TOP | Graphics.RIGHT);
				}
				start += output[i].length( );
				top += _font.getHeight( );
			}
		}

		if (dropTime > 0) {
			drawDropDown(g, 0, _screenY);
		}

		if (caretCounter > 0){
			g.drawLine(	_screenX + _w - caretX, caretY, _screenX + _w - caretX, caretY - _font.getHeight( ));
			g.drawLine(	_screenX + _w - caretX - 1, caretY, _screenX + _w - caretX - 1, caretY - _font.getHeight( ));
		}
	}

	/**
	 * A 24 px box centred on x and raised 25 px above y.
	 */
	public void paintCapitalIndicator(Graphics g, int x, int y) {
		g.setColor(BACKGROUND_COLOR);
		g.fillRect( x - 12, y - 25, 24, _font.getHeight());
		g.setColor(TEXT_COLOR);
		g.drawRect( x - 12, y - 25, 24, _font.getHeight());
		if( capitalMode == 0 ) {
			g.drawString( "Aa", x, y - 25, Graphics.TOP | Graphics.HCENTER );
		} else if( capitalMode == 1 ) {
			g.drawString( "A", x, y - 25, Graphics.TOP | Graphics.HCENTER );
		} else {
			g.drawString( "a", x, y - 25, Graphics.TOP | Graphics.HCENTER );
		}
	}

	/**
	 * Number of whole text lines that fit in the current height.
	 */
	protected void calculateMaxLines() {
		maxLineCount = _h / _font.getHeight( ) ;
	}

	/**
	 * Draw order: compute caretRow, pick the scroll window, fill the background, draw the capital
	 * indicator, then the lines, the dropdown and the caret.
	 */
	public void paint(Graphics g, int x, int y) {
		caretPos = insertPos;

		if( !_fixedHeight ) {
			// A widget without fixed height grows to fit all lines.
			_h = output.length * _font.getHeight( );
		}
		if ( _h < _minH ) {
			_h = _minH;
			calculateMaxLines();
		}

		int top = _screenY;
		int caretX = 0;
		int caretY = 0;

		if (caretPos < 0)
			caretRow = output.length - 1;
		else if (caretPos == 0)
			caretRow = 0;
		else {
			int temp = caretPos;
			caretRow = 0;
			// Subtracts line lengths until the offset fits a line. With lengths 5 and 4, caretPos
			// 7 gives row 1 and caretPos 5 stays on row 0.
			for (int i = 0; temp > output[i].length( ); temp -= output[i].length( ), i++ ) {
				caretRow++;
			}
		}

		// Scrolling only happens when the text is taller than the widget.
		if ( _h < _textHeight ) {	/* If the widget isn't large enough, use the start and end lines */
			if ( endLine >= output.length) {
				endLine = output.length;
			}
			// When the caret is below the window, the window ends on the caret row and starts
			// maxLineCount rows earlier.
			if ( endLine <= caretRow ) {
				endLine = caretRow + 1;
				startLine = endLine - maxLineCount;
			} else if ( startLine > caretRow ) {
				startLine = caretRow;
				endLine = Math.min(startLine + maxLineCount, output.length);
			} else {
				endLine = startLine + maxLineCount;
				if ( endLine > output.length ) {
					endLine = output.length;
				}
			}
		} else {
			startLine = 0;
			endLine = output.length;
		}

		// Extra guard: slides the window down until the caret row is inside it.
		while (caretRow >= endLine) {
			startLine++;
			endLine++;
		}

		g.setFont( _font );

		// Draw background
		drawBackground(g, _screenX, _screenY);

		// The indicator is shown only while the widget is active and the timer runs, and only if
		// the UI reports upper case or forceDefault is set.
		if (_active && capitalTime > 0 && (UI.hasUppercase( ) || forceDefault)) {
			paintCapitalIndicator(g, _screenX +_w / 2, _screenY);
		}

		// Right-to-left drawing reuses the background, indicator and window computed above.
		if (UI.rightToLeft && !forceDefault) {
			paintRTL(g);
			return;
		}

		g.setColor(TEXT_COLOR);

		if (caretPos == -1) {
			/* Draw all lines */
			for (int i = startLine; i < endLine; i++) {
				g.drawString(output[i], _screenX, top, 0);
				top += _font.getHeight( );
			}

			caretX = _font.stringWidth(output[output.length - 1]);
			caretScreenX = output[output.length - 1].length( );
			caretY = top;
			caretRow = output.length - 1;
		} else if (caretPos == 0) {
			/* Draw lines, place caret at start */
			for (int i = startLine; i < endLine; i++) {
				g.drawString(output[i], _screenX, top, 0);
				top += _font.getHeight( );
			}
			caretX = _font.stringWidth(lastToken);
			caretY = _screenY + _font.getHeight( );
			caretRow = 0;
			caretScreenX = 0;
		} else {
			/* Draw lines, caret in the middle of the text */
			int start = 0, cp = 0;

			for (int i = 0; i < startLine; i++)
				start += output[i].length( );

			for (int i = startLine; i < endLine; i++) {
				if ( (start < caretPos) && (start + output[i].length( ) >= caretPos) ) { // Found the line
					cp = caretPos - start;
					g.drawString(output[i], _screenX, top, 0);
					caretY = top + _font.getHeight( );
					caretX = _font.stringWidth( output[i].substring(0, cp) + lastToken);
					caretScreenX = output[i].substring(0, cp).length( );
					caretRow = i;
				} else {
					g.drawString(output[i], _screenX, top, 0);
				}
				start += output[i].length( );
				top += _font.getHeight( );
			}
		}

		if (dropTime > 0) {
			drawDropDown(g, 0, _screenY);
		}

		// Two adjacent vertical lines give a 2 px wide caret whose bottom is at caretY.
		if (caretCounter > 0){
			g.drawLine(	_screenX + caretX, caretY, _screenX + caretX, caretY - _font.getHeight( ));
			g.drawLine(	_screenX + caretX + 1, caretY, _screenX + caretX + 1, caretY - _font.getHeight( ));
		}

	}

	/**
	 * Jumps to the previous space. For "one two" at the end the caret goes to 3; from 3 there is
	 * no earlier space, so it goes to 0.
	 */
	void moveCursorLeft() {
		if (insertPos == -1) {              /* Deal with caret at last char */

			insertPos = s.lastIndexOf(' ');

		} else if (insertPos > 0) {         /* Start of text check */
			insertPos = s.lastIndexOf(' ', insertPos - 1);
		}
		if (insertPos < 0)
			insertPos = 0;
	}

	/**
	 * At the end (-1) nothing changes. When there is no space to the right, indexOf yields -1,
	 * which puts the caret at the end.
	 */
	void moveCursorRight() {
		if (insertPos >= 0) {
			insertPos = s.indexOf(' ', insertPos + 1);	/* Any space to the right? */
		}
	}

	/**
	 * Keeps the caret's pixel x while changing row, then turns the in-row index into a text offset
	 * by adding the lengths of the rows above.
	 */
	void moveCursorUp() {
		// caretRow may be one past the last line; it is pulled back before output is indexed.
		if (caretRow >= output.length)
			caretRow--;

		if (caretRow > 0) {
			int xpos = _font.substringWidth(output[caretRow], 0, caretScreenX);
			caretRow--;
			insertPos = findCharacterPos(xpos, caretRow);
			for (int i = 0; i < caretRow; i++)
				insertPos += output[i].length( );
		}
	}

	void moveCursorDown() {
		if (caretRow < output.length - 1) {

			if (caretRow < 0)
				caretRow = 0;

			int xpos = _font.substringWidth(output[caretRow], 0, caretScreenX);
			caretRow++;
			insertPos = findCharacterPos(xpos, caretRow);
			for (int i = 0; i < caretRow; i++)
				insertPos += output[i].length( );
		}
	}

	/**
	 * Returns the character boundary in a row closest to pixel x. If the boundaries around x are
	 * at 10 and 16 px and x is 12, the distances 2 and 4 pick i-1. Past the row end it returns the
	 * row length.
	 */
	protected int findCharacterPos(int x, int row) {
		String tmp = output[row];	//Focus on searching this row only.

		for (int i = 0; i < tmp.length( ); i++) {
			if (_font.substringWidth(tmp,0, i) > x) {  //Note that this is a cumulative font addressing!
				if ( i > 0 ) {
					int x1 = _font.substringWidth(tmp,0,i-1);
					int x2 = _font.substringWidth(tmp,0,i);
					if ( Math.abs(x1 - x) < Math.abs(x2 -x))
						return i - 1;
					else
						return i;
				}
				return i;
			}
		}
		return tmp.length( );
	}

	/**
	 * Inserts the pending character at insertPos, or appends it, and advances insertPos past it.
	 * _lastkey is cleared even when nothing was pending.
	 */
	protected void addString() {
		if( !lastToken.equals( "" ) ) {
			if( insertPos == -1 )
				s += lastToken;
			else {
				s = s.substring( 0, insertPos ) + lastToken + s.substring( insertPos );
				insertPos += lastToken.length( );
			}
			lastToken = "";
			checkCaret();
		}

		_lastkey = 0;
	}

	/**
	 * At the end, a trailing space alone is removed; otherwise the text is cut back to just after
	 * the last space, so "one two" becomes "one ".
	 */
	protected void deletePrevWord() {
		if (insertPos == -1) {
			if (s.endsWith(" ")) {
				s = s.substring(0, s.length() - 1);
			} else {
				int index = s.lastIndexOf(' ') + 1;
				s = s.substring(0, index);
			}
		} else {
			// Finds the space at or before the caret. If the caret is on that space, it searches
			// before it. For example "one two three" with the caret at 7 removes " two" and leaves
			// "one three" with the caret at 3.
			int index = s.lastIndexOf(' ', insertPos);

			if( index == insertPos ) {
				index = s.lastIndexOf(' ', insertPos - 1);
			}

			// With no earlier space, everything before the caret is deleted and the caret goes to
			// 0.
			if (index < 0) {
				s = s.substring(insertPos);
			} else {
				s = s.substring(0, index) + s.substring(insertPos);
			}

			if (index > 0) {
				insertPos = index;
			} else {
				insertPos = 0;
			}
		}
		output = toStringArray(s, _w, _font);
	}

	/**
	 * Capitalizes the next character at the text start, or after ". ", "? " or "! " before the
	 * caret; an empty text counts as well when the caret is at the end. Otherwise mode 0 falls
	 * back to lower case, so only one upper-case letter follows, while modes 1 and 2 are kept.
	 * Each change restarts the indicator timer.
	 */
	protected void checkCaret() {
		if (insertPos == 0 && capitalize) {
			capitalMode = 0;
			capitalTime = DROP_PERIOD;
		} else if ( insertPos == -1 ) {
			if ((s.endsWith(". ") || s.endsWith("? ") || s.endsWith("! ") || s.length() == 0) && capitalize ) {
				capitalMode = 0;
				capitalTime = DROP_PERIOD;
			} else if( capitalMode == 0 ) {
				capitalMode = 2;
				capitalTime = DROP_PERIOD;
			}
		} else {
			String tmp = s.substring( 0, insertPos );
			if( ( tmp.endsWith( ". " ) || tmp.endsWith( "? " ) || tmp.endsWith( "! " ) ) && capitalize ) {
				capitalMode = 0;
				capitalTime = DROP_PERIOD;
			} else if( capitalMode == 0 ) {
				capitalMode = 2;
				capitalTime = DROP_PERIOD;
			}
		}
	}

	/**
	 * Returns how many leading characters stay narrower than maxLength, or -1 if the whole string
	 * fits. If the 1-, 2- and 3-character prefixes are 8, 16 and 24 px wide and the limit is 20,
	 * it returns 2.
	 */
	private int findSplit( String s, int maxLength ) {
		int index = 0;
		if( _font.stringWidth( s ) < maxLength ) {
			return -1; // No split found
		}
		while( true ) {
			if( _font.stringWidth( s.substring( 0, ++index ) ) >= maxLength ) {
				return index-1;
			}
		}
	}

	/**
	 * Line count from the previous toStringArray call, used to notice a new wrapped line.
	 */
	int lastLength;

	/**
	 * Greedy word wrap. Each line keeps its trailing space, so the lines joined together equal the
	 * input; paint and the cursor moves rely on this for offsets. It also updates _textHeight and
	 * lastLength.
	 */
	public String[] toStringArray( String s, int maxLength, Font f ) {
		int index = 0;
		int newPos = 0;
		boolean done = false;
		String tmp = s;
		Vector strings = new Vector( );

		// Empty text still gives one empty line, so output[output.length - 1] is always valid.
		if( s.length() == 0 ) { // Set first string to "" if textbox
			strings.addElement( s );

		} else {
			while( !done ) {
				newPos = tmp.indexOf( ' ', index );
				// index marks where the next line would start. A space at position 0 is not used
				// as a break point.
				if( newPos > 0 ) { // We have words to wrap!
					// If text up to this space is too wide, the line ends at the previous break;
					// if no break has been seen yet, the first word is split by width.
					if( f.stringWidth( tmp.substring( 0, newPos ) ) > maxLength ) {
						// This character makes us move over the edge, wrap the first word and add it! No skip!!!
						if( index == 0 )
							index = findSplit( tmp, maxLength );
						strings.addElement( tmp.substring( 0, index ) );
						tmp = tmp.substring( index );
						index = 0;
					} else {
						// We're still OK, insert skip!
						index = newPos + 1;
					}
				} else { // That's it, no more words!
					// Last word reached: if it does not fit, emit up to the last break and loop
					// again, or split a single long word into width-sized pieces.
					if( f.stringWidth( tmp ) > maxLength ) { // The rest is too long, get braking!
						if( index > 0 ) {
							strings.addElement( tmp.substring( 0, index ) );
							tmp = tmp.substring( index );
							index = 0;
						} else {
							while( -1 != ( index = findSplit( tmp, maxLength ) ) ) {
								// put all of tmp into it's substrings
								strings.addElement( tmp.substring( 0, index ) );
								tmp = tmp.substring( index );
								index = 0;
							}
						}
					} else { // OK, it fits!
						strings.addElement( tmp );
						tmp = "";
						index = 0;
					}
					// The loop ends only once every character has been placed on a line.
					if( tmp.length( ) == 0 )
						done = true;
				}
			}
		}

		String[] out = new String[strings.size( )];

		for( int i = 0; i < strings.size( ); i++) {		/* Lines must be added as an array */
			out[i] = (String)strings.elementAt( i );
		}

		strings.removeAllElements( );
		strings = null;
		_textHeight = out.length * _font.getHeight();
		
		// When appending at the end adds exactly one line, the caret row moves down with the text.
		int prevLength = lastLength;
		lastLength = out.length;
		if (lastLength == prevLength + 1 && caretPos == -1) {
			moveCursorDown();
		}
		
		return out;
	}

	public void activate() {
		_active = true;
	}

	/**
	 * useSystemBox makes each later key press open the platform text box.
	 */
	public void activate( boolean useSystemBox ) {
		_active = true;
		_systemBox = useSystemBox;
	}

	/**
	 * Commits the pending character and stops the caret, dropdown and indicator timers.
	 */
	public void deactivate() {
		addString();
		_active = false;
		caretCounter = -1;
		dropTime = 0;
		capitalTime = 0;
	}

	/**
	 * Returns true when the key was consumed. A repeated digit cycles the pending character; any
	 * other key commits it first and then acts as navigation, delete, case change, space or a new
	 * digit. After that the preview lines are rebuilt, and the platform box is opened if it was
	 * requested.
	 */
	public boolean handleKeyDown(int key) {
		// With no dropdown and no capital indicator showing, select is left for the caller to handle.
		if ( dropTime == 0 && capitalTime == 0 && key == UI.KEY_MSK )
			return false;

		caretCounter = 1000;

		// A full text refuses new digits.
		if ( s.length( ) >= _maxSize && key <= '9' && key >= '0' )
			return false;

		// With one character of room left, a different digit commits the pending character and is
		// itself dropped.
		if ( dropTime > 0 && s.length() >= _maxSize - 1 && key != _lastkey && key <= '9' && key >= '0' ) { /* If it would be to long, just add what we've got */
			addString();	/* Add what we got */
			keywordIndex = 0;
			dropTime = 0;
			return false;	/* Don't add the buffered char */
		}

		// Cycles through the key's characters: with a 3-character map, index 2 wraps to 0; in
		// right-to-left mode it wraps from 0 down to 2.
		if( key == _lastkey && _lastkey <= '9' && _lastkey >= '0' ) { /* buffer char */

			if (UI.rightToLeft && !forceDefault) {
				tokenIndex--;
				if (tokenIndex < 0 ) {
					tokenIndex = UI.getkeyMap( false, forceDefault )[key - '0'].length( ) - 1 ;
				}
			} else {
				tokenIndex++;
				tokenIndex %= UI.getkeyMap( false, forceDefault )[key - '0'].length( ) ;	//Circular!
			}
			if( capitalMode != 2 )
				lastToken = UI.getkeyMap( true, forceDefault )[key - '0'].substring( tokenIndex, tokenIndex+1 );
			else
				lastToken = UI.getkeyMap( false, forceDefault )[key - '0'].substring( tokenIndex, tokenIndex+1 );
			dropTime = DROP_PERIOD;

		}else { /* Nothing buffered,  new keypress */

			// A different key finalizes the pending character before being handled.
			addString( ); /* Add the buffered string */

			if( dropTime > 0 ) { /* Dropdown menu open */

				// Any key closes an open dropdown.
				switch ( key ) { /* Close the dropdown */
				default:
					dropTime = 0;
					break;
				}
			}

			if( dropTime == 0 ) {
				// Left and right are swapped so arrows follow the visual direction of
				// right-to-left text.
				if (UI.rightToLeft && !forceDefault) {
					if ( key == Canvas.KEY_RIGHT ) {
						key = Canvas.KEY_LEFT;
					} else if ( key == Canvas.KEY_LEFT ) {
						key = Canvas.KEY_RIGHT;
					}
				}
				switch ( key ) { /* Handle basic functionality */

					case Canvas.KEY_CLR: {
						_lastkey = Canvas.KEY_CLR;
						if( dropTime > 0 ) { /* Cancel substitution */
							dropTime = 0;
							keywordIndex = 0;
						}else if (s.length() > 0) { /* Remove last char */
							// Deletes the character before the caret; nothing is removed when the
							// caret is at position 0.
							if (insertPos == -1) {
								s = s.substring(0,s.length() - 1);
							} else if (insertPos != 0) {
								s = s.substring( 0, insertPos - 1 ) + s.substring( insertPos );
								insertPos--;
							}
							checkCaret();
						}
						output = toStringArray(s, _w, _font);
						break;
					}
					case Canvas.KEY_RIGHT: {	/* Move forward one char */
						_lastkey = key;
						// Moving right from the last character switches to the end marker -1.
						if (insertPos >= 0)
							insertPos++;
						if (insertPos >= s.length())
							insertPos = -1;
						dropTime = 0;
						keywordIndex = 0;
						checkCaret();
						break;
					}
					case Canvas.KEY_LEFT: {	/* Move backwards one char */
						_lastkey = key;

						// Steps back one character, with the end marker first turned into the last
						// index.
						if ((insertPos != 0) && !(s.length( ) == 0 && insertPos == -1) ) {
							if (s.length( ) == 0)
								insertPos = -1;                    /* Deal with empty text */
							else if (insertPos == -1)              /* Deal with caret at last char */
								insertPos = s.length() - 1;
							else if (insertPos > 0)                /* Start of text check */
								insertPos--;
							dropTime = 0;
							keywordIndex = 0;
							checkCaret();
						}
						break;
					}
					case Canvas.KEY_DOWN: {
						_lastkey = key;

						// On the last row the key is left unhandled.
						if (caretRow == output.length - 1)
							return false;

						moveCursorDown();
						checkCaret();
						break;
					}
					case Canvas.KEY_UP: {
						_lastkey = key;
						moveCursorUp();
						checkCaret();
						break;
					}
					case Canvas.KEY_STAR : {
						// Only on the older platform does star cycle the capital mode; otherwise
						// the key does nothing here.
						if( !UI.newPlatform ) { //S40
							capitalMode ++;
							capitalMode %= 3;
							capitalTime = DROP_PERIOD;
						}
						break;
					}
					case Canvas.KEY_POUND : {
						// On the newer platform pound cycles the capital mode; otherwise it
						// inserts a space at once, if there is room.
						if( UI.newPlatform ) { //S60
							capitalMode ++;
							capitalMode %= 3;
							capitalTime = DROP_PERIOD;
						}else{
							if( s.length() < _maxSize ) {
								_lastkey = key;
								lastToken = " ";
								addString();
								output = toStringArray( s, _w, _font );
							}
						}
						break;
					}
					case UI.KEY_MSK : {
						return false;
					}
					default: {
						addString(); /* Store any un-buffered text */

						// A new digit starts a pending character at the first map entry, or at the
						// last one in right-to-left mode.
						if( ( key <= '9' ) && ( key >= '0' ) ) {
							key -= '0';

							dropTime = DROP_PERIOD;
							keywordIndex = 0;

							if (UI.rightToLeft && !forceDefault) {
								tokenIndex = UI.getkeyMap( false, forceDefault )[key].length( ) - 1;
							} else {
								tokenIndex = 0;
							}

							if( capitalMode != 2 )
								lastToken = UI.getkeyMap( true, forceDefault )[key].substring( tokenIndex, tokenIndex+1 );
							else
								lastToken = UI.getkeyMap( false, forceDefault )[key].substring( tokenIndex, tokenIndex+1 );

							// Stores the original character code again, since key was reduced to
							// 0..9 above.
							_lastkey = key + '0';
						}
						break;
					}
				}
			}
		}

		// Right after a digit press, the lines are rebuilt with the pending character inserted so
		// it is visible before being committed.
		if (dropTime == DROP_PERIOD) {      // Show char
			if (insertPos == -1) {
				output = toStringArray(s + lastToken, _w, _font);
			} else {
				output = toStringArray(s.substring(0, insertPos) + lastToken + s.substring(insertPos), _w, _font);
				if(caretPos >= 0)
					caretPos =insertPos + lastToken.length();
			}
		}

		if( _systemBox ) {

			// Passes the current text to the platform box; password and non-capitalized modes both
			// use the email-address constraint.
			tb.addCommand(textOkCommand);
			tb.addCommand(textBackCommand);
			tb.setCommandListener( this );
			tb.setMaxSize( 5000 );
			tb.setTitle("");
			tb.setString( s );
			if( isPassword() )
				tb.setConstraints( javax.microedition.lcdui.TextField.EMAILADDR | javax.microedition.lcdui.TextField.PASSWORD );
			else if( !isCapitalized() )
				tb.setConstraints( javax.microedition.lcdui.TextField.EMAILADDR );
			else
				tb.setConstraints( 0 );

			Canvas.getDisplay().setCurrent(tb);

		} else if ( key == UI.KEY_MSK ) {
			return false;
		}

		return true;
	}

	public boolean handleKeyUp(int key) {
		return false;
	}

	/**
	 * A long digit press shows the last entry of the lower-case key map. For other keys it repeats
	 * the last navigation or delete key at word level, and only when no dropdown is open.
	 */
	public boolean handleLongPress(int key) {
		caretCounter = 500;
		if ( (key <= '9') && (key >= '0')) {       /* add appropriate number value */
			if (s.length() < _maxSize) {
				dropTime = DROP_PERIOD;
				_lastkey = key;
				// The last entry of the key map is used as the digit itself.
				tokenIndex = UI.getkeyMap( false, forceDefault )[key - '0'].length( ) - 1;
				lastToken = UI.getkeyMap( false, forceDefault )[key - '0'].substring( tokenIndex, tokenIndex+1 );

				if (insertPos == -1)
					output = toStringArray(s + lastToken, _w, _font);
				else {
					output = toStringArray(s.substring(0, insertPos) + lastToken + s.substring(insertPos), _w, _font);
					caretPos =insertPos + lastToken.length();
				}
			}
		}else if (dropTime == 0) {
			switch (_lastkey) {

				case Canvas.KEY_CLR: {
					deletePrevWord();
					checkCaret();
					break;
				}
				case Canvas.KEY_RIGHT: {
					moveCursorRight();
					checkCaret();
					break;
				}
				case Canvas.KEY_LEFT: {
					if ( ( insertPos != 0 ) && !( s.length( ) == 0 && insertPos == -1 ) ) {
						moveCursorLeft();                   // Move backwards one word
						checkCaret();
					}
					break;
				}
				case Canvas.KEY_DOWN: {
					moveCursorDown();
					checkCaret();
					break;
				}
				case Canvas.KEY_UP: {
					moveCursorUp();
					checkCaret();
					break;
				}

				default: {
					return false;
				}
			}
		}
		return true;
	}

	public void setDimensions( int x, int y, int w, int h ) {
	}

	/**
	 * Allows one line more than fits; with height 40 and a 12 px font, maxLineCount becomes 4.
	 */
	public void setMinimumHeight( int h ) {
		_minH = h;
		maxLineCount = 1 + _minH/_font.getHeight( );
		 
	}

	public void setMaxSize( int maxSize ) {
		_maxSize = maxSize;
	}

	/**
	 * Counts the pending character as used: a limit of 255 with 10 committed characters and 1
	 * pending leaves 244.
	 */
	public int getCharsLeft( ) {
		return _maxSize - ( s.length( ) + lastToken.length( ) );
	}

	public int getMaxSize( ) {
		return _maxSize;
	}

	/**
	 * Advances the timers by deltaTime ms. When the dropdown timer expires, the pending character
	 * is committed; an inactive widget hides the caret and closes the dropdown.
	 */
	public void update( long deltaTime ) {
		if( !_active ) {
			caretCounter = -500;
			dropTime = 0;
			return;
		}
		caretCounter -= deltaTime;
		if ( caretCounter <= -500 )
			caretCounter = 500;
		if( dropTime > 0 ) {
			dropTime -= deltaTime;
			if( dropTime <= 0 ) {
				addString();
				keywordIndex = 0;
				dropTime = 0;
			}
		}
		if( capitalTime > 0 ) {
			capitalTime -= deltaTime;
			if( capitalTime <= 0 ) {
				capitalTime = 0;
			}
		}
	}


	public void select() {
	}

	/**
	 * Both the drawing and the insert position go to the start of the text.
	 */
	public void caretToStart() {
		caretPos = 0;
		insertPos = 0;
		caretScreenX = 0;
	}

	/**
	 * Back returns to the canvas unchanged. Ok copies the platform text back through setString,
	 * which applies the _maxSize limit and moves the caret to the end.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == textBackCommand) {
			Canvas.getDisplay().setCurrent(Canvas.getInstance());
		} else if (command == textOkCommand) {
			s = tb.getString();
			Canvas.getDisplay().setCurrent(Canvas.getInstance());
			setString( s );
		}
	}
}
