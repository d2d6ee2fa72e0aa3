/*
 * Picks the stored image that best fits a requested width and height in two passes. The
 * constructor groups images in a map keyed by their width/height ratio. findImage first takes the
 * group whose ratio is nearest the requested ratio, then returns the image in that group with the
 * smallest summed width and height difference. It returns null when built from no images.
 */
package sg.vallavio.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.vallavio.config.Image;

/**
 *   Image chooser that scores images by:
 *   * Aspect ratio
 *   * Size closer to preferred size

 */
public class ImageFinder {

    private final Map<Double, List<Image>> images = new HashMap<Double, List<Image>>();

    public ImageFinder(Image[] imageArray) {
        for(Image image : imageArray) {
            double ratio = getRatio(image.getWidth(), image.getHeight());
            if(images.containsKey(Double.valueOf(ratio))) {
                List<Image> list = images.get(Double.valueOf(ratio));
                list.add(image);
                images.put(Double.valueOf(ratio), list);
            } else {
                List<Image> list = new ArrayList<Image>();
                list.add(image);
                images.put(Double.valueOf(ratio), list);
            }
        }
    }

    public ImageFinder(List<Image> imageList) {
        this(imageList.toArray(new Image[imageList.size()]));
    }

    public Image findImage(int imageWidth, int imageHeight) {
        if(images.isEmpty()) {
            return null;
        }

        List<Image> filteredImageList = getImagesClosestToAspectRatio(imageWidth, imageHeight);
        return getImageClosestToSize(imageWidth, imageHeight, filteredImageList);
    }

    private Image getImageClosestToSize(int imageWidth, int imageHeight, List<Image> imageList) {
        Image bestImage = null;
        int smallestDistance = Integer.MAX_VALUE;

        for (Image image: imageList) {
            int distance = Math.abs(image.getWidth() - imageWidth) + Math.abs(image.getHeight() - imageHeight);
            // Strict < keeps the first image at the smallest distance; for a 100x100 request,
            // 90x100 and 110x100 both score 10, so whichever comes earlier in the list wins.
            if (distance < smallestDistance) {
                smallestDistance = distance;
                bestImage = image;
            }
        }
        return bestImage;
    }

    private List<Image> getImagesClosestToAspectRatio(double imageWidth, double imageHeight) {
        double ratio = getRatio(imageWidth, imageHeight);
        double bestRatio = -1;
        double min = Double.MAX_VALUE;

        for(double currentRatio : images.keySet()) {
            // With <=, a later key at equal distance replaces an earlier one, so ties follow
            // HashMap iteration order. For a 4x3 request (ratio 1.333) against keys 1.0 and 1.5,
            // the distances are 0.333 and 0.167, so 1.5 wins.
            if(Math.abs(currentRatio - ratio) <= min) {
                bestRatio = currentRatio;
                min = Math.abs(currentRatio - ratio);
            }
        }

        return images.get(Double.valueOf(bestRatio));
    }

    private double getRatio(double width, double height) {
        // A zero height maps to Double.MAX_VALUE instead of dividing by zero.
        if(height == 0) {
            return Double.MAX_VALUE;
        } else if(width == height) {
            return 1;
        }
        return width/height;
    }
}
