/*
 * Turns XML text into a Vector of Tweet objects, one per status element, read through a shared
 * XMLParser. parse handles a whole document in one call. For text that arrives in pieces, call
 * startParse first, then parsePartial for each chunk, then finishParse to collect the results.
 * cancel drops the partial results and sets a flag that callers can read.
 */
package com.sonyericsson.twitter;

import java.util.Vector;

public class StatusParser implements Parser {

	private XMLParser parser = null;
	private Vector partial;
	/**
	 * End position of the last complete status seen by parsePartial, or -1 if the current text has
	 * none.
	 */
	private int read = 0;
	private boolean isCancelled = false;


	public StatusParser() {
		if (parser == null)
			parser = new XMLParser();
	}


	public Vector parse(String xml) {

		parser.setXML(xml);

		Tweet t = null;

		Vector v = new Vector(20);

		int index = 0;

		while (-1 != (index = parser.getNext(index, "status"))) {
			t = null;
			System.gc();
			t = new Tweet();
			t.messageId = parser.getValue(index, "id");
			t.screenname = parser.getValue(index, "screen_name");
			t.username = parser.getValue(index, "name");
			t.text = parser.getValue(index, "text");
			t.avatar = parser.getValue(index, "profile_image_url");
			t.createdAt = parser.getValue(index, "created_at");
			t.location = parser.getValue(index, "location");
			t.favorited = parser.getValue(index, "favorited").equals("true");
			
			v.addElement(t);
		}

		// Releases the text held by the shared parser once it is no longer needed.
		parser.setXML(null);
		return v;
	}


	public void cancel() {
		this.isCancelled = true;
		this.partial = null;
		
		parser.setXML(null);
	}

	
	public String getType() {		
		return "<?xml";
	}


	public void startParse() {

		isCancelled = false;
		partial = null;
		partial = new Vector(20);
		read = -1;
	}


	public int parsePartial(String xml) {
		parser.setXML(xml);

		Tweet t = null;

		int index = 0, endPos;

		try {
			read = -1;
			while (-1 != (index = parser.getNext(index, "status"))) {
				// A status has started but its end is not in this text yet, so this returns the
				// count so far and adds nothing for it.
				if (-1 == (endPos = parser.getEnd(index, "status"))) {
					// we will have to wait for more chunks...
					parser.setXML(null);
					return partial.size();
				}
	
				this.read = endPos;
	
				t = null;
				System.gc();
				t = new Tweet();
				t.messageId = parser.getValue(index, "id");
				t.screenname = parser.getValue(index, "screen_name");
				t.location = parser.getValue(index, "location");
				t.username = parser.getValue(index, "name");
				t.text = parser.getValue(index, "text");
				t.avatar = parser.getValue(index, "profile_image_url");
				t.createdAt = parser.getValue(index, "created_at");
				t.favorited = parser.getValue(index, "favorited").equals("true");
				
				partial.addElement(t);
			}
		} catch (NullPointerException npe) {
			return -1;
		}

		parser.setXML(null);
		return partial.size();
	}


	/**
	 * Hands over the collected Vector and clears it. If nothing was collected, it returns an empty
	 * Vector.
	 */
	public Vector finishParse() {
		Vector t = partial;
		partial = null;

		if (t == null)
			return new Vector();
		
		return t;
	}


	public int getRead() {
		return read;
	}


	public boolean isCancelled() {
		return this.isCancelled;
	}

}
