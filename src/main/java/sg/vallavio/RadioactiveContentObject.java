package sg.vallavio;

import java.util.List;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;

/**
 * A piece of content shown in the content lists: an identifiable item with a title, a description
 * and images.
 */
public interface RadioactiveContentObject extends Identifiable {
    /**
     * This interface sets no null rule for the title or the description.
     */
    String getTitle();

    String getDescription();

    /**
     * @return the images of this item; implementations return an empty list rather than null
     */
    List<Image> getImages();
}
