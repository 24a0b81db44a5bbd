/*
 * Loads the boxes of one material page from its box file and answers hit tests against them. The
 * constructor reads the file right away through BoxFileReader. It stores the page size before
 * building any Box, because each Box divides by it. Lookups use the same [0, 1] page-fraction
 * space as Box.getRect. The single-result lookups scan from last box to first, so a later box wins
 * where boxes overlap.
 */
package com.evdarix.lib.pdfreader.box;

import android.util.Log;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdfreader.material.MaterialPage;
import com.evdarix.lib.pdfreader.util.parser.BoxFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoxPage {
 	protected static final String TAG = "b";

    protected final Product product;
 	protected final MaterialPage materialPage;
 	protected final ArrayList<Box> boxes = new ArrayList<>();
 	/**
 	 * Page size in box-file units; stays 0 when there is no box file or reading fails.
 	 */
 	protected float pageWidth = 0;
 	protected float pageHeight = 0;

    public BoxPage(Product product, MaterialPage page) {
        this.product = product;
    	this.materialPage = page;

        final String path = getBoxFilePath();
        // A page with no box name simply has no boxes.
        if (path != null) {
            Map<String, Object> json;
            try {
                Log.d(TAG, "loading box file " + path);
                json = BoxFileReader.readFile(path);

                pageWidth = Float.valueOf("" + json.get("MLPageWidth"));
                pageHeight = Float.valueOf("" + json.get("MLPageHeight"));

                if (json.containsKey("MLPageBoxes")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) json.get("MLPageBoxes");
                    for (Map<String, Object> boxMap : jsonArray) {
                        if (boxMap.get("MLBoxType") != null) {
                        	boxes.add(new Box(this, boxMap));	
						}
                    }
                }
            } catch (Throwable e) {
                // Any failure, such as a bad number or cast, is only logged; boxes built before it
                // stay in the list.
                e.printStackTrace();
            }
        }
    }
        
    /**
     * A null type matches any box; otherwise the type must equal the box type exactly.
     */
    public Box findBox(float x, float y, String type) {
		for (int i = boxes.size() - 1; i >= 0; i--) {
			Box b = boxes.get(i);
			if (b.getRect().contains(x, y) || b.getIconArea().contains(x, y)) {
				if (type == null || type.equals(b.getType())) {
					return b;	
				}
			}
		}
		return null;
    }

    /**
     * Unlike findBox, the list must not be null and has no match-all value; an empty list finds
     * nothing.
     */
    public Box findBoxAt(float x, float y, List<String> types) {
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Box b = boxes.get(i);
            if (b.getRect().contains(x, y) || b.getIconArea().contains(x, y)) {
                if (types.contains(b.getType())) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Returns every match in file order, first to last, which is the reverse of the priority
     * findBoxAt uses.
     */
    public ArrayList<Box> findBoxesAt(float x, float y, List<String> types) {
        ArrayList<Box> result = new ArrayList<>();
        for (Box b : boxes) {
            if (b.getRect().contains(x, y) || b.getIconArea().contains(x, y)) {
                if (types.contains(b.getType())) {
                    result.add(b);
                }
            }
        }
        return result;
    }

    public ArrayList<Box> findBoxesOfTypes(List<String> types) {
        ArrayList<Box> result = new ArrayList<>();
        for (Box b : boxes) {
            if (types.contains(b.getType())) {
                result.add(b);
            }
        }
        return result;
    }

    public Box[] getBoxArray() {
        return boxes.toArray(new Box[boxes.size()]);
    }

    public float getPageHeight() {
    	return pageHeight;
    }
    
    public float getPageWidth() {
    	return pageWidth;
    }
    
    public MaterialPage getMaterialPage() {
    	return materialPage;
    }

    public String getBoxFilePath() {
        final String name = materialPage.getBoxes();
        if (name != null && name.length() > 0) {
            // The box file name is resolved relative to the product directory.
            return new File(product.getUri().getPath(), name).getAbsolutePath();
        }
        return null;
    }

	public Product getProduct() {
		return product;
	}
}
