package unnamed;

import java.util.Vector;

public final class GameWorld {




    public short[] spriteIds;
    public short[] spriteFrames;

    public short[] spriteX;
    public short[] spriteY;

    public int[] widths;
    public int[] heights;
    public int[] offsetsX;
    public int[] offsetsY;
    
    public short[] sequence;
    public short[] timings;
    public boolean looping;

    public Vector events = new Vector();

    /**
     * Plain data holder; every array starts null and must be assigned before anything indexes it.
     */
    public GameWorld(boolean l) {
        looping = l;
    }
}
