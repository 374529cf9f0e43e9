/*
 * Parses a binary sprite resource into a GameWorld, reading the sections in one fixed order. The
 * order is: a discarded header, sequence ranges, parts, frame tags with their node records, image
 * groups with part rectangles, then arcs, lines, rects, rounded rects and extra tags. Part images
 * come from the SpriteLoader2 with per-image transform bits. When loadImages is false, each group
 * gets whatever getFrames() returns instead. The stream is closed in a finally block. GameWorld
 * fields are filled only after every section has been read, so a parse error leaves by exception.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {

	/**
	 * The loader is checked up front because both branches of image loading call it.
	 */
	public static GameWorld load(String resourceName, boolean loadImages, SpriteLoader2 imageLoader) throws Exception {
		if (imageLoader == null) {
			throw new IllegalArgumentException("Image Loader cannot be null");
		}

		GameWorld resourceWrapper = new GameWorld(loadImages);
		DataInputStream dis = new DataInputStream(new String().getClass().getResourceAsStream(resourceName));

		int sequenceCount;	
		short[] sequences;	
		int partCount;	
		short[] parts;
		int tagCount;	
		short[] frameDefs;
		int frameCount; 
		short[] tags;		// first and last index into frameDefs per tag; Length = frameTagCount*2
		int frameTagCount; 
		int imageCount; 
		int tagCount2;
		int tagFrameCount;
		Image[][] images;
		short[] imageDefs;
		short[] imageGroupStartIndex; 	// first image index of each group
		int arcCount;
		int[] arcs;
		int lineCount; 
		int[] lines;
		int roundRectCount;
		int[] roundRects;
		int rectCount; 
		int[] rects;
		int extraTagCount;
		short[] extraTags;
		try {
			
			// header values, not used
			dis.readShort();
			
			dis.readUTF();
			
			// The count is a signed byte, so values above 127 read as negative and the array
			// allocation fails.
			sequenceCount = dis.readByte();
			
			sequences = new short[sequenceCount << 1];
			
			for (int i = 0; i < sequenceCount; i++) {
				sequences[2*i] = dis.readShort();
				sequences[2*i + 1] = dis.readShort();  
			}  
			
			partCount = (short) dis.readShort();
			 
			parts = new short[partCount<<2]; 
		
			for( int i=0 ; i< partCount ; i++) {
				parts[4*i] = (short)dis.readShort();
				parts[4*i+1] = (short)dis.readByte();
				parts[4*i+2] = (short)dis.readShort();
				parts[4*i+3] = (short)dis.readShort();
			}
			
			frameCount = (short) dis.readShort();
			 
			frameDefs = new short[frameCount]; 
			
			// Each node record holds four values, so this is the number of records. frameCount
			// must equal four times the total record count of all tags, or the fill below overruns
			// the array.
			tagCount = (int) (frameCount >> 2); 
			 
			frameTagCount = (short) dis.readShort();
			tags = new short[frameTagCount<<1]; 
			
			int tagIndex = 0;
		 
			for(int i=0 ; i < frameTagCount; i++) {
				// Example: a first tag with 2 records gets the range 0 to 7, and the next tag
				// starts at 8.
				tags[2*i] = (short)tagIndex;
 
				tagFrameCount = (short)dis.readShort();
				
				for (int j = 0; j < tagFrameCount; j++) { 
					frameDefs[tagIndex] = (short)dis.readShort();
					tagIndex++;
					frameDefs[tagIndex] = (short)dis.readShort();
					tagIndex++;
					frameDefs[tagIndex] = (short)dis.readShort();
					tagIndex++;
					frameDefs[tagIndex] = (short)dis.readByte();
					tagIndex++;
				}
				tags[2*i+1] = (short) (tagIndex-1);
			} 
		
			imageCount = (short)dis.readShort();
			tagCount2 = (short)dis.readByte();
			
			imageDefs = new short[imageCount<<2];
			
			imageGroupStartIndex = new short[tagCount2];
			
			int imageIndex = 0;
			int imageTagStartIndex = 0;
			for (int j = 0; j < tagCount2; j++) { 
				// Group j's images take global indices starting here, and the start advances by
				// the group's count after its loop.
				imageGroupStartIndex[j] = (short) imageTagStartIndex;
				int frameCount2 = (short)dis.readShort();
				// A fresh array is made per group, so each element added to partImages holds only
				// that group's images.
				images = new Image[frameCount2][];
				for (int i = 0; i < frameCount2; i++) { 
					imageDefs[imageIndex] = (short)dis.readShort();
					imageIndex++;
					imageDefs[imageIndex] = (short)dis.readShort();
					imageIndex++;
					imageDefs[imageIndex] = (short)dis.readShort();
					imageIndex++;
					imageDefs[imageIndex] = (short)dis.readShort();
					imageIndex++;
					
					if (loadImages) {
						byte transformBin = 0;
						
						// Scans every node record for one that uses image i of group j. Bits 3 to
						// 7 of the fourth value give the group, the first value minus that group's
						// start gives the image, and bit 0 must be clear. Matching records OR
						// their low three bits together. Because bit 0 is clear, the shift by one
						// passes a value from 0 to 3. Example: t of 0x0A gives group 1 and t&7 of
						// 2, so 1 is passed.
						for (int k = 0; k < tagCount; k++) { 
			
							int n = frameDefs[(k<<2)];
							
							int t = frameDefs[(k<<2) + 3];
	
							int tagNo = (byte)((t&0xF8)>>3);
				
							if((n - imageGroupStartIndex[tagNo] ) == i && (t&1) == 0 ) {
								if( tagNo == j ) {
									transformBin = (byte) (transformBin | (t&7));  
								}
							}
						}
						// The four rectangle values just read are passed back through imageIndex
						// minus 4 to minus 1.
						images[i] = imageLoader.getSpriteFrames(resourceName, j,
								(short)imageDefs[imageIndex-4], (short)imageDefs[imageIndex-3], (short)imageDefs[imageIndex-2], (short)imageDefs[imageIndex-1], (byte)(transformBin>>1));
					}
				}
				imageTagStartIndex += frameCount2;
				if (loadImages) {
					resourceWrapper.partImages.addElement(images);
				} else {
					resourceWrapper.partImages.addElement(imageLoader.getFrames());
				}
			}
			// Five ints per arc: width, height, start and sweep angle stored as shorts, then the colour
			// as a full int.
			arcCount = dis.readShort();	
			arcs = new int[arcCount*5];
			
			for(int i=0 ; i < arcCount; i++) {
				arcs[5*i] = dis.readShort();
				arcs[5*i+1] = dis.readShort();
				arcs[5*i+2] = dis.readShort();
				arcs[5*i+3] = dis.readShort();
				arcs[5*i+4] = dis.readInt();
			}
			
			lineCount = dis.readShort();
			// Lines and rects each take three ints per entry: two shorts widened to int, then a
			// full int.
			lines = new int[lineCount*3];
			
			for(int i=0 ; i < lineCount; i++) {
				lines[3*i] = dis.readShort();
				lines[3*i+1] = dis.readShort();
				lines[3*i+2] = dis.readInt();
			} 
			
			rectCount = dis.readShort();
			rects = new int[rectCount*3];
			
			for(int i=0 ; i < rectCount; i++) {
				rects[3*i] = dis.readShort();
				rects[3*i+1] = dis.readShort();
				rects[3*i+2] = dis.readInt();
			} 
			
			roundRectCount = dis.readShort();	
			roundRects = new int[roundRectCount*5];
			
			for(int i=0 ; i < roundRectCount; i++) {
				roundRects[5*i] = dis.readShort();
				roundRects[5*i+1] = dis.readShort();
				roundRects[5*i+2] = dis.readShort();
				roundRects[5*i+3] = dis.readShort();
				roundRects[5*i+4] = dis.readInt();
			}  
			
			extraTagCount = (short)dis.readShort();
			
			extraTags = new short[extraTagCount<<1]; 
			
			for(int i=0 ; i < extraTagCount; i++) {
				extraTags[2*i] = (short)dis.readShort();
				extraTags[2*i+1] = (short)dis.readShort();
			} 
		} finally {
			dis.close();
		}
		
		resourceWrapper.sequenceRanges = sequences;
		resourceWrapper.frameData = parts;
		resourceWrapper.frameNodeRanges = tags;
		resourceWrapper.nodeData = frameDefs;
		resourceWrapper.partRects = imageDefs;
		resourceWrapper.arcData  = arcs;
		resourceWrapper.lineData  = lines;
		resourceWrapper.rectData  = rects; 
		resourceWrapper.roundRectData  = roundRects;
		resourceWrapper.partBaseIndex  = imageGroupStartIndex;
		
		return resourceWrapper;
	}	
	
}
