/*
 * Builds one interactive region of a page from its parsed property map, turning its rectangle into
 * page-relative [0, 1] coordinates and resolving resource paths under the product directory. The
 * constructor reads everything once, from the map and from the owning BoxPage (page size, material
 * page size, product Uri). The page must therefore know its dimensions before any Box is made. The
 * icon comes either from an external image path or from a built-in drawable chosen by box type.
 * For HTML5 boxes, getCachedHtml5Dir unpacks the archive into the app cache on its first call and
 * reuses that folder afterwards.
 */
package com.evdarix.lib.pdfreader.box;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.evdarix.lib.pdfreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public final class Box {

    private final BoxPage page;
    private final Map<String, Object> properties;
    
    // common
    private final float left, top, width, height;
    /**
     * Box bounds as fractions of the page size; getRect hands out a copy, so callers cannot change
     * it.
     */
    private final RectF rect;
    private final String type;
    private final String contentUrl;
    
    // external image
    private final String externalImagePath;

    // icon
    private final int iconRes;
    /**
     * Icon bounds relative to the box itself, each coordinate a fraction of the box width or
     * height; null without MLIconOffset.
     */
    private final RectF iconRect;
    private final float iconWidth, iconHeight;
    @SuppressWarnings("unused")
    private final float iconOffsetX, iconOffsetY;
    /**
     * Icon bounds in the same page-fraction space as rect, so a hit test can check both with one
     * point; null without MLIconOffset.
     */
    private final RectF iconArea;

    private final String apiKey;
    
    private final String thumbnailPath;
    
    private final String html5Root;
    
    // html5
    private final String html5Path;
    private final Uri uri;
	
	/**
	 * Folder the HTML5 archive was unpacked into; stays null until getCachedHtml5Dir runs for a
	 * box that has an archive path.
	 */
	private File cacheFile;

    @SuppressWarnings("unchecked")
    public Box(BoxPage page, Map<String, Object> properties) {
        this.page = page;
        this.properties = properties;
        
        this.contentUrl = (String) properties.get("MLBoxContentURL");
        
        Map<String, Object> rect = (Map<String, Object>) properties.get("MLBoxRect");
        if (rect != null) {
        	// Each value is joined to an empty string before parsing, so both numbers and strings
        	// in the map parse; a missing key becomes "null" and Float.valueOf throws.
        	left = Float.valueOf("" + rect.get("MLBoxLeft"));
        	top = Float.valueOf("" + rect.get("MLBoxTop"));
        	width = Float.valueOf("" + rect.get("MLBoxWidth"));
        	height = Float.valueOf("" + rect.get("MLBoxHeight"));
        	
        } else {
        	left = 0f;
        	top = 0f;
        	width = 0f;
        	height = 0f;
        }
        // From real width/height to [0, 1]
        float x1 = left / page.getPageWidth();
        float y1 = top / page.getPageHeight();
        float x2 = x1 + (width / page.getPageWidth());
        float y2 = y1 + (height / page.getPageHeight());
        this.rect = new RectF(x1, y1, x2, y2);
        
        this.type = (String) properties.get("MLBoxType");

        if (properties.containsKey("MLIconExternalImage")) {
        	
            String temp = (String) properties.get("MLIconExternalImage");
        	// Only the part after the last "resources/" is kept, so "a/resources/img.png" becomes
        	// img.png under the product's own resources folder; a value without that marker is
        	// used whole.
        	String[] name = temp.split("resources/");
        	String filename = name[name.length - 1];
        	this.externalImagePath = page.getProduct().getUri().getPath() + "/resources/" + filename;
        	
        	// An external image replaces the built-in drawable, so no resource id is set.
        	this.iconRes = 0;
        	
        } else {
	        int res = 0;
	        // Types not listed below keep res at 0, meaning no built-in icon.
	        switch (type) {
	        case "link": res = R.drawable.ic_insert_link_black_60dp; break;
	        case "audio": res = R.drawable.ic_volume_up_black_60dp; break;
	        case "video": case "video-youtube": case "video-dailymotion": res = R.drawable.ic_play_circle_filled_black_60dp; break;
	        case "slideshow": res = R.drawable.ic_linked_camera_black_60dp; break;
	        }
	        this.iconRes = res;
	        
	        this.externalImagePath = null;
        }
        		
			
        if (properties.containsKey("MLIconWidth")) {
            this.iconWidth = Float.valueOf("" + properties.get("MLIconWidth"));	
		} else {
			this.iconWidth = 0;
		}
        
        if (properties.containsKey("MLIconHeight")) {
            this.iconHeight = Float.valueOf("" + properties.get("MLIconHeight"));	
		} else {
			this.iconHeight = 0;
		}

		if (properties.containsKey("MLIconOffset")) {
			Map<String, Object> offset = (Map<String, Object>) properties.get("MLIconOffset");
			// The offset is scaled by material page size over box-file page size; example:
			// material width 2000, page width 1000 and MLIconOffsetLeft 10 give iconOffsetX 20.
			this.iconOffsetX = Float.valueOf("" + offset.get("MLIconOffsetLeft")) * page.getMaterialPage().getWidth() / page.getPageWidth();
			this.iconOffsetY = Float.valueOf("" + offset.get("MLIconOffsetTop")) * page.getMaterialPage().getHeight() / page.getPageHeight();
			// Relative to the box: box width 200, iconOffsetX 20 and iconWidth 50 give x1 = 0.1
			// and x2 = 0.35. Icon width and height are not rescaled like the offsets.
			x1 = iconOffsetX / width;
			y1 = iconOffsetY / height;
			x2 = x1 + (iconWidth / width);
			y2 = y1 + (iconHeight / height);

			this.iconRect = new RectF(x1, y1, x2, y2);

			float rw = this.rect.right - this.rect.left;
			float rh = this.rect.bottom - this.rect.top;
			// rect.right - rw / 2 is the box centre, and the icon centre is shifted from it by the
			// offset fraction times the box size. Example: rect x from 0.1 to 0.3 (rw 0.2), x1 0.1
			// and x2 0.35 give cx 0.22 and half_width 0.025, so the area spans 0.195 to 0.245.
			float cx = this.rect.right - rw / 2 + x1 * rw;
			float cy = this.rect.bottom - rh / 2 + y1 * rh;
			float half_width = (x2 - x1) * rw / 2;
			float half_height = (y2 - y1) * rh / 2;
			this.iconArea = new RectF(cx - half_width, cy - half_height, cx + half_width, cy + half_height);
		} else {
			this.iconRect = null;
			this.iconOffsetX = 0;
			this.iconOffsetY = 0;
			this.iconArea = null;
		}

        if (properties.containsKey("MLBoxThumbnail")) {
            String temp = (String) properties.get("MLBoxThumbnail");
            String[] name = temp.split("resources/");
            String filename = name[name.length - 1];
            this.thumbnailPath = page.getProduct().getUri().getPath() + "/resources/" + filename;
		} else {
			this.thumbnailPath = null;
		}
        
        if (properties.containsKey("MLBoxAPIKey")) {
        	this.apiKey = (String) properties.get("MLBoxAPIKey");
        } else {
            this.apiKey = null;
        }

		// An HTML5 archive takes precedence over the content URL when building the box Uri.
		if (properties.containsKey("MLBoxHtml5Zip")) {
			String temp = (String) properties.get("MLBoxHtml5Zip");
			String[] name = temp.split("resources/");
			String filename = name[name.length - 1];
			this.html5Path = page.getProduct().getUri().getPath() + "/resources/" + filename;

			File file = new File(page.getProduct().getUri().getPath() + "/content/boxes", this.html5Path);
			this.uri = Uri.parse("file://" + FilenameUtils.normalize(file.getAbsolutePath()));
		} else {
			this.html5Path = null;

			File file = new File(page.getProduct().getUri().getPath() + "/content/boxes", this.contentUrl);
			this.uri = Uri.parse("file://" + FilenameUtils.normalize(file.getAbsolutePath()));
		}

        if (properties.containsKey("MLHtml5Root")) {
            this.html5Root = (String) properties.get("MLHtml5Root");
        } else {
            this.html5Root = null;
        }
    }
    
    public String getApiKey() {
    	return apiKey;
    }
    
    public String getContentUrl() {
    	return contentUrl;
    }

    public String getHtml5Root(){
        return html5Root;
    }

    public String getHtml5Path(){
        return html5Path;
    }

    public String getExternalImagePath() {
        return externalImagePath;
    }
    
    public RectF getIconArea() {
    	return new RectF(iconArea);
    }
    
    public int getIconRes() {
    	return iconRes;
    }
    
    public RectF getRect() {
        return new RectF(rect);
    }

    public String getThumbnailPath() { return thumbnailPath; }

    public String getType() {
        return type;
    }

    public Uri getUri() { return uri; }

	public File getCachedHtml5Dir(Context context) {
		// Unpacks at most once per Box: later calls return the same folder, and a box without an
		// archive always gets null.
		if (cacheFile == null && html5Path != null) {
			String base = context.getCacheDir().getAbsolutePath();
			// The folder is named after this object's hash code; a null Locale keeps the digits
			// unlocalized.
			String filename = String.format((Locale) null, "%s/%s", base, this.hashCode());

			// unzip the html5 archive into the cache directory
			File zip = new File(html5Path);
			File unzipFile = new File(filename);

			unzip(zip, unzipFile);

			// Set even when unzip only logged an error, so a later call returns this folder
			// without retrying.
			cacheFile = new File(filename);
		}
		return cacheFile;
	}

	/**
	 * Extracts the archive's entries into dstDir and returns the regular files written; on an
	 * IOException it logs and returns the files written so far.
	 */
	private List<File> unzip(File zip, File dstDir) {
		List<File> unzipFiles = new ArrayList<File>();
		try {
			// Create output directory if not exists
			if(!dstDir.isDirectory()){
				// A plain file already holding the destination name is removed so the folder can
				// be created.
				if(dstDir.isFile()){
					dstDir.delete();
				}
				dstDir.mkdirs();
			}
			// Get the ZIP file content
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
			// Get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();
			byte[] buffer = new byte[1024];
			// The trailing separator stops the prefix check from accepting a sibling folder such
			// as "123abc" beside "123".
			String dstPrefix = dstDir.getCanonicalPath() + File.separator;
			while (ze != null) {
				String fileName = ze.getName();

				File newFile = new File(dstDir + File.separator + fileName);
				// entries must stay inside the destination directory
				if (!newFile.getCanonicalPath().startsWith(dstPrefix)) {
					zis.closeEntry();
					ze = zis.getNextEntry();
					continue;
				}
				// create all non existing parent folders
				System.out.println("file unzip : "+ newFile.getAbsoluteFile());
				// Parents are created first because an archive may list a file before its folder
				// entry.
				new File(newFile.getParent()).mkdirs();
				if (ze.isDirectory()) {
					newFile.mkdirs();
				} else {
					FileOutputStream fos = FileUtils.openOutputStream(newFile);
					int len;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so this copies exactly one entry.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					unzipFiles.add(newFile);
				}
				zis.closeEntry();
				ze = zis.getNextEntry();
			}
			zis.close();
			System.out.println("Done");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return unzipFiles;
	}

}
