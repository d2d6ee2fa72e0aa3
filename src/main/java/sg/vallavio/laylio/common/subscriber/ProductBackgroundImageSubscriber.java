/*
 * Loads a product's background image into a given ImageView each time a Product arrives through
 * onNext. The target size comes either from explicit width and height or from the activity's
 * default display. That size is handed to ImageFinder to pick one of the product's background
 * images, and Picasso then loads the chosen image's URL into the view.
 */
package sg.vallavio.laylio.common.subscriber;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import sg.vallavio.config.Image;
import sg.vallavio.config.product.Product;
import sg.vallavio.utils.ImageFinder;

public class ProductBackgroundImageSubscriber extends CrashlyticsLoggingSubscriber<Product> {
    private final Context context;
    private final int width;
    private final int height;
    private ImageView background;

    public ProductBackgroundImageSubscriber(Context context, ImageView background, int width, int height) {
        this.context = context;
        this.background = background;
        this.width = width;
        this.height = height;
    }

    /**
     * Measures the default display so the requested image matches the full screen in pixels; for
     * example, a 1080 by 1920 display asks ImageFinder for a 1080x1920 image.
     */
    public ProductBackgroundImageSubscriber(Activity context, ImageView background) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        this.context = context;
        this.background = background;
        this.width = outMetrics.widthPixels;
        this.height = outMetrics.heightPixels;
    }

    @Override
    public void onNext(Product product) {
        // A null product or no matching image leaves the view unchanged.
        if (product != null) {
            Image image = new ImageFinder(product.getBackgroundImages()).findImage(width, height);
            if (image != null) {
                Picasso.with(context)
                        .load(image.getUrl().toString())
                        .into(background);
            }
        }
    }
}
