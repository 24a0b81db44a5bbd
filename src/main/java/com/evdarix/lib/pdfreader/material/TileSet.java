package com.evdarix.lib.pdfreader.material;

import java.util.ArrayList;
import java.util.List;

/**
 * The high-definition tiles of one page: a grid of xcount by ycount images, in the order
 * material.xml lists them.
 */
public final class TileSet {

	private final MaterialPage page;
	private final int xCount;
	private final int yCount;
	private final List<Tile> tiles = new ArrayList<>();

	public TileSet(MaterialPage page, int xCount, int yCount) {
		this.page = page;
		this.xCount = xCount;
		this.yCount = yCount;
	}

	public void addTile(Tile tile) {
		tiles.add(tile);
	}

	public List<Tile> getTiles() {
		return tiles;
	}
}
