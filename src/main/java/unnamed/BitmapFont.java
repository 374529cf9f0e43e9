/*
 * Draws text from one sprite-sheet image, where each glyph is a rectangle given by four integer
 * tables loaded from a metrics resource in the constructor. Glyph indices are fixed: 0-25 for A-Z,
 * 26-51 for a-z, 52-61 for 0-9, and 62 onward for punctuation looked up in the shared charIndex
 * table. drawString and stringWidth use the same mapping, so a measured width matches the drawn
 * advance. wrapText splits a message into lines by stringWidth, and drawLines draws a page of
 * those lines with one drawString call per line.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image sheet;
    /**
     * Maps each punctuation character to its slot after the 62 letter and digit glyphs; it is
     * static, so all fonts share one mapping.
     */
    private static Hashtable charIndex = new Hashtable();
    /**
     * Pen advance for a space, used by both drawString and stringWidth; the constructor replaces
     * this default.
     */
    private int spacing=4;
    /**
     * Parallel tables indexed by glyph number: offsetX and offsetY locate the glyph in the sheet,
     * and glyphWidth and glyphHeight give its cell size.
     */
    private int[] offsetX, offsetY, glyphWidth,glyphHeight;
    /**
     * Height of the tallest glyph, used as the line height for BOTTOM and VCENTER anchoring.
     */
    private int lineHeight;


    public BitmapFont(Image image, String metrics, int spacing) {
        sheet = image;
        // Must run before the height scan below, which reads glyphHeight[0] and so needs at least
        // one glyph in the metrics.
        loadMetrics(metrics);


        lineHeight = glyphHeight[0];
        for(int indx=1; indx < glyphHeight.length; indx++) {
            if(glyphHeight[indx] > lineHeight) {
                lineHeight = glyphHeight[indx];
            }
        }

        this.spacing = spacing;
        initCharIndex();

    }

    /**
     * Reads the whole resource one byte per char, then parses comma-terminated decimal integers; a
     * newline discards any digits not yet closed by a comma. The values form four equal blocks in
     * file order, so 8 values give len 2: values 0-1 are x offsets, 2-3 y offsets, 4-5 widths and
     * 6-7 heights. A remainder left after dividing by four is ignored. Any exception is printed,
     * and arrays not yet created stay as they were.
     */
    private void loadMetrics(String path) {
        try {
            InputStream resourceInputStream = getClass().getResourceAsStream(path);
            DataInputStream dataInputStream = new DataInputStream(resourceInputStream);

            char ch;
            int res;
            StringBuffer buffer = new StringBuffer();

            while ((res=dataInputStream.read()) != -1) {
            ch = (char)res;

                buffer.append(ch);
            }
            dataInputStream.close();


            int i,j;
            StringBuffer tempStr = new StringBuffer();
            Vector tempVect = new Vector();
            for(i=0;i<buffer.length();i++) {

                if((ch=buffer.charAt(i)) == ',') {
                    tempVect.addElement(Integer.valueOf(tempStr.toString()));
                    tempStr.setLength(0);
                }
                else if(ch == '\n') {
                    tempStr.setLength(0);
                }
                else {
                    tempStr.append(ch);
                    
                }
            }

        // the values are stored as four consecutive blocks: x offsets, y offsets, widths, heights
        int len = tempVect.size()/4;
        offsetX = new int[len];
        offsetY = new int[len];
        glyphWidth = new int[len];
        glyphHeight = new int[len];
        for(j=0;j<len;j++) {
            offsetX[j] = ((Integer)tempVect.elementAt(len*0+j)).intValue();
            offsetY[j] = ((Integer)tempVect.elementAt(len*1+j)).intValue();
            glyphWidth[j] = ((Integer)tempVect.elementAt(len*2+j)).intValue();
            glyphHeight[j] = ((Integer)tempVect.elementAt(len*3+j)).intValue();

        }

        } catch (Exception e) {
            System.out.println("Exception in initInfo() = "+e);
        }

    }


    /**
     * Entries 0-27 map to glyphs 62-89, and a character missing from this table has no glyph slot.
     * Each call puts the same keys again, so building more fonts leaves the table unchanged.
     */
    private static void initCharIndex() {

        charIndex.put(new Character('!'), new Integer(0));
        charIndex.put(new Character('@'), new Integer(1));
        charIndex.put(new Character('#'), new Integer(2));
        charIndex.put(new Character('$'), new Integer(3));
        charIndex.put(new Character('%'), new Integer(4));
        charIndex.put(new Character('^'), new Integer(5));
        charIndex.put(new Character('&'), new Integer(6));
        charIndex.put(new Character('*'), new Integer(7));

        charIndex.put(new Character('('), new Integer(8));
        charIndex.put(new Character(')'), new Integer(9));
        charIndex.put(new Character('_'), new Integer(10));
        charIndex.put(new Character('-'), new Integer(11));
        charIndex.put(new Character('+'), new Integer(12));
        charIndex.put(new Character('='), new Integer(13));
        charIndex.put(new Character('?'), new Integer(14));
        charIndex.put(new Character('.'), new Integer(15));

        charIndex.put(new Character('>'), new Integer(16));
        charIndex.put(new Character('<'), new Integer(17));
        charIndex.put(new Character(','), new Integer(18));
        charIndex.put(new Character(';'), new Integer(19));
        charIndex.put(new Character(':'), new Integer(20));
        charIndex.put(new Character('\''), new Integer(21));
        charIndex.put(new Character('"'), new Integer(22));
        charIndex.put(new Character('['), new Integer(23));
        charIndex.put(new Character(']'), new Integer(24));
        charIndex.put(new Character('`'), new Integer(25));
        charIndex.put(new Character('~'), new Integer(26));

      charIndex.put(new Character('\u00a9'),new Integer(27));

    }
    /**
     * Text is anchored as in Graphics.drawString. Without TOP, BOTTOM raises y by lineHeight and
     * VCENTER by half of it, so a lineHeight of 15 raises it by 7. Without LEFT, RIGHT moves x
     * left by the full stringWidth and HCENTER by half of it.
     */
    public final void drawString(Graphics g, String text, int anchorPointX, int anchorPointY, int anchor) {
        int offsetLetRight = 0;
        
        if((anchor & Graphics.TOP) == 0) {
            if((anchor & Graphics.BOTTOM) != 0) {
                anchorPointY -= lineHeight;
            }
            else if((anchor & Graphics.VCENTER) != 0) {
              anchorPointY -= (lineHeight>>1);
            }
        }

        if((anchor & Graphics.LEFT) == 0) {
            if((anchor & Graphics.RIGHT) != 0) {
                anchorPointX -= stringWidth(text);
            }
            else if((anchor & Graphics.HCENTER) != 0) {
               anchorPointX -= stringWidth(text)>>1;
            }
        }
        
 
        int l = text.length(), j;
        char c;
        
        int y = anchorPointY;
        int start = 'A';
        for(int i=0;i<l;i++) {
            c = text.charAt(i);




            // The clip is reset to the MenuUi rectangle before every glyph because clipRect can
            // only narrow it; without the reset each glyph would be cut to the previous glyph's
            // cell.
            g.setClip(MenuUi.clipX, MenuUi.clipY, MenuUi.clipWidth, MenuUi.clipHeight);
            if(c>='A' && c <='Z') {
                j = c - start;
                y = anchorPointY - offsetY[j];
                // Clipping to the glyph cell at the pen and drawing the whole sheet shifted by the
                // glyph's sheet position shows just that glyph: a glyph at sheet (40,10) that is 8
                // wide, with the pen at (100,50), draws the sheet at (60,40) and shows sheet
                // columns 40-47.
                g.clipRect(anchorPointX,anchorPointY,glyphWidth[j],glyphHeight[j]);
                g.drawImage(sheet,anchorPointX-offsetX[j],y,Graphics.TOP|Graphics.LEFT);
                anchorPointX+=glyphWidth[j]+offsetLetRight;
            }
            else if (c>='a' && c <='z') {
                j = 26+(c - 'a');
                y = anchorPointY - offsetY[j];
                g.clipRect(anchorPointX,anchorPointY,glyphWidth[j],glyphHeight[j]);
                g.drawImage(sheet,anchorPointX-offsetX[j],y,Graphics.TOP|Graphics.LEFT);
                anchorPointX+=glyphWidth[j]+offsetLetRight;
            }
            else if (c>='0' && c <='9') {
                j = 52+(c - '0');
                y = anchorPointY - offsetY[j];
                g.clipRect(anchorPointX,anchorPointY,glyphWidth[j],glyphHeight[j]);
                g.drawImage(sheet,anchorPointX-offsetX[j],y,Graphics.TOP|Graphics.LEFT);
                anchorPointX+=glyphWidth[j]+offsetLetRight;
            }
            else if(c==' ') {
                // A space draws nothing and only advances the pen.
                anchorPointX+=spacing;
            } else {
                // Punctuation slots start at 62, after the 26+26+10 letter and digit glyphs.
                j = 62+(((Integer)charIndex.get(new Character(c))).intValue()) ;
                y = anchorPointY - offsetY[j];
                g.clipRect(anchorPointX,anchorPointY,glyphWidth[j],glyphHeight[j]);
                g.drawImage(sheet,anchorPointX-offsetX[j],y,Graphics.TOP|Graphics.LEFT);
                anchorPointX+=glyphWidth[j]+offsetLetRight;
            }
        }

        // Leaves the clip at the full MenuUi.anchorX by MenuUi.anchorY area from the origin, not
        // at the clip used for glyphs.
        g.setClip(0,0, MenuUi.anchorX, MenuUi.anchorY);

    }
    
    /**
     * Sums the same advances drawString uses: glyphWidth for each mapped character and spacing for
     * each space, so "Ab 1" measures glyphWidth[0] + glyphWidth[27] + spacing + glyphWidth[53]. An
     * empty string gives 0.
     */
    public final int stringWidth(String text) {

        int width = 0;

        char c;
        int j;

        int offsetLetRight=0;


        for(int i=0; i<text.length();i++) {

            c = text.charAt(i);
            if(c != ' ') {
            if(c>='A' && c <='Z') {

                width+=glyphWidth[c-65]+offsetLetRight;
            }
            else if (c>='a' && c <='z') {

                width+=glyphWidth[26+(c - 'a')]+offsetLetRight;
            }
            else if (c>='0' && c <='9') {
                
                width+=glyphWidth[52+(c - '0')]+offsetLetRight;
            }
            else {
                j = 62+(((Integer)charIndex.get(new Character(c))).intValue()) ;
                width+=glyphWidth[j]+offsetLetRight;
            }
            }
            else {
                
               width+=spacing;
            }
        }

        return width;
    }

      public static  Vector wrapText(BitmapFont currentFont, String message, int desiredWidth) {
        Vector displayvec = new Vector(0);



        StringBuffer tempStr = new StringBuffer();
        StringBuffer tempWord = new StringBuffer();


        try {
            int i = 0;
            int l = message.length();
            char curChar;

            while (i < l) {

                curChar = message.charAt(i);
                i++;
                if (curChar == '^') {
                    // A word just before the break ends its line, or starts one of its own when it
                    // does not fit.
                    if ((currentFont.stringWidth(tempStr.toString()) + currentFont.stringWidth(tempWord.toString())) >= desiredWidth) {
                        displayvec.addElement(tempStr.toString());
                        tempStr.delete(0, tempStr.length());
                    }
                    tempStr.append(tempWord);
                    tempWord.delete(0, tempWord.length());
                    // The forced break always ends the line here, even when it holds only the word
                    // just added.
                    displayvec.addElement(tempStr.toString());

                    tempStr.delete(0, tempStr.length());
                } else if (curChar != ' ') {
                    tempWord.append(curChar);
                } else {
                    tempWord.append(curChar);
                    if ((currentFont.stringWidth(tempStr.toString()) + currentFont.stringWidth(tempWord.toString())) < desiredWidth) {
                        tempStr.append(tempWord);
                        tempWord.delete(0, tempWord.length());
                    } else {

                        displayvec.addElement(tempStr.toString());
                        tempStr.delete(0, tempStr.length());
                        tempStr.append(tempWord);
                        tempWord.delete(0, tempWord.length());
                    }
                }
            }
            //adding last word and string to the vector
            if ((currentFont.stringWidth(tempStr.toString()) + currentFont.stringWidth(tempWord.toString())) < desiredWidth) {
                
                if(tempWord.length() > 0 && tempWord.charAt(0)=='^'){
                    tempWord.deleteCharAt(0);
                    
                }
                tempStr.append(tempWord);

                // Leftover text that fits becomes one final line; an empty message gives a single
                // empty string.
                displayvec.addElement(tempStr.toString());
            } else {
               
                if(tempWord.length() > 0 && tempWord.charAt(0)=='^'){
                    tempWord.deleteCharAt(0);
                }
                // Otherwise the current line and the last word become two separate final lines.
                displayvec.addElement(tempStr.toString());
                displayvec.addElement(tempWord.toString());

            }




        } catch (Exception e) {
            System.out.println("Error in SynFont.readIntoVector(String text, SynFont f, int wid) = " + e);
        }

       
        return displayvec;
    }



    /**
     * pageNo -1 draws every line. Otherwise it draws at most linesPerPage lines starting at
     * pageNo*linesPerPage, stopping at the vector's end: with 10 lines, linesPerPage 4 and pageNo
     * 2 the range is 8 to 10, and a page past the end draws nothing. y grows by lineHeightOffset
     * per line, whatever the font's lineHeight.
     */
    public static void drawLines(Graphics g, BitmapFont currentFont, Vector text, int linesPerPage, int lineHeightOffset, int anchorX, int anchorY, int anchor, int pageNo) {
        try {
            int startPosition, endPosition;
            if(pageNo == -1) {
                startPosition = 0;
                endPosition = text.size();
            }
            else{

            startPosition = pageNo * linesPerPage;
            if ((startPosition + linesPerPage) < text.size()) {
                endPosition = startPosition + linesPerPage;
            } else {
                endPosition = text.size();
            }
            }
            
            for (int j = startPosition; j < endPosition; j++) {
                 currentFont.drawString(g,text.elementAt(j).toString(), anchorX, anchorY, anchor);
                anchorY += lineHeightOffset;
            }
        } catch (Exception e) {
            System.out.println("Error in SynFont.displayText(Graphics g, SynFont f, Vector v, int lpp, int fontspace, int xstart, int ystart, int align, int pageNo) = " + e);
        }
    }
}
