/*
 * Holds animation data in public arrays for nodes, frames, parts, shapes and sequences, plus part
 * images; no method here fills them, and the constructor only records pretransformed.
 */
package unnamed;

import java.util.Vector;

public final class GameWorld {




    public short[] nodeData;
    public short[] frameNodeRanges;

    public short[] partRects;
    public short[] partBaseIndex;

    public int[] arcData;
    public int[] lineData;
    public int[] rectData;
    public int[] roundRectData;
    
    public short[] sequenceRanges;
    public short[] frameData;
    public boolean pretransformed;

    public Vector partImages = new Vector();

    public GameWorld(boolean l) {
        pretransformed = l;
    }
}
