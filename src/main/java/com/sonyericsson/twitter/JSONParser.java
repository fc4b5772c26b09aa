/*
 * Extracts values from JSON text by string search rather than a full parse. setJSON stores the
 * text, and callers then walk item boundaries with getNextItem or getEnd and read fields from each
 * item's start offset. decode unescapes HTML entities and JSON backslash escapes. Error replies
 * and empty search results are stored as null, so every later lookup throws NullPointerException,
 * which callers catch to stop.
 */
package com.sonyericsson.twitter;

public class JSONParser
{

	protected String json;

	/**
	 * Cursor shared by decode and entityDecode; it points at the current '&' while entities are
	 * decoded.
	 */
	protected int index;

	public void setJSON(String s)
	{
		if (s != null && (s.startsWith("{\"error\":\"") || s.startsWith("{\"results\":[]")))
		{
			json = null;
		}
		else
		{
			json = s;
		}
	}

	/**
	 * Returns the offset of the comma in the next "},{" at or after index, or -1. For "[{a},{b}]"
	 * from 0 it returns 4, so the next search starts inside the following item.
	 */
	public int getNextItem(int index)
	{
		String k = "},{";
		int i = json.indexOf(k, index);
		if (i < 0)
		{
			return i;
		}
		return i + 1;
	}

	/**
	 * Returns the offset just after the '}' of "}]", which is the position of the closing ']', or
	 * -1 while the array is incomplete.
	 */
	public int getEnd(int index)
	{
		String k = "}]";
		int i = json.indexOf(k, index);
		if (i < 0)
		{
			return i;
		}
		return i + 1;
	}

	private String entityDecode(String s)
	{
		String tmp = s.substring(index);

		// Double-escaped forms move the cursor 6 characters forward, so decode's search for ';'
		// finds the second semicolon. For "&amp;gt;" at 0 the cursor moves to 6, ';' is found at
		// 7, and copying resumes at 8 instead of leaving "gt;" in the output.
		if (tmp.startsWith("&amp;amp;"))
		{
			index += 6;
			return "&";
		}
		if (tmp.startsWith("&amp;gt;"))
		{
			index += 6;
			return ">";
		}
		if (tmp.startsWith("&amp;lt;"))
		{
			index += 6;
			return "<";
		}

		if (tmp.startsWith("&amp;"))
		{
			return "&";
		}
		if (tmp.startsWith("&gt;"))
		{
			return ">";
		}
		if (tmp.startsWith("&lt;"))
		{
			return "<";
		}
		if (tmp.startsWith("&quot;"))
		{
			return "\"";
		}
		// Any entity not listed becomes a plain '&'.
		return "&";
	}

	private String decode(String s)
	{
		String out = "";
		index = 0;
		int lastIndex = 0;
		index = s.indexOf("&");
		// Text before the first '&' is copied only if there is some; at offset 0 there is nothing
		// to copy.
		if (index > 0)
		{
			out = s.substring(0, index);
		}
		int charCode;
		while (index >= 0)
		{
			if (s.charAt(index + 1) != '#')
			{
				out += entityDecode(s);
			}
			else
			{
				try
				{
					// Numeric entities are decimal only, for example "&#38;" gives '&'; a bad
					// number is logged and the entity dropped.
					charCode = Integer.parseInt(s.substring(index + 2, s.indexOf(";", index + 2)), 10);
					out += String.valueOf((char) charCode);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Copying resumes after the entity's ';', or one character past a bare '&' when no ';'
			// follows.
			if (s.indexOf(";", index) >= 0)
			{
				lastIndex = s.indexOf(";", index) + 1;
			}
			else
			{
				lastIndex = index + 1;
			}
			index = s.indexOf("&", lastIndex);
			if (index > 0)
			{
				out += s.substring(lastIndex, index);
			}
		}
		out += s.substring(lastIndex);
		index = out.indexOf("\\");
		while (index >= 0)
		{
			if (out.charAt(index + 1) == 'u')
			{

				charCode = Integer.parseInt(out.substring(index + 2, index + 6), 16);
				if (index == 0)
				{
					out = String.valueOf((char) charCode) + out.substring(index + 6);
				}
				else
				{
					out = out.substring(0, index) + String.valueOf((char) charCode) + out.substring(index + 6);
				}
			}
			else
			{
				if (index == 0)
				{
					out = out.substring(index + 1);
				}
				else
				{
					out = out.substring(0, index) + out.substring(index + 1);

				}
			}
			index = out.indexOf("\\", index + 1);
		}
		return out;
	}

	/**
	 * Finds "tag":" at or after index, and ends the value at the nearer of "," (quote, comma,
	 * quote) or the closing quote-brace. The search is not bounded by the current item.
	 */
	public String getValue(int index, String tag)
	{

		String k = "\"" + tag + "\":\"";
		int newIndex = json.indexOf(k, index);
		if (newIndex == -1)
		{
			return null;
		}
		newIndex = json.indexOf("\":\"", newIndex) + 3;
		int endIndex = json.indexOf("\",\"", newIndex);
		int altEnd = json.indexOf("\"}", newIndex);

		if (altEnd > -1 && (altEnd < endIndex || endIndex == -1))
		{
			endIndex = altEnd;
		}
		String tmp = json.substring(newIndex, endIndex);
		return decode(tmp);
	}
	
	/**
	 * For unquoted values the value ends at the nearer ',' or '}', so "id":123, gives the string
	 * "123".
	 */
	public String getNumericValue(int index, String tag)
	{

		String k = "\"" + tag + "\":";
		int newIndex = json.indexOf(k, index);
		if (newIndex == -1)
		{
			return null;
		}
		newIndex = json.indexOf("\":", newIndex) + 2;
		int endIndex = json.indexOf(",", newIndex);
		int altEnd = json.indexOf("}", newIndex);

		if (altEnd > -1 && (altEnd < endIndex || endIndex == -1))
		{
			endIndex = altEnd;
		}
		
		String tmp = json.substring(newIndex, endIndex);
		
		return decode(tmp);
	}
}
