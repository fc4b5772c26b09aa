package com.sonyericsson.twitter;

import java.util.Vector;

/**
 * Parses a user list into Tweet objects, one per user, holding their latest status.
 */
public class UserParser {
	private XMLParser parser = null;

	public UserParser() {
		if (parser == null) {
			parser = new XMLParser();
		}
	}
	
	/**
	 * Parses a list of users, each together with its latest status.
	 * 
	 * @param xml
	 * @return a Vector of Tweet objects, one per user
	 */
	public Vector parse(String xml) {
		parser.setXML(xml);
		Tweet t = null;
        
		Vector v = new Vector(20);
		int index = 0;
		// getNext returns -1 when there are no more "user" elements; an empty document yields an
		// empty Vector.
		while (-1 != (index = parser.getNext(index, "user"))) {
			t = null;
			System.gc();
			t = new Tweet();
			
			t.user_id = parser.getValue(index, "id");
			t.screenname = parser.getValue(index, "screen_name");
			t.username = parser.getValue(index, "name");
			t.text = parser.getValue(index, "text");
			t.avatar = parser.getValue(index, "profile_image_url");
			
			// Move the index to the user's status so "id" reads the message id, not the user id;
			// the next search resumes from here.
			index = parser.getNext(index, "status");
			t.messageId = parser.getValue(index, "id");
			t.createdAt = parser.getValue(index, "created_at");
			v.addElement(t);
		}
		// Release the XML text so it can be garbage collected.
		parser.setXML(null);
		return v;
	}
}
