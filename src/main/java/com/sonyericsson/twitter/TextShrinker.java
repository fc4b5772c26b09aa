package com.sonyericsson.twitter;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class will perform a binary filter over a given string creating a image
 * with halfed height and width dimensions [1/4 the size] and creating a cool
 * antialiasing effect.
 */
public class TextShrinker {

	/**
	 * This method returns a image w/only one line of text, applies the given
	 * imageFilters and a solid background color.
	 * 
	 * @param textColor
	 *            color of the text
	 * @param bgColor
	 *            color of the background
	 * @param fontSize
	 *            size of the font
	 * @param alpha
	 *            0-255 range [0=transparent, 255=solid]
	 * @param textWidth
	 *            if provided the string width is limited by the given value, by
	 *            cutting the end of the string.
	 * @return Image the resulting image result, given what was submitted as
	 *         argument
	 */
	public Image solidHalfSizeSingleLine(String text, int textColor, int bgColor, int fontSize, int alpha, int textWidth,
			boolean centered, boolean isArabic) {

		// The text is drawn at full size and then shrunk 2x2, so every size below starts at double
		// the target.
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		int fh = f.getHeight();
		// Width and height must be even, so that every 2x2 block lies fully inside the source
		// image.
		if (fh % 2 == 1)
			fh++;

		int fl = f.stringWidth(text);

		if (textWidth != -1) {
			// textWidth is the halved target; at full size the limit is twice that, so 50 allows
			// 100 source pixels.
			while (fl > textWidth * 2) {
				text = text.substring(0, text.length() - 1);
				fl = f.stringWidth(text);
			}
		}
		if (fl % 2 == 1)
			fl++;

		int oh = fh;
		int ow = fl;
		int os = ow * oh;
		int nh = fh / 2;
		int nw = fl / 2;
		int ns = nh * nw;
		Image img = Image.createImage(ow, oh);
		Graphics g = img.getGraphics();

		g.setColor(bgColor);
		g.fillRect(0, 0, ow, oh);
		g.setColor(textColor);
		g.setFont(f);
		g.drawString(text, (centered ? ow / 2 : (isArabic ? ow : 0)), 0, (centered ? Graphics.HCENTER | Graphics.TOP
				: (isArabic ? Graphics.RIGHT | Graphics.TOP : 0)));

		int[] oldimg = new int[os];
		int[] newimg = new int[ns];

		img.getRGB(oldimg, 0, ow, 0, 0, ow, oh);

		int j = 0;
		if (alpha > 255)
			alpha = 255;
		// Moves alpha into the top byte of the ARGB pixel.
		alpha <<= 24;
		for (int i = 0; i < ns; i++) {
			// Each target pixel is the mean of a 2x2 block; per channel the sum of four is divided
			// by 4 and masked, so no bits spill into the next channel.
			int R = ((oldimg[j] & 0xFF0000) + (oldimg[j + 1] & 0xFF0000) + (oldimg[j + ow] & 0xFF0000) + (oldimg[j + ow + 1] & 0xFF0000)) >> 2 & 0xFF0000;
			int G = ((oldimg[j] & 0xFF00) + (oldimg[j + 1] & 0xFF00) + (oldimg[j + ow] & 0xFF00) + (oldimg[j + ow + 1] & 0xFF00)) >> 2 & 0xFF00;
			int B = ((oldimg[j] & 0xFF) + (oldimg[j + 1] & 0xFF) + (oldimg[j + ow] & 0xFF) + (oldimg[j + ow + 1] & 0xFF)) >> 2 & 0xFF;
			newimg[i] = alpha | R | G | B;
			// Moves to the next block in the same pair of rows.
			j += 2;
			// After the last block of a row, skip the odd source row, since each block reads two
			// rows.
			if ((i % nw) == (nw - 1))
				j += ow;
		}

		return Image.createRGBImage(newimg, nw, nh, (alpha != 0xFF000000));

	}


	/**
	 * This method returns a image with the text split over multiple lines,
	 * applies the given imageFilters and a solid background color.
	 * 
	 * @param textColor
	 *            color of the text
	 * @param bgColor
	 *            color of the background
	 * @param fontSize
	 *            size of the font
	 * @param alpha
	 *            0-255 range [0=transparent, 255=solid]
	 * @param textWidth
	 *            width of each line; the text is split into lines that fit
	 *            this width.
	 * @param maxLines
	 *            maximum of allowed lines before cutting. Value = -1 will be
	 *            considered as unlimited.
	 * @return Image the resulting image result, given what was submitted as
	 *         argument
	 */
	public Image solidHalfSizeMultiLine(String text, int textColor, int bgColor, int fontSize, int alpha, int textWidth,
			int horizontalMargin, int verticalMargin, int maxLines, boolean centered, boolean isArabic) {

		// Line breaks become spaces, so that splitText alone decides where lines break.
		text = text.replace('\n', ' ');
		text = text.replace('\r', ' ');
		text = text.replace('\u2029', ' ');

		text = spaceClean(text);

		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);

