/*
 * Reveals the login screen once a Product's images can be found. A 750 by 1334 background and a
 * 500 by 500 logo are chosen through ImageFinder, both are loaded with Picasso, and the loading
 * indicator is hidden. The privacy policy label is shown separately whenever the product carries a
 * privacy policy string.
 */
package sg.vallavio.laylio.common.subscriber;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import sg.vallavio.config.Image;
import sg.vallavio.config.product.Product;
import sg.vallavio.utils.ImageFinder;

public class ProductImageAndPrivacyPolicyReadySubscriber extends CrashlyticsLoggingSubscriber<Product> {
    private Context context;
    private View loginLayout;
    private View loadingCircle;
    private View privacyPolicyLbl;
    private ImageView backgroundImage;
    private ImageView appLogo;

    public ProductImageAndPrivacyPolicyReadySubscriber(Context context, View loginLayout, View loadingCircle, View privacyPolicyLbl, ImageView backgroundImage, ImageView appLogo) {
        this.context = context;
        this.loginLayout = loginLayout;
        this.loadingCircle = loadingCircle;
        this.privacyPolicyLbl = privacyPolicyLbl;
        this.backgroundImage = backgroundImage;
        this.appLogo = appLogo;
    }

    @Override
    public void onNext(Product product) {
        // The product must be non-null, since it is dereferenced here without a check.
        Image background = new ImageFinder(product.getBackgroundImages()).findImage(750, 1334);
        Image logo = new ImageFinder(product.getLogos()).findImage(500, 500);
        // Both images must be found before anything changes; if either is missing, the loading
        // circle stays visible and the login layout keeps its previous visibility.
        if (background != null && logo != null) {
            loginLayout.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(background.getUrlString())
                    .into(backgroundImage);
            Picasso.with(context).load(logo.getUrlString()).into(appLogo);
            loadingCircle.setVisibility(View.GONE);
        }

        // This is checked independently of the images, so the label can appear while loading is
        // still shown.
        if (product.getPrivacyPolicyString() != null) privacyPolicyLbl.setVisibility(View.VISIBLE);
    }
}
