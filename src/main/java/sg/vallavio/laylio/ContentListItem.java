/*
 * Holds one grid tile: its id, an optional image URL, its text, and whether it reacts to taps; the
 * three-argument constructor makes it clickable.
 */
package sg.vallavio.laylio;

import java.net.URL;

public class ContentListItem {
    private String id;
    private URL image;
    private String text;
    private boolean isItemClickable;


    public ContentListItem(String id, URL image, String text) {
        this(id,image,text,true);
    }

    public ContentListItem(String id, URL image, String text, boolean isItemClickable) {
        this.id = id;
        this.image = image;
        this.text = text;
        this.isItemClickable = isItemClickable;
    }

    public URL getImage() {
        return image;
    }

    /**
     * Returns null when no URL was given instead of calling toString on null.
     */
    public String getImageString() {
       return image!=null?image.toString():null;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public boolean isItemClickable() {
        return isItemClickable;
    }
}
