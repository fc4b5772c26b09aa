package com.sonyericsson.twitter;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text view with support for multiple marked-regions referred to as "links".
 * Checks the URL pattern "http://" and "www." (and optionally @ mentions) when
 * splitting the text. The interface provides functions to lookup and
 * navigate between all detected links.
 */

public class LinkedText {

    /**
     * The text of this tweet
     */
    private String text;
    /**
     * Pre-rendered image of the text
     */
    private Image textImage;
    /**
     * Contains a vector o links found withing this text
     */
    private Vector links;
    /**
     * Contains a number that determines which item in the link vector is curretly selected
     */
    private int selectedLink = -1;
    /**
     * A vector that holds text sections when they're split up
     */
    private Vector cutVec;
    /**
     * The height of the text row
     */
    private int rowHeight = 0;
    /**
     * The width of the textblock
     */
    private int actualWidth = 0;
    /**
     * Set of symbols that tweets are split by
     */
    private String tokens = " ¤%£$€{[]}\\;^\"";
    /**
     * Set of symbols that user links are split by
     */
    private String userTokens = ":/?&#$-.+!*'(),";

    /**
     * Construct and render an image to show this text
     *
     * @param t             The text
     * @param clr           Color of normal text
     * @param slt           Color of the selection (the background color used for this highlight)
     * @param stclr         Color of selected text
     * @param sz            Font size
     * @param wd            Desired width
     * @param lines         -1 means not defined, 1 means only one line with "..." at the end.
     * @param cent          True to center text
     * @param arabic        True to align text to the right
     * @param AtLink        True to count @ mentions
     */
    public LinkedText(String t, int clr, int slt, int stclr, int sz, int wd, int lines, boolean cent, boolean arabic,
            boolean AtLink) {
        text = t;
        cleanText();
        findLinks(AtLink);
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, sz);

        // cut down to one line if needed
        if (lines == 1 && f.stringWidth(text) > wd * 2) {
            // A truncated single line no longer matches the link text, so all links are dropped
            // rather than given positions that would be wrong.
            links.removeAllElements();
            int i = text.length() - 1;
            while (f.stringWidth(text.substring(0, i) + "...") > wd * 2) {
                i--;
            }
            text = text.substring(0, i) + "...";
        }
        cutVec = new Vector(10, 10);
        // Rows are split against twice the requested width because the text is rendered at double
        // size and downsampled 2x2 into the final image, which smooths the edges.
        String[] a = splitText(text, wd * 2, f, false);

        int actualLines = (lines == -1 || a.length < lines ? a.length : lines);
        cutVec.removeAllElements();
        cutVec = null;
        int cHeight = f.getHeight();
        // The row height is rounded up to an even number so that each rendered row maps to a whole
        // number of rows after halving; a 13 pixel font becomes 14 and yields 7 pixel rows.
        if ((cHeight & 1) == 1) {
            cHeight++;
        }
        // final image height
        int fh = cHeight * actualLines;
        // final image width
        int fw = wd * 2;

