/*
 * Paints a black 240 by 320 screen with a title, the static items framed around index selected,
 * and an Exit label.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Used to display the demo version message
 */
public final class DemoScreen
	{
        public static Vector items = new Vector();
        public static byte selected = 0;  // currently pointed item
		public static void paint(Graphics g)
		{
			g.setClip(0, 0, 240,320);
			g.setColor(0,0,0);
			g.fillRect(0,0,240,320);
			g.drawString("Demo Version", 120, 10, Graphics.TOP|Graphics.HCENTER);
			ImageLoader.drawFramed(g, getItems(), 10, 15, 15, 55, 20, selected, ImageLoader.smallFont);
			// Bottom-anchored at y 318, two pixels above the 320 screen edge.
			g.drawString("Exit",2,318,Graphics.BOTTOM|Graphics.LEFT);

		}

        private static Vector getItems() {
            return items;
        }
        }
