/*
 * Holds a serializable list of featured content strings, returned by its single getter exactly as
 * given to the constructor.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.util.List;

public class AppConfig implements Serializable {

    private List<String> featuredContent;

    public AppConfig(List<String> featuredContent) {
        this.featuredContent = featuredContent;
    }

    public List<String> getFeaturedContent() {
        return featuredContent;
    }

}