        // Start offsets are accumulated from row lengths, which assumes splitText hands back rows
        // whose concatenation equals text, character for character.
        int[] startpositions;
        boolean multi = false;
        if (links.size() != 0) {
            startpositions = new int[actualLines];
            for (int i = 0; i < actualLines; i++) {
                if (i == 0) {
                    startpositions[i] = 0;
                } else {
                    startpositions[i] = startpositions[i - 1] + a[i - 1].length();
                }
            }
            int index = 0;
            int ro = 0;
            int prevLen = 0;
            for (int i = 0; i < links.size(); i++) {
                Link currentLink = (Link) links.elementAt(i);
                // The search resumes after the end of the previous match, so a URL that occurs
                // twice gets two distinct positions instead of both resolving to the first.
                index = text.indexOf(currentLink.link, index + prevLen);
                prevLen = currentLink.link.length();
                // A link that runs past the last shown row is dropped, as in the one-line case.
                if (index + prevLen > startpositions[actualLines - 1] + a[actualLines - 1].length()) {
                    links.removeElementAt(i--);
                    continue;
                }
                for (int j = ro; j < actualLines - 1; j++) {
                    // A link that starts exactly at the start of the next row belongs to that row,
                    // hence the >= test.
                    if (index >= startpositions[j + 1]) {
                        ro++;
                    } else {
                        break;
                    }
                }
                currentLink.row = ro;
                currentLink.pos = index - startpositions[ro];
                for (int j = ro; j < actualLines - 1; j++) {
                    if (index + currentLink.link.length() >= startpositions[j + 1]) {
                        ro++;
                    } else {
                        break;
                    }
                }
                currentLink.endrow = ro;
                currentLink.endpos = index + currentLink.link.length() - startpositions[ro];

                if (currentLink.row == currentLink.endrow) {
                    if (cent) {
                        currentLink.x = f.stringWidth(a[currentLink.row].substring(0, currentLink.pos)) + (fw - f.stringWidth(a[currentLink.row])) / 2;
                    } else if (arabic) {
                        currentLink.x = f.stringWidth(a[currentLink.row].substring(0, currentLink.pos)) + (fw - f.stringWidth(a[currentLink.row]));
                    } else {
                        currentLink.x = f.stringWidth(a[currentLink.row].substring(0, currentLink.pos));
                    }
                    currentLink.y = cHeight * currentLink.row;
                    currentLink.height = cHeight;
                    currentLink.width = f.stringWidth(currentLink.link);
                    // Width is made even so it still covers whole pixels after the later division
                    // by two.
                    if ((currentLink.width & 1) == 1) {
                        currentLink.width+=1;
                    }
                } else {
                    // A link that wraps is given the full image width and a height of several
                    // rows; x marks where it starts on its first row and x2 where it ends on its
                    // last row.
                    multi = true;
                    if (cent) {
                        // Centering and right alignment take their offset from the first row only,
                        // and the same offset is applied to x2 on the end row.
                        int xw = fw - f.stringWidth(a[currentLink.row]);
                        currentLink.x = f.stringWidth(a[currentLink.row].substring(0, currentLink.pos)) + xw / 2;
                        currentLink.x2 = f.stringWidth(a[currentLink.endrow].substring(0, currentLink.endpos)) + xw / 2;
                    } else if (arabic) {
                        int xw = fw - f.stringWidth(a[currentLink.row]);
                        currentLink.x = f.stringWidth(a[currentLink.row].substring(0, currentLink.pos)) + xw;
                        currentLink.x2 = f.stringWidth(a[currentLink.endrow].substring(0, currentLink.endpos)) + xw;
                    } else {
                        currentLink.x = f.stringWidth(a[currentLink.row].substring(0, currentLink.pos));
                        currentLink.x2 = f.stringWidth(a[currentLink.endrow].substring(0, currentLink.endpos));
                    }
                    currentLink.y = cHeight * currentLink.row;
                    currentLink.height = cHeight * ((currentLink.endrow - currentLink.row) + 1);
                    currentLink.width = fw;
                }


            }
        }



        /** Here we calculate the actual width of the text area (which might not be as wide as
         *  the screen width for small texts). This is needed to find touch coords later.
         */
        if (cent) {
            // All widths here are in double resolution, so they are halved to match the final
            // downsampled image.
            actualWidth = fw / 2;
        } else {
            actualWidth = 0;
            for (int i = 0; i < actualLines; i++) {
                if (f.stringWidth(a[i]) > actualWidth) {
                    actualWidth = f.stringWidth(a[i]);
                }
            }
            actualWidth/=2;
        }

