/*
 * Mutable holder of one tweet's fields, read and written directly; favorited starts false.
 */
package com.sonyericsson.twitter;

public class Tweet{
    public String screenname;
    public String username;
    public String messageId;
    public String createdAt;
    public String location;
    public String avatar;
    public String text;
    public String user_id;
    public boolean favorited = false;
}
