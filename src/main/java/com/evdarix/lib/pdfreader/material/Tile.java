/*
 * Describes one image tile of a page's tile set: its source, format, pixel size and whether it is
 * encrypted, along with the owning TileSet.
 */
package com.evdarix.lib.pdfreader.material;

public final class Tile {

	private final TileSet tileSet;
	
	private final String format;
    private final String src;
    private final int width;
    private final int height;
    
    private int loadedX;
    private int loadedY;

    private final boolean encrypted;

	
	public Tile(TileSet tileSet, String format, String src, int width, int height, boolean encrypted) {
		this.tileSet = tileSet;
		this.format = format;
        this.src = src;
        this.width = width;
        this.height = height;
        this.loadedX = -1;
        this.loadedY = -1;
        this.encrypted = encrypted;
	}
}
