/*
 * Holds one page's entry from material.xml: id, label, declared size, thumbnail, low- and
 * high-definition sources, an optional tile set and the boxes loaded for it. Creating a page
 * builds its BoxPage at once, and that reads the box file named by the boxes argument, so the
 * material's product must already be set. The parser fills in image sources afterwards through the
 * setters as it meets child elements. PageResources groups the source data and can be written to
 * and rebuilt from a Parcel.
 */
package com.evdarix.lib.pdfreader.material;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdfreader.box.BoxPage;

public class MaterialPage {

	private final String id;
	/**
	 * Not final because reverse navigation renumbers pages after parsing.
	 */
	private int index;
	private final String label;
    private String title;
	private final Material material;
	private final PageResources resources = new PageResources();
	
	private TileSet tileSet;

    private final BoxPage boxPage;
    private String boxes;

	public MaterialPage(Material material, int index, String id, String label, String title, float width, float height, String boxes) {
		this.material = material;
		this.id = id;
		this.label = label;
        this.title = title;
		this.resources.width = width;
		this.resources.height = height;
		// Fixed at construction from the declared size; a square page counts as portrait.
		this.resources.landscape = width > height;
		this.index = index;
        this.boxes = boxes;
        // Built last so that getBoxes and getWidth, which the BoxPage and its boxes call during
        // construction, already return this page's values.
        this.boxPage = new BoxPage(material.getProduct(), this);
	}

	public String getBoxes() {
		return boxes;
	}

	public void setIndex(int index) {
		this.index = index;
	}

    public String getHdPath() {
        return resources.hdSrc;
    }

	public float getHeight() {
		return resources.height;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

    public Uri getLdPageUri() {
        // Sources are relative to the product Uri; a page with no ldpage element yields a Uri
        // ending in "/null".
        return Uri.parse(getProduct().getUri() + "/" + resources.ldSrc);
    }
	    
    public float getWidth() {
		return resources.width;
	}
    
    public Boolean getHdEncrypted() {
        return resources.hdEncrypted;
    }
    
    public TileSet getTileSet() {
    	return tileSet;
    }
    
    public Product getProduct() {
        return material.getProduct();
    }

    public BoxPage getBoxPage() {
        return boxPage;
    }
	
    public void setLdPage(String format, String src, Boolean encrypted) {
        this.resources.ldFormat = format;
        this.resources.ldSrc = src;
        this.resources.ldEncrypted = encrypted;
    }

	public Uri getThumbnailUri() {
		return Uri.parse(getProduct().getUri() + "/" + resources.thumbnailSrc);
	}

	public int getHdPageNumber() { return resources.hdPageNumber; }
    
    public void setThumbnail(String format, String src, Boolean encrypted) {
        this.resources.thumbnailFormat = format;
        this.resources.thumbnailSrc = src;
        this.resources.thumbnailEncrypted = encrypted;
    }
    
    public void setHdPage(String format, String src, Boolean encrypted) {
    	// Example: "hd/book.pdf#12" stores hdSrc "hd/book.pdf" and page number 12; without "#" the
    	// whole source is kept with page 1. Only the last "#" splits, and a non-numeric suffix
    	// throws.
    	int idx = src.lastIndexOf("#");

        if (idx != -1) {
        	resources.hdPageNumber = Integer.valueOf(TextUtils.substring(src, idx + 1, src.length()));
        } else {
        	resources.hdPageNumber = 1;
        }
        
        this.resources.hdFormat = format;
        this.resources.hdSrc = idx != -1 ? TextUtils.substring(src, 0, idx) : src;
        this.resources.hdEncrypted = encrypted;
    }
    
    public void setTileSet(TileSet tileSet) {
    	this.tileSet = tileSet;
    }
    
    public static class PageResources implements Parcelable {

        public String thumbnailFormat;
        public String thumbnailSrc;
        public boolean thumbnailEncrypted;

        public String hdFormat;
        public String hdSrc;
        public boolean hdEncrypted;

        public String ldFormat;
        public String ldSrc;
        public boolean ldEncrypted;

        public float width;
        public float height;
        public boolean landscape;

        public int hdPageNumber;    // page number given after '#' in the hd source

		public PageResources() {
		}

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one without the
         * other misaligns every later field. Booleans travel as ints, any nonzero value being
         * true.
         */
        public PageResources(Parcel p) {
            thumbnailFormat = p.readString();
            thumbnailSrc = p.readString();
            thumbnailEncrypted = toBoolean(p.readInt());

            hdFormat = p.readString();
            hdSrc = p.readString();
            hdEncrypted = toBoolean(p.readInt());

            ldFormat = p.readString();
            ldSrc = p.readString();
            ldEncrypted = toBoolean(p.readInt());

            hdPageNumber = p.readInt();

            width = p.readFloat();
            height = p.readFloat();
            landscape = toBoolean(p.readInt());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(thumbnailFormat);
            dest.writeString(thumbnailSrc);
            dest.writeInt(toInt(thumbnailEncrypted));

            dest.writeString(hdFormat);
            dest.writeString(hdSrc);
            dest.writeInt(toInt(hdEncrypted));

            dest.writeString(ldFormat);
            dest.writeString(ldSrc);
            dest.writeInt(toInt(ldEncrypted));

            dest.writeInt(hdPageNumber);

            dest.writeFloat(width);
            dest.writeFloat(height);
            dest.writeInt(toInt(landscape));
        }

        public static final Creator<PageResources> CREATOR = new Creator<PageResources>() {

            @Override
            public PageResources createFromParcel(Parcel source) {
                return new PageResources(source);
            }

            @Override
            public PageResources[] newArray(int size) {
                return new PageResources[size];
            }

        };
    }

    private static int toInt(boolean param) {
        return (param == true) ? 1 : 0;
    }

    private static boolean toBoolean(int param) {
        return (param != 0);
    }

    public static MaterialPage createEmpty(Material material) {
        // A placeholder page with empty strings and zero size; its empty box name means its
        // BoxPage reads no file.
        return new MaterialPage(material, 0, "", "", "", 0, 0,"");
    }
}
