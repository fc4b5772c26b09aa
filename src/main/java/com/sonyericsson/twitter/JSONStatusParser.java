/*
 * Turns a JSON search reply into Tweet objects, either in one call (parse) or incrementally with
 * startParse, repeated parsePartial and finishParse. Each item is read from its start offset, and
 * getNextItem supplies the next offset. A NullPointerException, raised once the text is set to
 * null by cancel or by an error reply, ends parsing. parse then returns what it has, and
 * parsePartial returns -1.
 */
package com.sonyericsson.twitter;

import java.util.Vector;

public class JSONStatusParser implements Parser
{

	private JSONParser parser = null;

	/**
	 * Accumulates across parsePartial calls, from startParse until finishParse hands the vector
	 * over.
	 */
	private Vector pendingTweets;

	private int read = 0;

	private boolean isCancelled = false;

	public JSONStatusParser()
	{
		if (parser == null)
		{
			parser = new JSONParser();
		}
	}

	/**
	 * Every item found is added, even when some of its fields are missing and left null.
	 */
	public Vector parse(String json)
	{
		System.out.println("Length: " + json.length());
		parser.setJSON(json);
		Tweet t = null;
		Vector v = new Vector(20);
		int index = 0;
		try
		{
			do
			{
				t = null;
				System.gc();
				t = new Tweet();
				t.messageId = parser.getNumericValue(index, "id");
				t.location = "";
				t.username = t.screenname = parser.getValue(index, "from_user");
				t.text = parser.getValue(index, "text");
				t.avatar = parser.getValue(index, "profile_image_url");
				t.createdAt = parser.getValue(index, "created_at");
				v.addElement(t);
			}
			while (-1 != (index = parser.getNextItem(index)));
		}
		catch (NullPointerException ne)
		{
			System.out.println("We were cancelled");
			return v;
		}
		parser.setJSON(null);
		return v;
	}

	public void cancel()
	{
		isCancelled = true;
		pendingTweets = null;
		parser.setJSON(null);
	}

	public String getType()
	{
		return "{";
	}

	/**
	 * Must precede parsePartial; with pendingTweets null, the first addElement throws and
	 * parsePartial returns -1.
	 */
	public void startParse()
	{
		isCancelled = false;
		pendingTweets = null;
		pendingTweets = new Vector(20);
		read = -1;
	}

	/**
	 * Records in read the offset ending the last complete item: its separator comma, or the
	 * closing ']'. An item followed by neither is treated as incomplete and left unparsed. read is
	 * reset to -1 on each call, and getRead exposes it.
	 */
	public int parsePartial(String json)
	{
		parser.setJSON(json);
		Tweet t = null;

		int index = 0;
		int nextPos;
		try
		{
			index = 0;
			read = -1;
			do
			{
				if (-1 == (nextPos = parser.getNextItem(index)))
				{
					if (-1 == (nextPos = parser.getEnd(index)))
					{
						parser.setJSON(null);
						return pendingTweets.size();
					}
					else
					{
						read = nextPos;
					}
				}
				else
				{
					read = nextPos;
				}
				t = null;

				System.gc();
				t = new Tweet();
				t.messageId = parser.getNumericValue(index, "id");
				t.location = "";
				t.username = t.screenname = parser.getValue(index, "from_user");
				t.text = parser.getValue(index, "text");
				t.avatar = parser.getValue(index, "profile_image_url");
				t.createdAt = parser.getValue(index, "created_at");
				pendingTweets.addElement(t);
			}
			while (-1 != (index = parser.getNextItem(index)));
		}
		catch (NullPointerException ne)
		{
			return -1;
		}
		parser.setJSON(null);
		return pendingTweets.size();
	}

	/**
	 * Hands over the accumulated tweets and clears the buffer; it returns an empty vector rather
	 * than null.
	 */
	public Vector finishParse()
	{
		Vector result = pendingTweets;
		pendingTweets = null;
		if (result == null)
		{
			return new Vector();
		}
		else
		{
			return result;
		}
	}

	public int getRead()
	{
		return read;
	}

	public boolean isCancelled()
	{
		return isCancelled;
	}

}
