/*
 * Builds transformed sprite frames from PNG sheets chosen by an animation file path and a sprite
 * id. getSpriteFrames picks the sheet through a chain of path and id checks, crops one region, and
 * returns a three-slot array of plain, mirrored and mirrored-rotated copies, built according to
 * flipMode and a per-sheet mirrored flag. Instances come from a lazily created singleton.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * The class is used as a front to obtain spritesheets for use in the game.
 * Currently it loads multiple stand-alone png files, one for each sprite.
 */
public final class SpriteLoader2 {
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static SpriteLoader2 instance = null;

	private SpriteLoader2() {
	}

	public static SpriteLoader2 getInstance() {
		if (instance == null) {
			instance = new SpriteLoader2();
		}

		return instance;
	}

    /**
     * Returns null instead of throwing when the resource can't be loaded, after logging the path.
     */
    private static Image loadImage(String path)
    {
        try
        {
        return Image.createImage(path);
        }
        catch (Exception e)
        {
            System.out.println("Error loading Image "+path);
        }
        return null;
    }

	public Image[] getFrames() {
		return null;
	}
	
	public Image[] getSpriteFrames(String ANUFileName, int spriteId, int x, int y, int width, int height, int flipMode)
	{
		// Pick the spritesheet
		Image image = null;
		// Set for sheets whose mirrored frame is built even if flipMode does not request one; the
		// Bheema, demon and priest sheets set it.
		boolean mirrored = false;
		// For Bheema
		if (ANUFileName.equals("/game/bheema/bheema.anu"))
		{
			if (spriteId==0)
			{
				image = loadImage("/game/bheema/bheema.png");
				mirrored = true;
			}
			else if (spriteId == 1)
			{
				image = loadImage("/game/bheema/mace.png");
				mirrored = true;
			}	
		} 
		// For demon
		else if (ANUFileName.equals("/game/demon/demon.anu"))
		{
			if (spriteId==0)
			{
				image = loadImage("/game/demon/demon.png");
				mirrored = true;
			}
		}
		// For Boss 1
		else if (ANUFileName.equals("/game/boss1/boss.anu"))
		{
			if (spriteId == 0)
			{
				image = loadImage("/game/boss1/boss.png");
				mirrored = false;
			}
			else if (spriteId == 1)
			{
				image = loadImage("/game/boss1/effects.png");
				mirrored = false;
			}
			
		}
		// For Boss 2
		else if (ANUFileName.equals("/game/boss2/sorceress.anu"))
		{
			if (spriteId == 0)
			{
				image = loadImage("/game/boss2/sorceress.png");
				mirrored = false;
			}
			else if (spriteId == 1)
			{
				image = loadImage("/game/boss2/effects.png");
				mirrored = false;
			}
			
		}
		
		// For the Wall
		else if (ANUFileName.equals("/game/wall/wall.anu"))
		{
			if (spriteId == 0)
			{
				image = loadImage("/game/wall/effects.png");
				mirrored = false;
			}
			else if (spriteId == 1)
			{
				image = loadImage("/game/wall/wall.png");
				mirrored = false;
			}
			
		}
		
		// For the Gate
		else if (ANUFileName.equals("/game/gate/gate.anu"))
		{
			if (spriteId == 0)
			{
				image = loadImage("/game/gate/gate.png");
				mirrored = false;
			}
			else if (spriteId == 1)
			{
				// The gate's second sheet reuses the wall's effects image.
				image = loadImage("/game/wall/effects.png");
				mirrored = false;
			}
			
		}
		
		// For the Gem
		else if (ANUFileName.equals("/game/gem/gem.anu"))
		{
			if (spriteId == 0)
			{
				image = loadImage("/game/gem/gem.png");
				mirrored = false;
			}
			
		}
		// For the Priest
		else if (ANUFileName.equals("/game/priest/priest.anu"))
		{
			if (spriteId == 0)
			{
				image = loadImage("/game/priest/priest.png");
				mirrored = true;
			}
			else if (spriteId == 1)
			{
				image = loadImage("/game/priest/effects.png");
				mirrored = true;
			}
			
		}
		// Slot 0 is the untransformed crop, slot 1 mirrored, slot 2 mirrored and rotated 180;
		// slots not built stay null.
		Image[] frames;
		frames = new Image[3];
		frames[0] = Image.createImage(image, x, y, width, height,
			Sprite.TRANS_NONE);
		// flipMode 1 or 3 asks for the mirror. Example: bheema.anu sprite 0 with flipMode 0 still
		// gets slot 1 because its sheet is mirrored, while boss.anu sprite 1 with flipMode 2 gets
		// slots 0 and 2 only.
		if (flipMode==1 || flipMode==3 || mirrored)
			frames[1] = Image.createImage(image, x, y, width, height,
			  Sprite.TRANS_MIRROR);
                if (flipMode==2 || flipMode==3)
                {
                    frames[2] = Image.createImage(image, x, y, width, height,
			  Sprite.TRANS_MIRROR_ROT180);
                }
		return frames;
	}
	
	}
