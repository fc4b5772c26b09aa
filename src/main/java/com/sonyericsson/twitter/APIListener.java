/*
 * Callback receiving an integer response code and a result string.
 */
package com.sonyericsson.twitter;

public interface APIListener
{
	public abstract void twitterEvent(int response, String retRes);
}
