package se.lorrovio.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextShrinker 
{
    /**
     * Generates a single line of text onto a solid background image, rendered
     * at twice the size and scaled down to half.
     */
    public Image solidHalfSizeSingleLine( String text, int textColor, int bgColor, int size, int alpha, int maxWidth, boolean centered, boolean arabic)
    {
        /*
         * Step 1
         * 
         * Get the font. Get the font's height and calculate the width needed
         * for the initial image.
         */
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        int fh = f.getHeight(); 
        // The 2x image must have even height and width so every output pixel has a full 2x2 block
        // and j+ow+1 stays inside oldimg.
        if( fh%2 == 1)
            fh += 1;    // Make it even
        int fl = f.stringWidth(text);
        // If maxWidth is set, alter the string (take elements off the end so it
        // fits, and do it before the width checks)
        if( maxWidth != -1)
        {
            // The text is drawn at twice the size, so the limit is doubled to match.
            maxWidth *= 2;
            // The loop drops one trailing character at a time until the width fits. An empty
            // string has width 0 and ends it.
            while( fl > maxWidth)
                fl = f.stringWidth(text = text.substring( 0, text.length()-1));
        }
        if( fl%2 == 1)
            fl += 1;    // Make it even
        
        int oh = fh;
        int ow = fl;
        int os = ow*oh;
        int nh = fh/2;
        int nw = fl/2;
        int ns = nh*nw;
        
        /*
         * Here's what happens in overview.
         * 
         * 1. We create a raw image in the correct sizes (we have to scale by
         * two to make sure that we don't end up with too small an image later
         * on as font widths are integers.
         * 2. We put the text onto it. 
         * 
         * 3. We extract the raw RGB data array by array. 
         * 4. For each pixel 
         *   a. Calculate the average lightness of the 4 pixels surrounding the
         *      pixel with 2x-resolution coordinates = 2x the 1x-resolution
         *      coordinates
         *   b. Calculate the correct RGB value
         *   c. Add the new pixel value, increase both pointers 
         * 5. Create the new image and send it to the requester.
         */
        
        // Construct the image and paint on the text
        Image img = Image.createImage(ow, oh);
        Graphics g = img.getGraphics();
        g.setColor( bgColor);
        g.fillRect( 0,0,ow, oh);
        g.setColor( textColor);
        g.setFont( f);
        // With arabic set and centered unset, the right edge is anchored at ow so the text ends at
        // the right border.
        g.drawString(text, centered?(ow/2):(arabic?ow:0), 0, 
            centered?(Graphics.HCENTER|Graphics.TOP):(arabic?(Graphics.RIGHT|Graphics.TOP):0));
        
        // Arrays!
        int[] oldimg = new int[os];
        int[] newimg = new int[ns];
        
        // Okay, stepping wildly through the array now
        img.getRGB( oldimg, 0, ow, 0, 0, ow, oh);
        int j=0;
        if( alpha>255)
            alpha = 255;
        // Alpha is clamped to 255, then moved into the top byte; any value but 0xFF000000 keeps
        // the alpha channel below.
        alpha <<= 24;
        // Each channel is masked in place, so four reds sum to at most 0x3FC0000 and never
        // overflow the int. After >>2 the mask drops bits that spilled into the next channel down.
        // For example, reds 0xFF, 0xFF, 0x00 and 0x00 average to 0x7F.
        for( int i=0;i<ns; i++)
        {
            // Each channel is masked out of the four source pixels, summed,
            // divided by four and masked back into its own position.
            int R = (((((oldimg[j]&0xFF0000) + (oldimg[j+1]&0xFF0000) + 
                    (oldimg[j+ow]&0xFF0000) + (oldimg[j+ow+1]&0xFF0000))>>2))&0xFF0000);

            /* Exact same as the R channel, right? */
            int G = (((((oldimg[j]&0xFF00) + (oldimg[j+1]&0xFF00) + 
                    (oldimg[j+ow]&0xFF00) + (oldimg[j+ow+1]&0xFF00))>>2))&0xFF00);

            /* Exact same as the R channel, right? */
            int B = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                    (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);

            // Each output pixel takes the same alpha byte, whatever the text coverage.
            newimg[i] = ( alpha | R | G | B);
            
            /*
             * Each new pixel covers a 2x2 block of the source image, so the
             * source index moves two steps per pixel and skips a whole source
             * row at the end of every new row.
             */
            if( (i%nw)==(nw-1) )
                j += ow;
            // The source width is exactly twice nw. At the last pixel of a row j sits at 2*(nw-1),
            // and adding ow+2 lands on the start of the next row pair. For example, with ow=10 j
            // goes from 8 to 20.
            j += 2;
        }
        
        // Yay! Return the image.
        return Image.createRGBImage( newimg, nw, nh, ( alpha!=0xFF000000)?true:false);
    }

    /**
     * Generates wrapped text onto a solid background image with margins,
     * rendered at twice the size and scaled down to half.
     */
    public Image solidHalfSizeMultiLine( String text, int textColor, int bgColor, int size, int alpha, int width, int hMargin, int vMargin, int maxLines, boolean centered, boolean arabic)
    {        
        // Clear text
        text = text.replace('\n',' ');       
        text = text.replace('\r',' ');
        text = text.replace('\u2029',' ');
        // Line breaks become spaces and runs of spaces collapse to one, so splitText only has to
        // break at single spaces.
        text = spaceClean( text);

        // Get the font
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        
        // Split into lines, get image information.
        String[] textLines = splitText( text, 2*width, f, false);
        // A maxLines of -1, or one larger than the line count, means every line is drawn. Any
        // extra lines are dropped.
        if( maxLines == -1 || textLines.length<maxLines)
            maxLines = textLines.length;
        int fh = f.getHeight()*maxLines;    // As if it started at y=0...
        if( fh%2 == 1)
            fh += 1;    // Make it even
        // Margins are doubled for the 2x image and applied on both sides. Text starts at
        // 2*vMargin, and 2*vMargin stays free below.
        fh += 4*vMargin;
        // Width is fixed by the parameter, not by the text. With width 100 and hMargin 5 the 2x
        // image is 220 wide and the result is 110.
        int fw = 2*width + 4*hMargin;       // As if it started at x=0, it's 2*2x margin...
        
        int oh = fh;
        int ow = fw;
        int os = ow*oh;
        int nh = fh/2;
        int nw = fw/2;
        int ns = nh*nw;
        
        /*
         * Here's what happens in overview.
         * 
         * 1. We create a raw image in the correct sizes (we have to scale by
         * two to make sure that we don't end up with too small an image later
         * on as font widths are integers.
         * 2. We put the text onto it. 
         * 
         * 3. We extract the raw RGB data array by array. 
         * 4. For each pixel 
         *   a. Calculate the average lightness of the 4 pixels surrounding the
         *      pixel with 2x-resolution coordinates = 2x the 1x-resolution
         *      coordinates
         *   b. Calculate the correct RGB value
         *   c. Add the new pixel value, increase both pointers 
         * 5. Create the new image and send it to the requester.
         */
        
        // Construct the image and paint on the text
        Image img = Image.createImage(ow, oh);
        Graphics g = img.getGraphics();
        g.setColor( bgColor);
        g.fillRect( 0,0,ow, oh);
        g.setColor( textColor);
        g.setFont( f);
        for( int i=0; i<maxLines; i++)
        {
            // Each line sits one font height below the previous one, offset by the doubled top
            // margin.
            g.drawString(textLines[i], centered?(ow/2):(arabic?(ow-2*hMargin):(2*hMargin)), 
                f.getHeight()*i + 2*vMargin, 
                centered?(Graphics.HCENTER|Graphics.TOP):(arabic?(Graphics.RIGHT|Graphics.TOP):0));
        }
        
        // Arrays!
        int[] oldimg = new int[os];
        int[] newimg = new int[ns];
        
        // Okay, stepping wildly through the array now
        img.getRGB( oldimg, 0, ow, 0, 0, ow, oh);
        int j=0;
        if( alpha>255)
            alpha = 255;
        alpha <<= 24;
        for( int i=0;i<ns; i++)
        {
            // Each channel is masked out of the four source pixels, summed,
            // divided by four and masked back into its own position.
            int R = (((((oldimg[j]&0xFF0000) + (oldimg[j+1]&0xFF0000) + 
                    (oldimg[j+ow]&0xFF0000) + (oldimg[j+ow+1]&0xFF0000))>>2))&0xFF0000);

            /* Exact same as the R channel, right? */
            int G = (((((oldimg[j]&0xFF00) + (oldimg[j+1]&0xFF00) + 
                    (oldimg[j+ow]&0xFF00) + (oldimg[j+ow+1]&0xFF00))>>2))&0xFF00);

            /* Exact same as the R channel, right? */
            int B = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                    (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);

            newimg[i] = ( alpha | R | G | B);
            
            /*
             * Each new pixel covers a 2x2 block of the source image, so the
             * source index moves two steps per pixel and skips a whole source
             * row at the end of every new row.
             */
            if( (i%nw)==(nw-1) )
                j += ow;
            // As above, the step jumps over the second source row of each 2x2 block.
            j += 2;
        }
        
        // Yay! Return the image.
        return Image.createRGBImage( newimg, nw, nh, ( alpha!=0xFF000000)?true:false);
    }
    
    /**
     * Generates a single line of text as an alphamap in the given text color
     */
    public Image transparentHalfSizeSingleLine( String text, int textColor, int size, int alpha, int maxWidth)
    {
        /*
         * Step 1
         * 
         * Get the font. Get the font's height and calculate the width needed
         * for the initial image.
         */
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        int fh = f.getHeight(); 
        if( fh%2 == 1)
            fh += 1;    // Make it even
        int fl = f.stringWidth(text);
        // If maxWidth is set, alter the string (take elements off the end so it
        // fits, and do it before the width checks)
        if( maxWidth != -1)
        {
            maxWidth *= 2;
            while( fl > maxWidth)
                fl = f.stringWidth(text = text.substring( 0, text.length()-1));
        }
        if( fl%2 == 1)
            fl += 1;    // Make it even
        
        int oh = fh;
        int ow = fl;
        int os = ow*oh;
        int nh = fh/2;
        int nw = fl/2;
        int ns = nh*nw;
        
        /*
         * Here's what happens in overview.
         * 
         * 1. We create a raw image in the correct sizes (we have to scale by
         * two to make sure that we don't end up with too small an image later
         * on as font widths are integers.
         * 2. We put the text onto it. 
         * 
         * 3. We extract the raw RGB data array by array. 
         * 4. For each pixel 
         *   a. Calculate the average lightness of the 4 pixels surrounding the
         *      pixel with 2x-resolution coordinates = 2x the 1x-resolution
         *      coordinates
         *   b. Calculate the correct RGB value
         *   c. Add the new pixel value, increase both pointers 
         * 5. Create the new image and send it to the requester.
         */
        
        // Construct the image and paint on the text
        Image img = Image.createImage(ow, oh);
        Graphics g = img.getGraphics();
        // The text is drawn white on black, so only coverage matters here. The colour comes from
        // textColor afterwards.
        g.setColor( 0);
        g.fillRect( 0,0,ow, oh);
        g.setColor( 0xFFFFFF);
        g.setFont( f);
        g.drawString(text, 0, 0, 0);
        
        // Arrays!
        int[] oldimg = new int[os];
        int[] newimg = new int[ns];
        
        // Okay, stepping wildly through the array now
        img.getRGB( oldimg, 0, ow, 0, 0, ow, oh);
        int j=0;
        int l = nw-1;
        // Only the RGB bits are kept so the alpha byte computed below is not overwritten.
        textColor &= 0xFFFFFF;  // To be sure
        // Alpha from 0 to 254 scales the coverage. Any other value uses the raw coverage as alpha.
        if( alpha<255 && alpha>=0)
        {
            for( int i=0;i<ns; i++)
            {
                // The text is drawn white on black, so the blue channel alone
                // gives the lightness; average it over the four pixels.
                int A = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                        (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);
                
                // Coverage is scaled by alpha/256. For example, full coverage 255 with alpha 128
                // gives 127.
                A*=alpha;
                A>>=8;
                A<<=24;

                newimg[i] = A | textColor;
                
                /*
                 * Each new pixel covers a 2x2 block of the source image, so the
                 * source index moves two steps per pixel and skips a whole source
                 * row at the end of every new row.
                 */
                j += 2;
                // Here j has already moved two steps, so adding ow at the row's last pixel skips
                // the second source row.
                if( (i%nw)==l )
                    j += ow;
            }
        } else
        {
            for( int i=0;i<ns; i++)
            {
                // The text is drawn white on black, so the blue channel alone
                // gives the lightness; average it over the four pixels.
                int A = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                        (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);

                A<<=24;
                newimg[i] = A | textColor;
                
                /*
                 * Each new pixel covers a 2x2 block of the source image, so the
                 * source index moves two steps per pixel and skips a whole source
                 * row at the end of every new row.
                 */
                j += 2;
                if( (i%nw)==l )
                    j += ow;
            }
        }
        
        // Yay! Return the image.
        return Image.createRGBImage( newimg, nw, nh, true);
    }

    /**
     * Generates wrapped text as an alphamap in the given text color
     */
    public Image transparentHalfSizeMultiLine( String text, int textColor, int size, int alpha, int width, int maxLines, boolean centered, boolean arabic)
    {
        // Clear text
        text = text.replace('\n',' ');       
        text = text.replace('\r',' ');
        text = text.replace('\u2029',' ');
        text = spaceClean( text);

        // Get the font
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        
        // Split into lines, get image information.
        String[] textLines = splitText( text, 2*width, f, false);
        if( maxLines == -1 || textLines.length<maxLines)
            maxLines = textLines.length;
        int fh = f.getHeight()*maxLines;    // As if it started at y=0...
        if( fh%2 == 1)
            fh += 1;    // Make it even
        // No margins here, so the 2x width is just twice the requested width.
        int fw = 2*width; // As if it started at x=0
        
        int oh = fh;
        int ow = fw;
        int os = ow*oh;
        int nh = fh/2;
        int nw = fw/2;
        int ns = nh*nw;
        
        /*
         * Here's what happens in overview.
         * 
         * 1. We create a raw image in the correct sizes (we have to scale by
         * two to make sure that we don't end up with too small an image later
         * on as font widths are integers.
         * 2. We put the text onto it. 
         * 
         * 3. We extract the raw RGB data array by array. 
         * 4. For each pixel 
         *   a. Calculate the average lightness of the 4 pixels surrounding the
         *      pixel with 2x-resolution coordinates = 2x the 1x-resolution
         *      coordinates
         *   b. Calculate the correct RGB value
         *   c. Add the new pixel value, increase both pointers 
         * 5. Create the new image and send it to the requester.
         */
        
        // Construct the image and paint on the text
        Image img = Image.createImage(ow, oh);
        Graphics g = img.getGraphics();
        g.setColor( 0);
        g.fillRect( 0,0,ow, oh);
        g.setColor( 0xFFFFFF);
        g.setFont( f);
        for( int i=0; i<maxLines; i++)
        {
            // Lines go down from y=0 in font-height steps. Arabic text is right-anchored at the
            // image edge.
            g.drawString(textLines[i], centered?(ow/2):(arabic?ow:0), 
                f.getHeight()*i, 
                centered?(Graphics.HCENTER|Graphics.TOP):(arabic?(Graphics.RIGHT|Graphics.TOP):0));
        }
        
        // Arrays!
        int[] oldimg = new int[os];
        int[] newimg = new int[ns];
        
        // Okay, stepping wildly through the array now
        img.getRGB( oldimg, 0, ow, 0, 0, ow, oh);
        int j=0;
        int l = nw-1;
        textColor &= 0xFFFFFF;  // To be sure
        // The same alpha rule applies as in the single-line version: 0 to 254 scales, anything
        // else uses the raw coverage.
        if( alpha<255 && alpha>=0)
        {
            for( int i=0;i<ns; i++)
            {
                // The text is drawn white on black, so the blue channel alone
                // gives the lightness; average it over the four pixels.
                int A = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                        (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);
                
                A*=alpha;
                A>>=8;
                A<<=24;

                newimg[i] = A | textColor;
                
                /*
                 * Each new pixel covers a 2x2 block of the source image, so the
                 * source index moves two steps per pixel and skips a whole source
                 * row at the end of every new row.
                 */
                j += 2;
                if( (i%nw)==l )
                    j += ow;
            }
        } else
        {
            for( int i=0;i<ns; i++)
            {
                // The text is drawn white on black, so the blue channel alone
                // gives the lightness; average it over the four pixels.
                int A = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                        (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);

                A<<=24;
                newimg[i] = A | textColor;
                
                /*
                 * Each new pixel covers a 2x2 block of the source image, so the
                 * source index moves two steps per pixel and skips a whole source
                 * row at the end of every new row.
                 */
                j += 2;
                if( (i%nw)==l )
                    j += ow;
            }
        }
        
        // Yay! Return the image.
        return Image.createRGBImage( newimg, nw, nh, true);
    }

    /**
     * Generates wrapped text as an alphamap in the given text color, without
     * cleaning line breaks or repeated spaces from the text first.
     */
    public Image transparentHalfSizeMultiLine( String text, int textColor, int linkColor, int size, int alpha, int width, int maxLines, boolean centered, boolean arabic, Vector links)
    {
        // Get the font
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        
        // Split into lines, get image information.
        String[] textLines = splitText( text, 2*width, f, false);
        if( maxLines == -1 || textLines.length<maxLines)
            maxLines = textLines.length;
        int fh = f.getHeight()*maxLines;    // As if it started at y=0...
        if( fh%2 == 1)
            fh += 1;    // Make it even
        int fw = 2*width; // As if it started at x=0
        
        int oh = fh;
        int ow = fw;
        int os = ow*oh;
        int nh = fh/2;
        int nw = fw/2;
        int ns = nh*nw;
        
        /*
         * Here's what happens in overview.
         * 
         * 1. We create a raw image in the correct sizes (we have to scale by
         * two to make sure that we don't end up with too small an image later
         * on as font widths are integers.
         * 2. We put the text onto it. 
         * 
         * 3. We extract the raw RGB data array by array. 
         * 4. For each pixel 
         *   a. Calculate the average lightness of the 4 pixels surrounding the
         *      pixel with 2x-resolution coordinates = 2x the 1x-resolution
         *      coordinates
         *   b. Calculate the correct RGB value
         *   c. Add the new pixel value, increase both pointers 
         * 5. Create the new image and send it to the requester.
         */
        
        // Construct the image and paint on the text
        Image img = Image.createImage(ow, oh);
        Graphics g = img.getGraphics();
        g.setColor( 0);
        g.fillRect( 0,0,ow, oh);
        g.setColor( 0xFFFFFF);
        g.setFont( f);
        for( int i=0; i<maxLines; i++)
        {
            g.drawString(textLines[i], centered?(ow/2):(arabic?ow:0), 
                f.getHeight()*i, 
                centered?(Graphics.HCENTER|Graphics.TOP):(arabic?(Graphics.RIGHT|Graphics.TOP):0));
        }
        
        // Arrays!
        int[] oldimg = new int[os];
        int[] newimg = new int[ns];
        
        // Okay, stepping wildly through the array now
        img.getRGB( oldimg, 0, ow, 0, 0, ow, oh);
        int j=0;
        int l = nw-1;
        textColor &= 0xFFFFFF;  // To be sure
        if( alpha<255 && alpha>=0)
        {
            for( int i=0;i<ns; i++)
            {
                // The text is drawn white on black, so the blue channel alone
                // gives the lightness; average it over the four pixels.
                int A = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                        (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);
                
                A*=alpha;
                A>>=8;
                A<<=24;

                newimg[i] = A | textColor;
                
                /*
                 * Each new pixel covers a 2x2 block of the source image, so the
                 * source index moves two steps per pixel and skips a whole source
                 * row at the end of every new row.
                 */
                j += 2;
                if( (i%nw)==l )
                    j += ow;
            }
        } else
        {
            for( int i=0;i<ns; i++)
            {
                // The text is drawn white on black, so the blue channel alone
                // gives the lightness; average it over the four pixels.
                int A = (((((oldimg[j]&0xFF) + (oldimg[j+1]&0xFF) + 
                        (oldimg[j+ow]&0xFF) + (oldimg[j+ow+1]&0xFF))>>2))&0xFF);

                A<<=24;
                newimg[i] = A | textColor;
                
                /*
                 * Each new pixel covers a 2x2 block of the source image, so the
                 * source index moves two steps per pixel and skips a whole source
                 * row at the end of every new row.
                 */
                j += 2;
                if( (i%nw)==l )
                    j += ow;
            }
        }
        
        // Yay! Return the image.
        return Image.createRGBImage( newimg, nw, nh, true);
    }
    
    
    
    
    
    /**
     * This collapses each run of spaces to a single space. lastChar starts at -1, so a leading
     * space is still kept.
     */
    private String spaceClean( String in)
    {
        StringBuffer sb = new StringBuffer( in.length());
        
        int lastChar = -1;
        for( int i=0;i<in.length();i++)
        {
            char c = in.charAt(i);
            // A space is appended only if the previous input character was not a space.
            if( (c != ' ') || (lastChar != ' '))
                sb.append( c);
            lastChar = c;
        }
        return sb.toString();
    }
    
    /**
     * This buffer is shared by splitText and its recursive calls. Overlapping calls on one
     * instance would mix their lines.
     */
    private Vector cutVec = new Vector( 10,10);

    /**
     * This wraps s into lines no wider than w in font f. Recursive calls pass continued=true,
     * append to cutVec and return null. Only the outermost call copies cutVec into an array and
     * clears it.
     */
    private String[] splitText( String s, int w, Font f, boolean continued)
    {
        
        // On the outermost call, text that already fits comes back as a one-line array, and cutVec
        // is cleared otherwise.
        if( !continued)
        {
            String[] out;
            if( f.stringWidth(s) <= w)
            {
                out = new String[1];
                out[0] = s;
                return out;
            }

            cutVec.removeAllElements();
        }

        // Here the splitting is made


        int b=0;                 // Pos of next space
        int space = f.stringWidth(" ");

        int p = s.indexOf(" "); // check if only containing one word
        // A space that is only the final character still counts as a single word.
        if( (p!=-1) && (p!=s.length()-1))
        {

            // Each pass of this loop builds one line in s2. It ends once the text has no space
            // left.
            while( b!=-1)        // False when last word is reached
            {
                String s2 = "";
                int t, 
                    currX = 0;      // Accumulated width of full words

                while(true) 
                {
                    b = s.indexOf(" ");

                    if( b== -1)
                    {
                        // No space is left, so s is the final word or the tail of the text.
                        t = f.stringWidth(s);       // Width of rest of text, good chance it's the same word
                        if( (currX+t)>w)            // if it isn't...
                        {
                            // Nothing has been placed on this line yet, so the tail alone is too
                            // wide and is split again.
                            if( currX==0)           // if no currX: this is too big so another split of the starting text is needed
                            {
                                splitText( s, w, f, true);
                                break;
                            } else
                            {
                                if( t>w)            // check if the last word is too long on its own
                                {
                                    // This finds the first prefix length that reaches w beyond the
                                    // words already placed. The cut is at i-1 so the line stays
                                    // within w.
                                    int i=0;
                                    while( (currX+f.stringWidth(s.substring(0,i))) < w)
                                        i = i+1;
                                    if( i<2)
                                    {cutVec.addElement(s2); splitText( s, w, f, true); break;}
                                    else
                                    {
                                        cutVec.addElement(s2+s.substring( 0, i-1));
                                        splitText( s.substring(i-1), w, f, true); break;
                                    }

                                }

                                cutVec.addElement(s2);  // Add text up to current elem. Remaining will be added after
                                // The rest goes on its own line as-is.
                                cutVec.addElement(s);   // lst elem
                                break;

                            }
                        }
                        cutVec.addElement(s2+s);        // Just add any left out words
                        break;
                    }

                    // The width includes the trailing space, which is why the test below allows
                    // w+space.
                    t = f.stringWidth(s.substring( 0, b+1));

                    if( (currX+t) > (w+space) )         // whenever currX+t<=w the word is added, but not to the last Element
                    {

                        // A single word wider than the line is broken by characters, filling up
                        // the previous line first.
                        if( currX==0)
                        {
                            if( cutVec.isEmpty())
                                s2 = "";
                            else
                                s2 = (String)cutVec.lastElement();

                            currX = f.stringWidth( s2);

                            int i=0;
                            while( (currX + f.stringWidth( s.substring( 0,i)) ) < w)
                                i = i+1;

                            if( i<=1)
                            {
                                splitText( s.substring( 0, b+1), w, f, true);
                                // The recursive call splits the word into lines. Its last piece is
                                // joined back with the remaining text so wrapping continues from
                                // there.
                                s = (((String)cutVec.lastElement()).concat(s.substring(b+1)));
                                cutVec.removeElementAt( cutVec.size()-1);
                                break;
                            } 
                            // If i>=2 so many letters can fill the row, next row will start from s[i-1]
                            if( cutVec.isEmpty())
                                cutVec.addElement(s2+s.substring( 0, i-1));
                            else
                                cutVec.setElementAt(s2+s.substring( 0, i-1), cutVec.size()-1);
                            // The next line starts at character i-1, right after the cut.
                            s = s.substring(i-1);

                            break;
                        } 
                        // The current line is full and this word starts the next one.
                        cutVec.addElement(s2);          // Add accumulated text up to last elem
                        break;


                    }

                    currX+= t;                          // add w until currX + t > w + space
                    s2 += s.substring( 0, b+1);
                    // The word and its space move from the remaining text onto the current line.
                    s = s.substring(b+1);
                }
            }
        } else   // in this case there is only one word 
        {        // assuming this word > w due to check in the beginning.
            int t = 0;	
            // With one word and no room, it is cut by characters. For example, each piece ends one
            // character before the width first exceeds w.
            for( int i=0; i<= s.length(); i++)
            {
                if( f.stringWidth( s.substring(t,i)) > w )
                {
                    cutVec.addElement( s.substring( t, i-1));
                    t = i-1;
                }
            }
            cutVec.addElement( s.substring( t));
        }

        // End of splitting here;
        if( continued)
            return null;

        String[] out = new String[cutVec.size()];
        for( int i=0; i<out.length; i++)
            out[i] = (String)cutVec.elementAt(i);

        // The buffer is cleared so the next outermost call starts empty.
        cutVec.removeAllElements();
        return out;
    }
}
