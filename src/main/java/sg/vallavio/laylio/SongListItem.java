/*
 * Plain holder for one song row's display data: title, artist, colour, and an image URL with a
 * fallback default image URL. Only the artist can change after construction.
 */
package sg.vallavio.laylio;

import java.net.URL;

import sg.vallavio.config.Colour;

public class SongListItem {
    private URL image;
    private URL defaultImage;
    private String title;
    private String artist;
    private Colour colour;

    public SongListItem(URL image, String title, String artist, Colour colour, URL defaultImage){
        this.image = image;
        this.title = title;
        this.artist = artist;
        this.colour = colour;
        this.defaultImage = defaultImage;
    }

    public URL getImage() {
        return image;
    }

    /**
     * Returns null instead of throwing when no image URL was given, which lets callers fall back
     * to the default image.
     */
    public String getImageString() {
        return image != null ? image.toString() : null;
    }

    public URL getDefaultImage() {
        return defaultImage;
    }

    public String getDefaultImageString() {
        return defaultImage != null ? defaultImage.toString() : null;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Colour getColour() {
        return colour;
    }
}