        int oh = fh;
        int ow = fw;
        int os = ow * oh;
        int nh = fh / 2;
        int nw = fw / 2;
        int ns = nh * nw;
        Image img = Image.createImage(ow, oh);
        Graphics g = img.getGraphics();
        // Text is drawn white on black so that only the blue channel needs reading later, and its
        // brightness is used as coverage.
        g.setColor(0x000000);
        g.fillRect(0, 0, ow, oh);
        g.setColor(0xFFFFFF);

        g.setFont(f);
        for (int i = 0; i < actualLines; i++) {
            g.drawString(a[i], cent ? (ow / 2) : arabic ? ow : 0, cHeight * i, (cent ? (Graphics.HCENTER | Graphics.TOP) : arabic ? (Graphics.RIGHT | Graphics.TOP) : 0));
        }
        if (links.size() > 0) {
            // Link areas are blacked out in the plain text image so the separate link images drawn
            // over them do not double up with it.
            g.setColor(0x000000);
            for (int i = 0; i < links.size(); i++) {
                Link currentLink = (Link) links.elementAt(i);
                if (currentLink.row == currentLink.endrow) {
                    g.fillRect(currentLink.x, currentLink.y, currentLink.width, currentLink.height);
                } else {
                    g.fillRect(currentLink.x, currentLink.y, ow - currentLink.x, cHeight);
                    for (int j = currentLink.row + 1; j < currentLink.endrow; j++) {
                        g.fillRect(0, cHeight * j, fw, cHeight);
                    }
                    g.fillRect(0, cHeight * currentLink.endrow, currentLink.x2, cHeight);
                }
            }
        }
        int[] oldimg = new int[os];
        int[] newimg = new int[ns];
        img.getRGB(oldimg, 0, ow, 0, 0, ow, oh);

        int alpha, red, green, blue, avgc;
        int j = 0, l = nw - 1;

        clr &= 0xFFFFFF;
        stclr &= 0xFFFFFF;

        // Each output pixel averages a 2x2 block; j steps two columns per pixel and skips one
        // extra source row at the end of each output row. For ow=200, output row 0 reads source
        // rows 0 and 1, and the next output row starts at source index 400.
        for (int i = 0; i < ns; i++) {
            // Calculating average color intensity
            avgc = (oldimg[j] & 0xFF) +
                    (oldimg[j + 1] & 0xFF) +
                    (oldimg[j + ow] & 0xFF) +
                    (oldimg[j + ow + 1] & 0xFF);
            avgc >>= 2;
            // The averaged 0 to 255 intensity becomes the alpha byte, and the colour comes from
            // clr.
            avgc <<= 24;
            // Apply the avg alpha wirh the color
            newimg[i] = (avgc | clr);
            // Increase access over img by 2 pixels each step
            j += 2;
            if (i % nw == l) {
                j += ow;
            }
        }

        textImage = Image.createRGBImage(newimg, nw, nh, true);
        newimg = null;
        oldimg = null;
        // The text is rendered again underlined so that link images can be cut from it; img is
        // reused as the source.
        if (links.size() > 0) {
            g.setColor(0x000000);
            g.fillRect(0, 0, ow, oh);
            g.setColor(0xFFFFFF);
            f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, sz);
            g.setFont(f);
            for (int i = 0; i < actualLines; i++) {
                g.drawString(a[i], cent ? (ow / 2) : arabic ? ow : 0,  cHeight * i, (cent ? (Graphics.HCENTER | Graphics.TOP) : arabic ? (Graphics.RIGHT | Graphics.TOP) : 0));
            }

			Image img2 = null;
			Graphics g2 = null;

