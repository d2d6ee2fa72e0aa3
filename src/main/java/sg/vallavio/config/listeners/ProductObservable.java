/*
 * Connects the single-object content provider observable to products: the two product loader ids
 * select all or by parent, the URI comes from the stored authority, and rows are decoded as one
 * product rather than a list.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.product.Product;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Observable factory for only one product.
 */
public class ProductObservable extends ContentProviderObservable<Product> {
    private final String authority;

    /**
     * @param authority The authority to build the product's URI.
     */
    public ProductObservable(String authority) {
        super(LoaderIds.ALL_PRODUCTS, LoaderIds.PRODUCTS_BY_PARENT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getProductsUri(authority);
    }

    @Override
    public JsonMarshaller<Product> getMarshaller() {
        return new ProductJsonMarshaller();
    }
}
