/*
 * Reads trend name and query pairs from a JSON reply into a Vector of Trend objects, walking items
 * with JSONParser's separator search. cancel clears the stored text, so later lookups throw
 * NullPointerException, which parse catches before returning the trends collected so far.
 */
package com.sonyericsson.twitter;

import java.util.Vector;

public class JSONTrendParser {

	private JSONParser parser = null;

	public JSONTrendParser() {
		if (parser == null) {
			parser = new JSONParser();
		}

	}

	public static class Trend {
		public String name;
		public String query;
		
	}

	public Vector parse(String json) {
		System.out.println("Length: " + json.length());
		parser.setJSON(json);
		Trend t = null;
		Vector v = new Vector(10);
		int index = 0;
		try {
			do {
				t = null;
				System.gc();
				t = new Trend();
				t.name = parser.getValue(index, "name");
				t.query = parser.getValue(index, "query");
				v.addElement(t);
			} while (-1 != (index = parser.getNextItem(index)));
		} catch (NullPointerException ne) {
			System.out.println("We were cancelled");
			return v;
		}
		parser.setJSON(null);
		return v;
	}

	public void cancel() {

		parser.setJSON(null);
	}

}
