/*
 * Parses a product's material.xml with SAX when constructed, building the ordered page list, an
 * id-to-page table and the document metadata (title, subtitle, issue date parts, navigation
 * direction). The inner handler tracks how many elements of each name are open, and uses those
 * counts instead of a stack to decide which context a tag or text chunk belongs to. Pages are
 * numbered in reading order, and each one reads its box file while the XML is still being parsed.
 * A reverse navigation flag flips and renumbers the list when the document ends. Errors are logged
 * and leave whatever was read so far.
 */
package com.evdarix.lib.pdfreader.material;

import android.util.Log;

import com.evdarix.foundation.Product;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Material {

	private String title = "";
	private String subtitle;
	private String issueDate = null;
	private int year;
	private int month;
	private int day;

	// Reverse navigation mode
	private boolean reverse = false;

	private Product product;

	/**
	 * Keyed by the id attribute; a repeated id replaces the earlier entry here while both pages
	 * stay in the list.
	 */
	private final Hashtable<String, MaterialPage> pagesById = new Hashtable<String, MaterialPage>();
	private final ArrayList<MaterialPage> pages = new ArrayList<MaterialPage>();
	
    /**
     * A tag for logging.
     */
    private static final String TAG = Material.class.getName() + "_TAG";

    /**
     * SAX handler for material.xml
     */
    private class MaterialHandler extends DefaultHandler {
    	
    	/**
    	 * Open-element count per local name, removed when it drops to zero so getDepth then
    	 * returns 0. Example: inside <data><page><tileset>, data, page and tileset each map to 1.
    	 */
    	private final Hashtable<String, Integer> elementCounts = new Hashtable<String, Integer>();
    	private MaterialPage currentPage;
    	
    	public MaterialHandler() {
    		super();
    	}
    	
    	private int getDepth(String name) {
    		if (elementCounts.containsKey(name)) {
    			return elementCounts.get(name).intValue();
    		}
    		return 0;
    	}
    	
        @Override
        public void endDocument() {
        	// Reversal waits until all pages are read, so it does not depend on where the
        	// navigation element sits; renumbering gives the first page of the flipped list index
        	// 0.
        	if (reverse) {
            	Collections.reverse(pages);
       	   
                // reassign indexes
                for (int i = 0; i < pages.size(); i++) {
                	MaterialPage page = pages.get(i);
                	page.setIndex(i);
                }
        	}
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
        	// The count is raised before the checks below, so the element being opened already
        	// counts: <page> itself is seen with getDepth("data") == 1 and its children with
        	// getDepth("page") == 1.
        	int n = elementCounts.containsKey(localName) ? elementCounts.get(localName).intValue() + 1 : 1;
        	elementCounts.put(localName, n);
        	
        	if (getDepth("data") == 1) {
	        	// data content
	        	if (localName.equals("page")) {
	        		Log.d(TAG, "Material() -> page " + attrs.getValue("", "id"));
                    // The index is the page's position at read time; width and height must be
                    // present and numeric, or the exception ends the whole parse.
                    currentPage = new MaterialPage(
		        			Material.this,
		        			pages.size(),
		        			attrs.getValue("", "id"),
                            attrs.getValue("", "label"),
                            attrs.getValue("", "title"),
                            Float.valueOf(attrs.getValue("", "width")),
                            Float.valueOf(attrs.getValue("", "height")),
                            attrs.getValue("", "boxes"));
		        	pagesById.put(currentPage.getId(), currentPage);
		        	pages.add(currentPage);
	        	} else if (currentPage != null && getDepth("page") == 1) {
	        		// page-related element
                	if (localName.equals("ldpage")) {
                		Log.d(TAG, "Material() -> page " + currentPage.getId() + " -> ldpage " + attrs.getValue("", "src"));
                		// encrypted is true only for "1" or "true"; any other or missing value
                		// counts as false.
                		currentPage.setLdPage(
                				attrs.getValue("", "format"),
                    			attrs.getValue("", "src"),
                    			(attrs.getValue("", "encrypted") != null && (attrs.getValue("", "encrypted").equals("1") || attrs.getValue("", "encrypted").equals("true"))));
                	} else if (localName.equals("thumbnail")) {
                		Log.d(TAG, "Material() -> page " + currentPage.getId() + " -> thumbnail " + attrs.getValue("", "src"));
                		currentPage.setThumbnail(
                				attrs.getValue("", "format"),
                    			attrs.getValue("", "src"),
                    			(attrs.getValue("", "encrypted") != null && (attrs.getValue("", "encrypted").equals("1") || attrs.getValue("", "encrypted").equals("true"))));
                	} else if (localName.equals("hdpage")) {
                		Log.d(TAG, "Material() -> page " + currentPage.getId() + " -> hdpage " + attrs.getValue("", "src"));
                		currentPage.setHdPage(
                				attrs.getValue("", "format"),
                    			attrs.getValue("", "src"),
                    			(attrs.getValue("", "encrypted") != null && (attrs.getValue("", "encrypted").equals("1") || attrs.getValue("", "encrypted").equals("true"))));
                	} else if (localName.equals("tileset")) {
                		Log.d(TAG, "Material() -> tileset " + Integer.valueOf(attrs.getValue("", "xcount")) + "x" + Integer.valueOf(attrs.getValue("", "ycount")));
                		currentPage.setTileSet(new TileSet(
                				currentPage,
                				Integer.valueOf(attrs.getValue("", "xcount")),
                				Integer.valueOf(attrs.getValue("", "ycount"))));
                	} else if (getDepth("tileset") == 1 && localName.equals("tile") && currentPage.getTileSet() != null) {
                		Log.d(TAG, "Material() -> tile " + attrs.getValue("", "src"));
                		currentPage.getTileSet().addTile(new Tile(currentPage.getTileSet(),
                				attrs.getValue("", "format"),
                    			attrs.getValue("", "src"),
                    			Integer.valueOf(attrs.getValue("", "width")),
                    			Integer.valueOf(attrs.getValue("", "height")),
                    			(attrs.getValue("", "encrypted") != null && (
                    					attrs.getValue("", "encrypted").equals("1") || attrs.getValue("", "encrypted").equals("true")))));
                	}
	        	}
        	} else if (getDepth("document") == 1 && localName.equals("navigation")) {
        		// document content
            	final String dir = attrs.getValue("", "direction");
            	// Any other direction value, or none, leaves forward order.
            	if (dir != null && dir.equals("reverse")) {
            		reverse = true;
            	}
        	}
        }
        
        @Override
    	public void characters(char[] ch, int start, int length) {
        	// Text counts only while a document element is open, matched by which field element is
        	// also open.
        	if (getDepth("document") == 1) {
	    		// document contents
				String content = new String(ch).substring(start, start + length);
				
				// Text can arrive in several chunks. The title and the subtitle append them; the
				// other fields keep the last chunk.
				if (getDepth("title") == 1) {
					Log.d(Material.getTag(), "Material() -> title = " + content);
					title += content;
					
				} else if (getDepth("subtitle") == 1) {
					Log.d(Material.getTag(), "Material() -> subtitle = " + content);
					subtitle = subtitle == null ? content : subtitle + content;
					
				}  else if (getDepth("issuedate") == 1) {
					Log.d(Material.getTag(), "Material() -> issuedate = " + content);
					issueDate = content;
					
				} else if (getDepth("issueyear") == 1) {
					Log.d(Material.getTag(), "Material() -> issueyear = " + content);
					// Unlike month and day, a non-numeric year throws and ends the whole parse.
					year = Integer.valueOf(content);
					
				} else if (getDepth("issuemonth") == 1) {
					Log.d(Material.getTag(), "Material() -> issuemonth = " + content);
					try {
						month = Integer.valueOf(content);
					} catch (NumberFormatException e) {
						// A non-numeric month or day falls back to 0.
						month = 0;
					}
					
				} else if (getDepth("issueday") == 1) {
					Log.d(Material.getTag(), "Material() -> issueday = " + content);
					try {
						day = Integer.valueOf(content);
					} catch (NumberFormatException e) {
						day = 0;
					}
					
				}
        	}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// one less depth to the current tag
			if (elementCounts.containsKey(localName)) {
				// Closing an element lowers its count; a close tag with no matching open count is
				// ignored.
				if (elementCounts.get(localName).intValue() > 1) {
					elementCounts.put(localName, elementCounts.get(localName).intValue() - 1);
				} else {
					elementCounts.remove(localName);
				}
			}
		}
    }
	        
	public Material(Product product) {
		super();

		this.product = product;

		try {
	        // parse material data
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        // The handler matches local names, which Android's parser reports by default and
	        // other parsers only when namespace aware.
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        // do not resolve external entities
	        try {
	            // Turning off external entities keeps the parser from reading other files or URLs
	            // named in the document.
	            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) {
	            // the parser does not support these features
	        }
	        xr.setContentHandler(new MaterialHandler());
	        Log.i(TAG, "parse material.xml");
	        // material.xml sits at the root of the product directory; try-with-resources closes
	        // the stream even when parsing throws.
	        try (FileInputStream in = new FileInputStream(this.product.getUri().getPath() + "/material.xml")) {
	            xr.parse(new InputSource(in));
	        }

		} catch (Exception e) {
            Log.e(TAG, "Material() -> " + e.toString());
            for (StackTraceElement ste : e.getStackTrace()) {
            	Log.e(TAG, "    " + ste.toString());
            }
		}
	}

	static String getTag() {
		return TAG;
	}

	public int getYear() {
		return year;
	}
	
	public MaterialPage[] getPages() {
		return pages.toArray(new MaterialPage[pages.size()]);
	}
	
	public Product getProduct() {
		return product;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}
	
	public boolean isReverse() {
		return reverse;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
	
	public String getIssueDate() {
		return issueDate;
	}
	
	/**
	 * The article summary of the product: its summary.json, which may not exist.
	 */
	public File getSummaryData() {
		return new File(product.getUri().getPath(), "summary.json");
	}

	public MaterialPage getPage(int index) {
		// An index outside the list gives null instead of throwing.
		if (pages.size() <= index || index < 0) {
			return null;
		} else {
			return pages.get(index);
		}
	}
}
