/*
 * Describes one video by title, description, link and image URL. It counts as valid only when all
 * four are non-null. equals and hashCode cover the same four fields, comparing the URLs with
 * java.net.URL.equals and hashCode.
 */
package sg.vallavio.config.videos;

import java.net.URL;

import sg.vallavio.config.Validatable;

public class Video implements Validatable {

	private String title;
	private String description;
	private URL link;
	private URL image_url;

	/**
	 * Leaves every field null, so isValid is false for such an instance.
	 */
	public Video() {}
	
	public Video(String title, String description, URL link, URL image_url) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.image_url = image_url;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public URL getLink() {
		return this.link;
	}

	/**
	 * Returns null rather than throwing when no link is set.
	 */
	public String getLinkString() {
		return this.link == null ? null : this.link.toString();
	}

	public URL getImage_url() {
		return this.image_url;
	}

	@Override
	public boolean isValid() {
		return this.title != null
				&& this.description != null
				&& this.link != null
				&& this.image_url != null;
	}

    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            Video video = (Video) o;

            // Each field is compared in order, a null matching only another null; the last
            // comparison gives the result.
            if (title != null ? title.equals(video.title) : video.title == null) {
                if (description != null ? description.equals(video.description) : video.description == null) {
                    if (link != null ? link.equals(video.link) : video.link == null) {
                        result = image_url != null ? image_url.equals(video.image_url) : video.image_url == null;
                    }
                }
            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        // Folds the four fields with multiplier 31, a null field counting as 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }


	

}
