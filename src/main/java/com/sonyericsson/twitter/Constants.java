/*
 * Shared integer codes: command and view ids, soft-key and menu ids, search radii, gradient colour
 * indices, directions, input modes and sentinels. Values are distinct within a group, but groups
 * reuse numbers (5 is both HOME_COMMAND and GRADIENT_DARK_GREEN), so a code only has meaning
 * together with its group.
 */
package com.sonyericsson.twitter;

public class Constants {

	/**
	 * Top-level command ids, numbered 0 to 6 without gaps.
	 */
	public static final int HOME_COMMAND = 5;
	public static final int REFRESH_VIEW_COMMAND = 3;
	public static final int FAVOURITES_COMMAND = 2;
	public static final int DIRECT_MESSAGE_COMMAND = 1;
	public static final int NEW_TWEET_COMMAND = 0;
	public static final int VIEW_COMMAND = 4;
	public static final int TWEET_REPLY_COMMAND = 6;

	/**
	 * Sub-choices of VIEW_COMMAND, numbered 0 to 3.
	 */
	public static final int VIEW_COMMAND_MY_TIMELINE = 0;
	public static final int VIEW_COMMAND_NEARBY = 1;
	public static final int VIEW_COMMAND_FRIENDS = 2;
	public static final int VIEW_COMMAND_PUBLIC_TIMELINE = 3;

	/**
	 * Sentinels lie far outside any real value, so they can mark "none" (no request id, no timed
	 * popup) without clashing with one.
	 */
	public static final int NEGATIVE_SENTINEL_VALUE = -10000000;
	public static final int POSITIVE_SENTINEL_VALUE = 10000000;

	public static final int MAX_Y_OFFSET = 80;
	public static final int DEFAULT_SPEED = 14;
	public static final int MAX_SPEED = 44;

	public static final int LEFT = 0;
	public static final int MIDDLE = 1;
	public static final int RIGHT = 2;

	/**
	 * Soft-key ids 11 to 15, kept apart from the command ids 0 to 6.
	 */
	public static final int ID_SELECT = 11;
	public static final int ID_OPTIONS = 12;
	public static final int ID_BACK = 13;
	public static final int ID_UPDATE = 14;
	public static final int ID_OK = 15;

	/**
	 * Each radius constant holds its distance in kilometres, so it can be used directly as a
	 * number.
	 */
	public static final int TWO_KILOMETERS = 2;
	public static final int FIVE_KILOMETERS = 5;
	public static final int TEN_KILOMETERS = 10;
	public static final int TWENTYFIVE_KILOMETERS = 25;
	public static final int ONEHUNDRED_KILOMETERS = 100;

	/**
	 * Gradient indices 0 to 11; AvatarButton stores them as its background colours and passes them
	 * to TwitterClient.createGradient.
	 */
	public static final int GRADIENT_BLUE = 0;
	public static final int GRADIENT_GREEN = 1;
	public static final int GRADIENT_ORANGE = 2;
	public static final int GRADIENT_PINK = 3;
	public static final int GRADIENT_DARK_BLUE = 4;
	public static final int GRADIENT_DARK_GREEN = 5;
	public static final int GRADIENT_DARK_ORANGE = 6;
	public static final int GRADIENT_DARK_PINK = 7;
	public static final int GRADIENT_SMOOTH_BLUE = 8;
	public static final int GRADIENT_WHITE = 9;
	public static final int GRADIENT_BLACK = 10;
	public static final int GRADIENT_SMOOTH_DARK_BLUE = 11;

	/**
	 * The eight directions advance in 45-degree steps from bottom, through left and top, to right,
	 * so opposite directions differ by 4.
	 */
	public static final int TWITTER_BOTTOM = 0;
	public static final int TWITTER_BOTTOM_LEFT = 1;
	public static final int TWITTER_LEFT = 2;
	public static final int TWITTER_TOP_LEFT = 3;
	public static final int TWITTER_TOP = 4;
	public static final int TWITTER_TOP_RIGHT = 5;
	public static final int TWITTER_RIGHT = 6;
	public static final int TWITTER_BOTTOM_RIGHT = 7;

	public static final int FALLING_START = -150;

	/**
	 * -1 marks an absent string id: AvatarButton passes it as title and subtitle, and paint uses
	 * only ids of 0 or more.
	 */
	public static final int UNDEFINED = -1;

	public static final int T9_INPUT = 101;
	public static final int MULTITAP_INPUT = 102;

	public static final int ID_EDIT = 77;

	public static final int DIALOG_TOP = 62;

	/**
	 * Item ids 103 to 106 and 77 do not overlap the soft-key ids 11 to 15.
	 */
	public static final int ID_REPLY_TWEET = 103;

	public static final int ID_RETWEET = 104;

	public static final int ID_REMOVE = 105;

	public static final int ID_FAVORITE = 106;

}
