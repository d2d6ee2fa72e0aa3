/*
 * Groups videos into a playlist with an id, title, description, one image URL, a list of Image
 * entries and category tags. getImages hands back an empty list when none are set, while getVideos
 * returns its field as is. isValid requires a non-empty id and non-null title, description, videos
 * and images. equals and hashCode cover all seven fields, with categories compared by array
 * content.
 */
package sg.vallavio.config.videos;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.Categorizable;
import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

public class VideoPlaylist implements Categorizable, RadioactiveContentObject, Validatable {
    /**
     * Both the no-argument and six-argument constructors set this to an empty array; the
     * seven-argument constructor stores whatever it is given.
     */
    private String[] categories;
    
    private String id;
	private String title;
	private String description;
	private URL image;
	private List<Image> images;
	private List<Video> videos;

	/**
	 * Only categories is set; the id stays null, so isValid reports false.
	 */
	public VideoPlaylist(){
	    this.categories = new String[]{};
	}
	
	public VideoPlaylist(String id, String title, String description, URL image, List<Image> images, List<Video> videos, String[] categories) {
	    this.id = id;
		this.title = title;
		this.description = description;
		this.image = image;
		this.images = images;
		this.videos = videos;
		this.categories = categories;
	}
	public VideoPlaylist(String id, String title, String description, URL image, List<Image> images, List<Video> videos) {
		this(id, title, description, image, images, videos, new String[]{});
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public URL getImage() {
		return this.image;
	}

	public List<Image> getImages() {
		// When no images are set, a fresh empty list is returned on each call, so anything added
		// to it is not kept.
		if(this.images == null)
			return new ArrayList<Image>();
		else
			return this.images;
	}

	public List<Video> getVideos() {
		// May return null, unlike getImages.
		return this.videos;
	}
	
	public String getId() {
		return this.id;
	}
	
	@Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            VideoPlaylist that = (VideoPlaylist) o;

            // Categories are checked first by content, then each field in order, with nulls
            // matching only nulls.
            if (Arrays.equals(categories, that.categories)) {
                if (id != null ? id.equals(that.id) : that.id == null) {
                    if (title != null ? title.equals(that.title) : that.title == null) {
                        if (description != null ? description.equals(that.description) : that.description == null) {
                            if (image != null ? image.equals(that.image) : that.image == null) {
                                if (images != null ? images.equals(that.images) : that.images == null) {
                                    result = videos != null ? videos.equals(that.videos) : that.videos == null;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
	@Override
    public int hashCode() {
        int result = Arrays.hashCode(categories);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (videos != null ? videos.hashCode() : 0);
        return result;
    }

    
	@Override
    public boolean isValid() {
        // Only checks that the lists exist; the Video entries inside are not validated, and image
        // and categories are not checked.
        return this.id != null && !this.id.isEmpty()
                && this.title != null
                && this.description != null
                  && this.videos != null
                  && this.images != null;
    }

    @Override
    public String[] getCategories() {
        // Returns the stored array itself.
        return this.categories;
    }
}