			// The spare image is only needed for wrapped links, where the parts of the first and
			// last rows lying outside the link are blanked before reading.
			if (multi) {
            	img2 = Image.createImage(ow, oh);
            	g2 = img2.getGraphics();
            }
            for (int i = 0; i < links.size(); i++) {
                slt &= 0xFFFFFF;
                Link currentLink = (Link) links.elementAt(i);
                int nsize;

                if (currentLink.row == currentLink.endrow) {
                    int width = currentLink.x;
                    // When a link reaches past the right edge, the read origin is moved left so
                    // the rectangle stays inside the image.
                    if (currentLink.width + currentLink.x > img.getWidth()) {
                        width -= (currentLink.width + currentLink.x - img.getWidth());
                    }
                    int osize = currentLink.height * currentLink.width;
                    oldimg = new int[osize];
                    nsize = osize / 4;
                    img.getRGB(oldimg, 0, currentLink.width, width, currentLink.y, currentLink.width, currentLink.height);
                    ow = currentLink.width;
                    newimg = new int[nsize];
                    // Link geometry is halved here and from then on is in final image pixels, the
                    // same units drawText and touchSelected use.
                    currentLink.x /= 2;
                    currentLink.y /= 2;
                    currentLink.width /= 2;
                    currentLink.height /= 2;
                    j = 0;
                    nw = currentLink.width;
                    l = nw - 1;
                } else {
                	g2.drawImage(img, 0, 0, 0);
                	g2.setColor(0x000000);
                	g2.fillRect(0, cHeight * currentLink.row, currentLink.x, cHeight);
                	g2.fillRect(currentLink.x2, cHeight * currentLink.endrow, fw - currentLink.x2, cHeight);
                    int osize = currentLink.height * currentLink.width;
                    nsize = osize / 4;
                    oldimg = new int[osize];
                    img2.getRGB(oldimg, 0, fw, 0, currentLink.y, currentLink.width, currentLink.height);
                    ow = currentLink.width;
                    newimg = new int[nsize];
                    currentLink.x /= 2;
                    currentLink.x2 /= 2;
                    currentLink.y /= 2;
                    currentLink.width /= 2;
                    currentLink.height /= 2;
                    j = 0;
                    nw = currentLink.width;
                    l = nw - 1;
                }

                // This is the same 2x2 downsampling as the main image, with ow now set to the
                // width of the link region.
                for (int k = 0; k < nsize; k++) {
                    // Calculating average color intensity
                    avgc = (oldimg[j] & 0xFF) +
                            (oldimg[j + 1] & 0xFF) +
                            (oldimg[j + ow] & 0xFF) +
                            (oldimg[j + ow + 1] & 0xFF);
                    avgc >>= 2;
                    avgc <<= 24;
                    // Apply the avg alpha with the color
                    newimg[k] = (avgc | clr);
                    // Increase access over img by 2 pixels each step
                    j += 2;
                    if (k % nw == l) {
                        j += ow;
                    }

                }

				currentLink.unselectedImage = Image.createRGBImage(newimg, currentLink.width, currentLink.height, true);

                // The selected version blends the selected text colour over the selection colour
                // according to coverage. Without an alpha byte it is created opaque, so the
                // highlight fills the whole rectangle.
                if (currentLink.row == currentLink.endrow) {
                    for (int k = 0; k < nsize; k++) {
                        // alpha 0 - 255
                        alpha = (newimg[k] & 0xFF000000) >>> 24;
                        // red 0 - 255
                        red = (((stclr & 0xFF0000) >> 16) * alpha + (slt >> 16) * (255 - alpha)) >> 8;
                        // green 0 - 255
                        green = (((stclr & 0xFF00) >> 8) * alpha + ((slt & 0xFF00) >> 8) * (255 - alpha)) >> 8;
                        // blue 0 - 255
                        blue = ((stclr & 0xFF) * alpha + (slt & 0xFF) * (255 - alpha)) >> 8;
                        newimg[k] = (red << 16) | (green << 8) | blue;
                    }
                } else {
                    int ch = cHeight / 2;
                    int linkLines = nsize / nw;
                    for (int k = 0; k < nsize; k++) {
                        // Pixels of a wrapped link that lie before x on its first row or after x2
                        // on its last row are made fully transparent, so the highlight follows the
                        // text shape.
                        if ((k / nw < ch && k % nw < currentLink.x) || (k / nw >= linkLines - ch && k % nw > currentLink.x2)) {
                            newimg[k] = 0;
                        } else {
                            // alpha 0 - 255
                            alpha = (newimg[k] & 0xFF000000) >>> 24;
                            // red 0 - 255
                            red = (((stclr & 0xFF0000) >> 16) * alpha + (slt >> 16) * (255 - alpha)) >> 8;
                            // green 0 - 255
                            green = (((stclr & 0xFF00) >> 8) * alpha + ((slt & 0xFF00) >> 8) * (255 - alpha)) >> 8;
                            // blue 0 - 255
                            blue = ((stclr & 0xFF) * alpha + (slt & 0xFF) * (255 - alpha)) >> 8;
                            newimg[k] = (0xFF000000 | (red << 16) | (green << 8) | blue);
                        }
                    }
                    // A wrapped link's images span the full width, so they are drawn from x 0.
                    currentLink.x = 0;
                }

                currentLink.selectedImage = Image.createRGBImage(newimg, currentLink.width, currentLink.height, (currentLink.row != currentLink.endrow));


            }
        }
        // The row height is stored in final image pixels so touchSelected can test against the
        // last row.
        rowHeight = (cHeight / 2);
    }

    /**
     * Clean the text of unused characters.
     */
    private void cleanText() {
        text = text.replace('\n', ' ');
        text = text.replace('\r', ' ');
        text = text.replace('\u2029', ' ');
        text = spaceClean(text);
    }

    /**
     * Remove double spaces from the text
     *
     * @param in The input string
     */
    private String spaceClean(String in) {
        StringBuffer sb = new StringBuffer(in.length());
        int lastChar = -1;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            // Only a space that follows another space is dropped; a single leading or trailing
            // space is kept.
            if (c != ' ' || lastChar != ' ') {
                sb.append(c);
            }
            lastChar = c;
        }
        return sb.toString();
    }

    /**
     * Traverse this tweet and find any links that might exist
     */
    private void findLinks(boolean AtLink) {
        links = new Vector(1, 1);
        boolean legalstart = true;
        boolean linkgrab = false;
        boolean _user = false;
        int linkstart = 0;
        int linkend = 0;
        for (int i = 0; i < text.length(); i++) {
            // Traverse the string
            char ch = text.charAt(i);
            // In link, check and store
            if (linkgrab) {
                // A link ends at a separator token, at a CJK character in the 0x4E00 to 0xA48F
                // range, and for @ mentions also at URL punctuation.
                if (tokens.indexOf(ch) >= 0 || (_user && userTokens.indexOf(ch) >= 0) || (ch >= 0x4E00 && ch <= 0xA48F)) {
                    linkgrab = false;
                    linkend = i;
                    legalstart = true;
                    // A lone "@" followed at once by a separator is not stored, because the match
                    // must be longer than one character.
                    if (linkend > linkstart + 1) {
                        links.addElement(new Link(text.substring(linkstart, linkend)));
                    }
                }
            } // not in link, check if legal start shpuld be grabbed
            else if (legalstart) {
                // A link may start only at the beginning of the text or right after a separator,
                // which is what legalstart tracks.
                if ((ch == '@' && AtLink && i + 1 < text.length()) ||
                        (i + 3 < text.length() && text.substring(i, i + 4).compareTo("www.") == 0) ||
                        (i + 6 < text.length() && text.substring(i, i + 7).compareTo("http://") == 0)) {
                    linkgrab = true;
                    linkstart = i;
                    _user = (ch == '@');
                } else if (!(tokens.indexOf(ch) >= 0 || (_user && userTokens.indexOf(ch) >= 0) || (ch >= 0x4E00 && ch <= 0xA48F))) {
                    // reject type
                    legalstart = false;
                }
            } else {
                // blocked, need a reset
                if (tokens.indexOf(ch) >= 0 || ((_user && userTokens.indexOf(ch) >= 0)) || (ch >= 0x4E00 && ch <= 0xA48F)) {
                    legalstart = true;
                }
            }

        }
        // A link still open when the text ends runs to the end of the text, with no minimum length
        // check.
        if (linkgrab) {
            linkend = text.length();
            links.addElement(new Link(text.substring(linkstart, linkend)));
        }
    }

    /**
     * Splits the text into lines/rows to fit the screen
     *
     * @param s The whole string
     * @param w Screen width
     * @param f The font used to measure the text
     * @param recursive True when called recursively; the rows are then only collected in cutVec and null is returned
     */
    private String[] splitText(String s, int w, Font f, boolean recursive) {
        if (!recursive) {
            if (f.stringWidth(s) <= w) {
                String[] out = {s};
                return out;
            }
            cutVec.removeAllElements();
        }
        int p, b = 0;
        int space = f.stringWidth(" ");
        p = s.indexOf(" ");
        // When there is no space, or the only space is the final character, the text is broken
        // character by character wherever it overflows.
        if (p == -1 || p == s.length() - 1) {
            int t;
			int i;
            t = 0;
            for (i = 0; i <= s.length(); i++) {
                if ((f.stringWidth(s.substring(t, i))) > w) {
                    cutVec.addElement(s.substring(t, i - 1));
                    t = i - 1;
                }
            }
            cutVec.addElement(s.substring(t));
        } else {
            while (b != -1) {
                String s2 = "";
                int currX = 0;
                while (true) {
                    b = s.indexOf(" ");
                    if (b == -1) {
                        int t = f.stringWidth(s);
                        if (currX + t > w) if (currX == 0) {
                            // utan mellanslag
                            splitText(s, w, f, true);
                        }
                        else {
                            if (t > w) {
                                int i = 0;
                                while (currX + f.stringWidth(s.substring(0, i)) < w) {
                                    i++;
                                }
                                if (i < 2) {
                                    cutVec.addElement(s2);
                                    splitText(s, w, f, true);
                                } else {
                                    cutVec.addElement(s2 + s.substring(0,i - 1));
                                    splitText(s.substring(i - 1), w, f, true);
                                }
                            } else {
                                cutVec.addElement(s2);
                                cutVec.addElement(s);
                            }
                        }
                        else {
                            cutVec.addElement(s2 + s);
                        }
                        break;
                    } else {
                        int t = f.stringWidth(s.substring(0, b + 1));
                        // One space's width is allowed past w because the word is measured with
                        // its trailing space.
                        if (currX + t > w + space) {
                            if (currX == 0) {
                                // The word does not fit on one row
                                String s3 = cutVec.isEmpty() ? "" : (String) cutVec.lastElement();
                                s2 = "";
                                currX = f.stringWidth(s3);
                                int i = 0;
                                while (currX + f.stringWidth(s.substring(0, i)) < w) {
                                    i++;
                                }
                                // When not even one character fits after the previous row's
                                // content, the word is split on its own, and its last piece is
                                // carried on in front of the rest of the text.
                                if (i <= 1) {
                                    splitText(s.substring(0,b + 1), w, f, true);
                                    s = cutVec.lastElement() + s.substring(b + 1);
                                    cutVec.removeElementAt(cutVec.size() - 1);
                                } else {
                                    if (cutVec.isEmpty()) {
                                        cutVec.addElement(s3 + s.substring(0, i - 1));
                                    } else {
                                        cutVec.setElementAt(s3 + s.substring(0, i - 1), cutVec.size() - 1);
                                    }
                                    s = s.substring(i - 1);
                                }
                            } else {
                                // Nothing more fits on this row
                                cutVec.addElement(s2);
                            }
                            break;
                        } else {
                            currX += t;
                            s2 = s2 + s.substring(0, b + 1);
                            s = s.substring(b + 1);
                        }
                    }
                }
            }
        }
        // Recursive calls only append to cutVec; the outermost call copies the result out and
        // empties it.
        if (recursive) return null;
        String[] out = new String[cutVec.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) cutVec.elementAt(i);
        }
        cutVec.removeAllElements();
        return out;
    }

    /**
     * Show this textblock on the screen
     *
     * @param g Drawing target
     * @param x Pixel
     * @param y Pixel
     */
    public void drawText(Graphics g, int x, int y) {
        g.drawImage(textImage, x, y, 0);
        for (int i = 0; i < links.size(); i++) {
            Link currentLink = (Link) links.elementAt(i);
            if (i == selectedLink) {
                g.drawImage(currentLink.selectedImage, x + currentLink.x, y + currentLink.y, 0);
            } else {
                g.drawImage(currentLink.unselectedImage, x + currentLink.x, y + currentLink.y, 0);
            }
        }
    }

    public void drawLinklessTextCentered(Graphics g, int y) {
        // The image is centred on x 120 regardless of the width of the target.
        g.drawImage(textImage, 120, y, Graphics.TOP|Graphics.HCENTER);
    }

    /**
     * How many links found within this tweet?
     */
    public int getNumberOfLinks() {
        return links.size();
    }

    /**
     * Retrieve the currently marked URL, null if none
     */
    public String getSelectedLinkURL() {
        if (selectedLink == -1) {
            return null;
        }
        return ((Link) links.elementAt(selectedLink)).link;
    }

    /**
     * Index of the selected link, -1 if none
     */
    public int getSelection() {
        return selectedLink;
    }

    /**
     * Selects next link
     */
    public boolean selectNext() {
        // Moving past the last link clears the selection and returns false, so the caller can move
        // focus on.
        if (selectedLink < links.size() - 1) {
            selectedLink++;
            return true;
        } else {
            selectedLink = -1;
            return false;
        }
    }

    /**
     * Selects previous link
     */
    public boolean selectPrev() {
        if (selectedLink > 0) {
            selectedLink--;
            return true;
        } else if (selectedLink == -1) {
            // Going back from no selection wraps to the last link; with no links this leaves -1
            // but still returns true.
            selectedLink = links.size() - 1;
            return true;
        } else {
            selectedLink = -1;
            return false;
        }
    }

    /**
     * Selects link I
     */
    public boolean setSelected(int I) {
        if (I >= 0 && I < links.size()) {
            selectedLink = I;
            return true;
        } else {
            selectedLink = -1;
            return false;
        }
    }

    /**
     * Has the user touched a link with coords x,y?
     */
    public boolean touchSelected(int x, int y) {
        Link currentLink;
        for (int i = 0; i < links.size(); i++) {
            currentLink = (Link) links.elementAt(i);
            // For a wrapped link the hit test also rules out its last row to the right of x2.
            if (x >= currentLink.x && x <= (currentLink.x + currentLink.width) && y >= currentLink.y && y <= (currentLink.y + currentLink.height)
                    && (currentLink.row == currentLink.endrow || y <= (currentLink.y + currentLink.height - rowHeight) || x <= currentLink.x2)) {
                selectedLink = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the height in pixels of this text field
     */
    public int getHeight() {
        return textImage.getHeight();
    }

    /**
     * Returns the width in pixels of this text field
     */
    public int getWidth() {
        return actualWidth;
    }

    /**
     * General class for all link objects.
     * Every object of class Link contains a regular URI and a coordinate region.
     */
    private static class Link {
        /** string URI http:// something */
        public String link;
        /** image that shows when pressed */
        public Image selectedImage;
        /** image that shows when not pressed */
        public Image unselectedImage;
        /** the actual posotion on its row in which this link is placed */
        public int x;
        /** the actual posotion on its second row (if it is a double line) in which this link is placed */
        public int x2;
        /** the vertical position of this link */
        public int y;
        /** the actual width of this link */
        public int width;
        /** the actual height of this link */
        public int height;
        public int row;
        public int pos;
        public int endrow;
        public int endpos;

        public Link(String l) {
            link = l;
        }
    }
}
