/*
 * Static helpers shared by the screens: four system fonts made once, image and text loading, text
 * wrapping and paged drawing, and inclusive random numbers. Loading never throws to the caller: a
 * failed image gives null and a failed text file gives an empty array. wrapText splits a string
 * into the Vector of lines that drawFramed then draws one page at a time, so both must be given
 * the same font for the measured widths to match what is drawn.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for the screens: system fonts, image and text loading, text drawing with a
 * system font, and random numbers.
 */
public final class ImageLoader {
    /**
     * These fonts are created once, when the class is first used, and every caller shares the same
     * instances.
     */
    public static Font font = Font.getDefaultFont();
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static Font arrowFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Random random = new Random();

    /**
     * A missing image is only printed and gives null.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Error loading Image " + path);
        }
        return null;
    }

    /**
     * One row per line and one column per "|"-separated field; empty lines are skipped.
     */
    public static String[][] loadTexts(String path) {
        Vector rows = new Vector();
        try {
            // For a missing resource this is null, so the read below throws, the catch runs and
            // the method returns an empty array rather than null.
            InputStream in = ImageLoader.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            // The whole file is decoded in one go, so a multi-byte UTF-8 character is never split
            // across reads.
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                // This handles a last line that has no trailing newline.
                if (end < 0) {
                    end = all.length();
                }
                // trim also removes the '\r' of CRLF files, along with any spaces at the outer
                // ends of the first and last fields.
                String line = all.substring(start, end).trim();
                start = end + 1;
                if (line.length() == 0) {
                    continue;
                }
                Vector columns = new Vector();
                int from = 0, bar;
                // Bars are split one at a time, so empty fields are kept: "a|b||c" gives {"a",
                // "b", "", "c"} and "a|" gives {"a", ""}.
                while ((bar = line.indexOf('|', from)) >= 0) {
                    columns.addElement(line.substring(from, bar));
                    from = bar + 1;
                }
                columns.addElement(line.substring(from));
                String[] row = new String[columns.size()];
                columns.copyInto(row);
                rows.addElement(row);
            }
        } catch (Exception e) {
            // Rows parsed before a failure are still returned.
            System.out.println("Error loading texts " + path + " " + e);
        }
        String[][] texts = new String[rows.size()][];
        rows.copyInto(texts);
        return texts;
    }

    /**
     * Breaks text into lines narrower than width in font f, at spaces; "^" forces a break.
     */
    public static Vector wrapText(String text, int width, Font f) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0, n = text.length();
        while (i < n) {
            // A '^' ends the line even when it is empty, so "^^" adds two lines.
            if (text.charAt(i) == '^') {
                lines.addElement(line.toString());
                line.setLength(0);
                i++;
                continue;
            }
            int end = i;
            while (end < n && text.charAt(end) != ' ' && text.charAt(end) != '^') {
                end++;
            }
            // The single space after a word stays part of it, so the measured width includes it.
            if (end < n && text.charAt(end) == ' ') {
                end++;
            }
            String word = text.substring(i, end);
            // A word never starts a new line when the current line is empty, so a word wider than
            // width still gets a line of its own and the loop moves on. For example, if "ab " plus
            // "cde " measures 55 with width 50, "ab " is pushed and "cde " starts the next line.
            if (line.length() > 0 && f.stringWidth(line.toString() + word) >= width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(word);
            i = end;
        }
        // The last line is always added, so empty text gives one empty line and text ending in '^'
        // gives a trailing empty line.
        lines.addElement(line.toString());
        return lines;
    }

    /**
     * Draws page number page of lines, linesPerPage at a time and lineHeight apart, in font f.
     */
    public static void drawFramed(Graphics g, Vector lines, int linesPerPage, int lineHeight, int x, int y, int anchor, int page, Font f) {
        g.setFont(f);
        // A page past the end draws nothing. For example, with 7 lines, 3 per page and page 2, i
        // runs from 6 to 6, so only one line is drawn.
        int end = Math.min(lines.size(), (page + 1) * linesPerPage);
        for (int i = page * linesPerPage; i < end; i++) {
            g.drawString((String) lines.elementAt(i), x, y, anchor);
            y += lineHeight;
        }
    }

    // lo and hi included
    public static int randomInt(int lo, int hi) {
        // randomInt(1, 6) calls nextInt(6), giving 0 to 5 and so 1 to 6; hi below lo makes the
        // bound non-positive, and Random.nextInt then throws IllegalArgumentException.
        return lo + random.nextInt(hi - lo + 1);
    }
}
