/*
 * Runs the store screen as a state machine: setState resets per-state fields and prepares data,
 * update polls keys and the pending HttpRequest each frame, and paint draws by currentState. State
 * 0 shows the wrapped notice, state 1 lists sections, and a section reply leads to state 2, an
 * image browser, or to states 3 to 5, which show the reply text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Store screen: shows the store notice, requests data from the
 * server and lists the store sections and the received images.
 */

public final class StoreScreen extends MenuUi {
	
    // Textual Data
    public String serverUrl = "http://localhost:8084/SynAdServer/SynAdServlet";
	public String promoText = "Do you want to continue to the Lantern Online Store where you can buy the latest game wallpapers, soundtracks. Also browse thru' our game catalogue and download our games. ^^This will require us to use your GPRS connection. Please contact your operator for data charges.";
	public String statusText = "";
    private String[] sectionNames = { "Wallpapers", "Music/Ringtones", "Themes", "Other Games" };
    /**
     * Raw reply of the section request made in state 1; setState(2) parses it, so it must be set
     * before that transition.
     */
    public byte[] responseData;
    //Bitmaps
    public Vector images = new Vector();
	
    public StoreScreen(MainCanvas owner)
    {
		super(owner);
    }

	public void setState(byte newState)
	{
		// The previous state moves into previousState and the new one into currentState,
		// which update and paint switch on.
		previousState = currentState;
		currentState = newState;
		// Each state starts with its cursor on the first entry and no request pending; clearing
		// request also stops update from reacting again to the reply that caused this change.
		cursorMode = 0;
		request = null;
		scrollOffset = 0;

		switch (currentState) {
			case 0:
				{
					// The notice is wrapped to the screen width less 20 pixels and kept as the
					// lines paint frames.
					menuItems = ImageLoader.wrapText(promoText, anchorX - 20, ImageLoader.smallFont);
				}
				break;
				
				case 1:
					if (statusText.equals("connected"))
					{
						String xmlString = new String(responseData);
						Object doc = null;
					}
					break;
				
				case 2:
					{
						AdParser parser = new AdParser();
						// Parsed items replace menuItems; only those that are Image instances
						// reach the browser list.
						menuItems = parser.parse(new ByteArrayInputStream(responseData));
						loadImages(menuItems);
						break;
					}
				case 3:
					{
						break;
					}
				case 4:
					{
						break;
					}
				case 5:
					{
						break;
					}
	
			}		
		}

		public void update()
		{
			this.endFrame();
			switch (currentState) {
				case 0:
					if ((prevPressed & 0x8000) != 0)
					{
						// A new request replaces any pending one; its data is checked at the end
						// of this and every later frame.
						request = new HttpRequest(serverUrl);
						request.execute();
					} else
					if ((prevPressed & 0x10000) != 0)
						{
							owner.setScreen((byte) 0, (byte) 6);
						}
					if (request != null)
					{
						if (request.data != null)
						{ 
							statusText = new String(request.data);
							setState((byte) 1);
						}
					}
					break;
					
					case 1:
					if ((prevPressed & 0x404) != 0)
					{
						if (cursorMode > 0) 
							--cursorMode; 			
						else
						{
							// Moving up from the first section wraps to the last, e.g. cursor 0
							// becomes 3 with four sections.
							cursorMode = (byte) (sectionNames.length-1);
						}
					}
					else  if ((prevPressed & 0x900) != 0)
					{
						if (cursorMode < sectionNames.length-1)
						{
							++cursorMode;
						}
						else
						{
							cursorMode = 0;
						}
					}
					else if ((prevPressed & 0x4000) != 0)
					{
					request = new HttpRequest(serverUrl);
					request.execute();
					}
					if (request != null)
					{
						if (request.data != null)
						{ 
							responseData = request.data;
							statusText = new String(request.data);
							// Section index maps to state index plus two: Wallpapers (0) goes to
							// state 2, Other Games (3) to state 5.
							setState((byte) (1+cursorMode+1));
						}
					}
					break;
						
					case 2:
						if ((prevPressed & 0x1010) != 0)
					{
						if (cursorMode > 0) 
							--cursorMode; 			
						else
						{
							cursorMode = (byte) (images.size()-1);
						}
					}
					else  
						if ((prevPressed & 0x2040) != 0)
					{
						if (cursorMode < images.size()-1)
						{
							++cursorMode;
						}
						else
						{
							cursorMode = 0;
						}
					}
					break;
						
					case 3:
						break;

						case 4:
							break;

							case 5:
								break;

			}
		}

		public void paint(Graphics g)
		{
			// Draw the screen background
			g.setFont(ImageLoader.smallFont);
			g.setClip(0,0,anchorX, anchorY);
			// Colours are given as ARGB, but setColor(int) uses only the low 24 bits, so these are
			// plain white, black and red.
			g.setColor(0xffffffff);
			g.fillRect(0,0,anchorX,anchorY);
			g.setColor(0xff000000);
			g.setFont(ImageLoader.titleFont);
			g.drawString("Lantern Store",anchorX>>1, 5, Graphics.TOP|Graphics.HCENTER);
			switch (currentState) {
				case 0:
					g.setColor(0xffff0000);
					ImageLoader.drawFramed(g, menuItems, 20, 20, 10, 40, 20, 0, ImageLoader.smallFont);
				drawSoftKeys(g, "Continue", "Back");
				break;
				
				case 1:
					g.setFont(ImageLoader.smallFont);
					for (int i=0;i<sectionNames.length;i++)
					{
					  if (i == cursorMode)
					  {
					  g.setColor(0xffff0000);
					  }
					  else
					  {
						  g.setColor(0xff000000);
					  }
					  	g.drawString(sectionNames[i],anchorX>>1, 60+(i*25), Graphics.TOP|Graphics.HCENTER);
					}
					break;
					
					case 2:
						if (images.size() > 0)
						{
							// cursorMode indexes the image list and the picture is centred on the
							// screen; the size check avoids indexing an empty list.
							g.drawImage(((Image)(images.elementAt(cursorMode))),anchorX>>1, anchorY>>1,Graphics.VCENTER|Graphics.HCENTER);
						}
					g.setColor(0xff000000);
					g.setFont(ImageLoader.arrowFont);
					g.drawString("<", 5, anchorY >> 1, Graphics.LEFT | Graphics.BOTTOM);
					g.drawString(">", anchorX - 5, anchorY >> 1, Graphics.RIGHT | Graphics.BOTTOM);
					break;
												
					case 3:
						{
							if (statusText != null)
							g.drawString(statusText, anchorX >> 1, 60, Graphics.TOP|Graphics.HCENTER);
							break;
						}
					case 4:
						{
							if (statusText != null)
							g.drawString(statusText, anchorX >> 1, 60, Graphics.TOP|Graphics.HCENTER);
							break;
						}
					case 5:
						{
							if (statusText != null)
							g.drawString(statusText, anchorX >> 1, 60, Graphics.TOP|Graphics.HCENTER);
							break;
						}
			}					
		}
		
		
        /**
         * The parameter shadows the field: the field is rebuilt as a new Vector holding just the
         * Image elements of the parsed list, in order.
         */
        private void loadImages(Vector images) {
            this.images = new Vector();
            for (int i = 0; i< images.size(); i++)
            {
                Object image = images.elementAt(i);
                if (image instanceof Image)
                {
                    this.images.addElement(image);
                }
            }
        }
}