		// The width limit is doubled to match the full-size source.
		String[] textLines = splitText(text, 2 * textWidth, f, false);

		// -1 or a limit above the actual line count draws every line.
		if (maxLines == -1 || (textLines.length < maxLines))
			maxLines = textLines.length;

		int fh = f.getHeight() * maxLines;
		if (fh % 2 == 1)
			fh++;
		// Margins are doubled for the full-size source, on both sides, so each margin survives the
		// halving at its given size.
		fh += (4 * verticalMargin);
		int fw = (2 * textWidth) + (4 * horizontalMargin);
		int oh = fh;
		int ow = fw;
		int os = ow * oh;
		int nh = fh / 2;
		int nw = fw / 2;
		int ns = nh * nw;
		Image img = Image.createImage(ow, oh);
		Graphics g = img.getGraphics();

		g.setColor(bgColor);
		g.fillRect(0, 0, ow, oh);
		g.setColor(textColor);
		g.setFont(f);

		for (int i = 0; i < maxLines; i++) {
			g.drawString(textLines[i], (centered ? ow / 2 : (isArabic ? ow - (2 * horizontalMargin) : 2 * horizontalMargin)),
					f.getHeight() * i + (2 * verticalMargin), (centered ? Graphics.HCENTER | Graphics.TOP
							: (isArabic ? Graphics.RIGHT | Graphics.TOP : 0)));
		}

		int[] oldimg = new int[os];
		int[] newimg = new int[ns];

		img.getRGB(oldimg, 0, ow, 0, 0, ow, oh);

		int j = 0;
		if (alpha > 255)
			alpha = 255;
		alpha <<= 24;
		for (int i = 0; i < ns; i++) {
			int R = ((oldimg[j] & 0xFF0000) + (oldimg[j + 1] & 0xFF0000) + (oldimg[j + ow] & 0xFF0000) + (oldimg[j + ow + 1] & 0xFF0000)) >> 2 & 0xFF0000;
			int G = ((oldimg[j] & 0xFF00) + (oldimg[j + 1] & 0xFF00) + (oldimg[j + ow] & 0xFF00) + (oldimg[j + ow + 1] & 0xFF00)) >> 2 & 0xFF00;
			int B = ((oldimg[j] & 0xFF) + (oldimg[j + 1] & 0xFF) + (oldimg[j + ow] & 0xFF) + (oldimg[j + ow + 1] & 0xFF)) >> 2 & 0xFF;
			newimg[i] = alpha | R | G | B;
			j += 2;
			if ((i % nw) == (nw - 1))
				j += ow;
		}

