/*
 * Stand-in for the ad service's client-side parser, which is outside code this project does not
 * have. parse() reads the whole reply and gives a Vector holding an Image where the reply decodes
 * as one, else the reply as one String. It never returns null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AdParser {

    public Vector parse(InputStream in) {
        Vector items = new Vector();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            byte[] reply = bytes.toByteArray();
            try {
                items.addElement(Image.createImage(reply, 0, reply.length));
            } catch (IllegalArgumentException notAnImage) {
                items.addElement(new String(reply));
            }
        } catch (Exception e) {
            System.out.println("AdParser.parse() error = " + e);
        }
        return items;
    }
}
