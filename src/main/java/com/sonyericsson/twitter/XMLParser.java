package com.sonyericsson.twitter;

public class XMLParser 
{
	protected String xml;
	protected int index;

	public void setXML(String value)
	{
		xml = value;
	}

	/**
	 * Returns the index of the '>' closing the opening tag, or a negative value if the exact tag
	 * "<tag>" is absent; tags with attributes are not matched.
	 */
	public int getNext(int from, String tag)
	{
		String k = "<" + tag + ">";
		int i = xml.indexOf(k, from);
		if(i < 0)
			return i;

		i = xml.indexOf(">", i);
		return i;
	}

	public int getEnd(int from, String tag)
	{
		String k = "</" + tag + ">";
		int i = xml.indexOf(k, from);
		if(i < 0)
			return i;

		i = xml.indexOf(">", i);
		return i;
	}

	/**
	 * Reads at the shared field index, which decode sets to the position of the '&'. The doubly
	 * escaped forms move index 6 past "&amp;" so the later ';' search ends the whole entity.
	 */
	private String entityDecode(String s)
	{
		// Note: s.substring(index) starts at the &
		String tmp = s.substring(index);
		if(tmp.startsWith("&amp;amp;"))	
		{
			index += 6;
			return "&";
		}
		if(tmp.startsWith("&amp;gt;"))	
		{
			index += 6;
			return ">";
		}
		if(tmp.startsWith("&amp;lt;"))	
		{
			index += 6;
			return "<";
		}
		if(tmp.startsWith("&amp;"))	
			return "&";
		if(tmp.startsWith("&gt;"))	
			return ">";
		if(tmp.startsWith("&lt;"))	
			return "<";
		if(tmp.startsWith("&quot;"))	
			return "\"";

		// A bare '&' or an unknown entity: decode keeps the '&' and the text after it.
		return null;
	}
	
	/**
	 * Replaces entities and numeric "&#n;" references. Every '&' must be followed by a character,
	 * or charAt throws.
	 */
	private String decode(String s)
	{
		String out = "";
		index = 0;
		int lastIndex = 0;
		
		// Find the first entity
	    index = s.indexOf("&");
	    // With index 0 the text before the entity is empty, so skipping it loses nothing.
	    if(index > 0)
	    	out = s.substring(0, index);
	    
	    while(index >= 0)
	    {
	      boolean bare = false;
	      if(s.charAt(index + 1) != '#')
	      {
	    	  String entity = entityDecode(s);
	    	  bare = (entity == null);
	    	  out += bare ? "&" : entity;
	      }
	      else
	      {
	        try
	        {
	          int charCode = Integer.parseInt(s.substring(index+2, s.indexOf(";", index+2)), 10);
	          out += String.valueOf((char)charCode);
	        }
	        catch(Exception e)
	        {
	          e.printStackTrace();
	        }
	      }
	      
	      // Find ; and set lastIndex accordingly
	      if(!bare && s.indexOf(";", index) >= 0)
	      {
	        lastIndex = s.indexOf(";", index)+1;
	      }
	      else
	      {
	        // With no ';', or a bare '&', only the '&' is consumed.
	        lastIndex = index + 1;
	      }     
	      
	      // Get next substring between lastIndex and index
	      index = s.indexOf("&", lastIndex );
	      if(index > 0)
	      {
	        out += s.substring(lastIndex, index);
	      }
	    }
	    
	    // Add last of the string
	    out += s.substring(lastIndex);
	    return out;
	
	}

	public String getValue(int from, String tag)
	{
		String k = "<" + tag;
		int i = xml.indexOf(k, from);
		if(i == -1) return null;

		// The search starts at "<tag" and may also match a longer tag name that begins with the
		// same text; end is assumed present.
		i = xml.indexOf(">", i) + 1;
		int end = xml.indexOf("</" + tag + ">", i);
		String tmp = xml.substring(i, end);
		return decode(tmp);
	}
}