		return Image.createRGBImage(newimg, nw, nh, (alpha != 0xFF000000));

	}


	/**
	 * This method returns a image w/only one line of text, applies the given
	 * imageFilters and a transparent background colour (keeping only the
	 * intensity information of the binary text output)
	 * 
	 * @param textColor
	 *            color of the text
	 * @param fontSize
	 *            size of the font
	 * @param alpha
	 *            0-255 range [0=transparent, 255=solid]
	 * @param textWidth
	 *            if provided the string width is limited by the given value, by
	 *            cutting the end of the string
	 * @return Image the resulting image result, given what was submitted as
	 *         argument
	 */
	public Image transparentHalfSizeSingleLine(String text, int textColor, int fontSize, int alpha, int textWidth) {

		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		int fh = f.getHeight();
		if (fh % 2 == 1)
			fh++;

		int fl = f.stringWidth(text);

		if (textWidth != -1) {
			textWidth *= 2;
			while (fl > textWidth) {
				text = text.substring(0, text.length() - 1);
				fl = f.stringWidth(text);
			}
		}
		if (fl % 2 == 1)
			fl++;

		int oh = fh;
		int ow = fl;
		int os = ow * oh;
		int nh = fh / 2;
		int nw = fl / 2;
		int ns = nh * nw;
		Image img = Image.createImage(ow, oh);
		Graphics g = img.getGraphics();

		// White on black makes every channel carry the glyph coverage; the blue channel is read
		// below as the alpha value.
		g.setColor(0x000000); // bg color black
		g.fillRect(0, 0, ow, oh);
		g.setColor(0xFFFFFF); // font white
		g.setFont(f);
		g.drawString(text, 0, 0, 0);

		int[] oldimg = new int[os];
		int[] newimg = new int[ns];

		img.getRGB(oldimg, 0, ow, 0, 0, ow, oh);

		int j = 0;

		int A;
		int lastCol = nw - 1;

		// Only RGB is kept; the alpha byte comes from coverage.
		textColor = textColor & 0x00FFFFFF;

		// Alpha outside 0..254 skips the scaling, so the coverage is used as is.
		if (alpha < 255 && alpha >= 0) {
			for (int i = 0; i < ns; i++) {

				// Mean blue of the 2x2 block, 0..255, is the coverage.
				A = ((oldimg[j] & 0xFF) + (oldimg[j + 1] & 0xFF) + (oldimg[j + ow] & 0xFF) + (oldimg[j + ow + 1] & 0xFF)) >> 2;

				// Scales coverage by alpha; 255 coverage at alpha 128 gives 255*128>>8 = 127.
				A *= alpha;
				A >>= 8;
				// The result goes into the alpha byte, with textColor as RGB.
				A <<= 24;

				newimg[i] = A | textColor;
				j += 2;
				if ((i % nw) == lastCol)
					j += ow;
			}
		} else {
			for (int i = 0; i < ns; i++) {

				A = ((oldimg[j] & 0xFF) + (oldimg[j + 1] & 0xFF) + (oldimg[j + ow] & 0xFF) + (oldimg[j + ow + 1] & 0xFF)) >> 2;

				A <<= 24;
				newimg[i] = A | textColor;
				j += 2;

				if ((i % nw) == lastCol)
					j += ow;
			}
		}

		return Image.createRGBImage(newimg, nw, nh, true);

	}


	/**
	 * This method returns a image with the text split over multiple lines,
	 * applies the given imageFilters and a transparent background colour
	 * (keeping only the intensity information of the binary text output)
	 * 
	 * @param textColor
	 *            color of the text
	 * @param fontSize
	 *            size of the font
	 * @param alpha
	 *            0-255 range [0=transparent, 255=solid]
	 * @param textWidth
	 *            width of each line; the text is split into lines that fit
	 *            this width
	 * @param maxLines
	 *            maximum of allowed lines before cutting. Value = -1 will be
	 *            considered as unlimited.
	 * @return Image the resulting image result, given what was submitted as
	 *         argument
	 */
	public Image transparentHalfSizeMultiLine(String text, int textColor, int fontSize, int alpha, int textWidth,
			int maxLines, boolean centered, boolean isArabic) {

		text = text.replace('\n', ' ');
		text = text.replace('\r', ' ');
		text = text.replace('\u2029', ' ');

		text = spaceClean(text);

		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);

		String[] textLines = splitText(text, 2 * textWidth, f, false);

		if (maxLines == -1 || (textLines.length < maxLines))
			maxLines = textLines.length;

		int fh = f.getHeight() * maxLines;
		if (fh % 2 == 1)
			fh++;
		// No margins here; the canvas is exactly twice the line width.
		int fw = 2 * textWidth;
		int oh = fh;
		int ow = fw;
		int os = ow * oh;
		int nh = fh / 2;
		int nw = fw / 2;
		int ns = nh * nw;
		Image img = Image.createImage(ow, oh);
		Graphics g = img.getGraphics();

		g.setColor(0x000000); // bg color black
		g.fillRect(0, 0, ow, oh);
		g.setColor(0xFFFFFF); // font white
		g.setFont(f);
		for (int i = 0; i < maxLines; i++) {
			g.drawString(textLines[i], (centered ? ow / 2 : (isArabic ? ow : 0)), f.getHeight() * i, (centered ? Graphics.HCENTER | Graphics.TOP
					: (isArabic ? Graphics.RIGHT | Graphics.TOP : 0)));
		}

		int[] oldimg = new int[os];
		int[] newimg = new int[ns];

		img.getRGB(oldimg, 0, ow, 0, 0, ow, oh);

		int j = 0;

		int A;
		int lastCol = nw - 1;

		textColor = textColor & 0x00FFFFFF;

		if (alpha < 255 && alpha >= 0) {
			for (int i = 0; i < ns; i++) {

				A = ((oldimg[j] & 0xFF) + (oldimg[j + 1] & 0xFF) + (oldimg[j + ow] & 0xFF) + (oldimg[j + ow + 1] & 0xFF)) >> 2;

				A *= alpha;
				A >>= 8;
				A <<= 24;

				newimg[i] = A | textColor;
				j += 2;

				if ((i % nw) == lastCol)
					j += ow;
			}
		} else {
			for (int i = 0; i < ns; i++) {

				A = ((oldimg[j] & 0xFF) + (oldimg[j + 1] & 0xFF) + (oldimg[j + ow] & 0xFF) + (oldimg[j + ow + 1] & 0xFF)) >> 2;

				A <<= 24;
				newimg[i] = A | textColor;
				j += 2;
				if ((i % nw) == lastCol)
					j += ow;
			}
		}

		return Image.createRGBImage(newimg, nw, nh, true);

	}


	/**
	 * Collapses runs of spaces into one; other characters pass through unchanged.
	 */
	private String spaceClean(String in) {

		StringBuffer sb = new StringBuffer(in.length());

		int lastChar = -1;
		for (int i = 0; i < in.length(); i++) {

			char c = in.charAt(i);

			// collapse runs of spaces into a single space
			if (c != ' ' || lastChar != ' ') {
				sb.append(c);
			}

			lastChar = c;
		}

		return sb.toString();
	}

	/**
	 * Collects lines across recursive splitText calls; it is cleared at the start and end of each
	 * top-level call.
	 */
	private Vector cutVec = new Vector(10, 10);


	/**
	 * Splits a string into lines
	 * 
	 * @param s
	 *            String to split
	 * @param w
	 *            Line width
	 * @param f
	 *            Font used to draw the string
	 * @param continued
	 *            Continue splitting the string. If false, erases the temporary
	 *            results stored
	 * @return String[] the lines, or null when continued is true
	 */
	private String[] splitText(String s, int w, Font f, boolean continued) {

		// Top-level call: text that fits is returned as one line without touching cutVec.
		if (!continued) {
			if (f.stringWidth(s) <= w) {
				String[] out = { s };
				return out;
			}

			cutVec.removeAllElements();
		}

		// stores the last found index of the space when searching the next space
		int b = 0;
		int space = f.stringWidth(" ");
		String s2;
		int currX;
		int t;
		int i;

		int p = s.indexOf(" ");
		// With no space, or only a trailing one, the text is cut per character whenever the width
		// is exceeded.
		if (p == -1 || p == s.length() - 1) {
			int t2 = 0;
			for (i = 0; i <= s.length(); i++) {
				t = f.stringWidth(s.substring(t2, i));
				if (t > w) {
					// The cut goes one character before the one that overflowed.
					cutVec.addElement(s.substring(t2, (i - 1)));
					t2 = (i - 1);
				}
			}
			cutVec.addElement(s.substring(t2));
		} else {
			while (b != -1) {
				s2 = "";
				currX = 0;

				while (true) {
					// The loop consumes s from the front, so the next space is always searched
					// from index 0.
					b = s.indexOf(" ");
					// No more spaces
					if (b == -1) {
						t = f.stringWidth(s);

						// All left fits in this line
						if (currX + t <= w) {
							cutVec.addElement(s2 + s);
							break;
						} else {
							// A single word wider than the line is split by characters through
							// recursion.
							if (currX == 0) {
								splitText(s, w, f, true);
								break;
							} else if (t > w) {
								i = 0;
								// Counts how many characters still fit after the text already on
								// this line.
								while (currX + f.stringWidth(s.substring(0, i)) < w) {
									i++;
								}

								cutVec.addElement(s2 + s.substring(0, i - 1));
								splitText(s.substring(i - 1), w, f, true);
								break;
							} else {
								cutVec.addElement(s2);
								cutVec.addElement(s);
								break;
							}
						}
					}

					// Get the width of the string before the next space
					t = f.stringWidth(s.substring(0, b + 1));

					// Case 1
					if (currX + t > w + space) {
						// Break on (s - b)
						if (currX == 0) {
							// The word fills the rest of the previous line, which is taken back
							// from cutVec and extended.
							if (cutVec.isEmpty())
								s2 = "";
							else
								s2 = (String) cutVec.lastElement();
							currX = f.stringWidth(s2);

							i = 0;
							while (currX + f.stringWidth(s.substring(0, i)) < w) {
								i++;
							}

							// If there's only one char to fit in this line:
							// move it to last line
							if (i == 1) {
								// With only one character fitting, the word is split on its own
								// and its last piece is carried into the rest of s.
								splitText(s.substring(0, b + 1), w, f, true);
								s = ((String) cutVec.lastElement()) + s.substring(b + 1);
								// That piece is now at the front of s, so it is removed from the
								// list.
								cutVec.removeElementAt(cutVec.size() - 1);
								break;
							} else {
								if (cutVec.isEmpty())
									cutVec.addElement(s2 + s.substring(0, i - 1));
								else
									cutVec.setElementAt(s2 + s.substring(0, i - 1), cutVec.size() - 1);

								s = s.substring(i - 1);
								break;
							}
						} else {
							// Add previous string found
							cutVec.addElement(s2);
							break;
						}
					}
					// Case 2
					else {
						currX += t;
						s2 = s2 + s.substring(0, b + 1);
						s = s.substring(b + 1);
					}
				}
			}
		}

		// Recursive calls only add to cutVec; the top-level call builds the array.
		if (continued)
			return null;
		else {
			String[] out = new String[cutVec.size()];
			for (i = 0; i < out.length; i++) {
				out[i] = (String) cutVec.elementAt(i);
			}
			cutVec.removeAllElements();
			return out;
		}
	}
}
