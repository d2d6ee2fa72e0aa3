/*
 * Parses and writes a single Product with a default Gson. It refuses to return or emit any product
 * that fails its own validity check, and it reports each such failure as a ConfigParserException.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.product.Product;

public class ProductJsonMarshaller extends JsonMarshaller<Product> {

    private Gson gson;

    public ProductJsonMarshaller() {
        super();

        gson = new Gson();
    }

    /**
     * Gson returns null for empty input, which is rejected as an invalid product.
     */
    @Override
    public Product fromJson(String jsonRepresentation) {
        Product product;
        try {
            product = gson.fromJson(jsonRepresentation, Product.class);

            if (product == null || !product.isValid())
            {
                throw new ConfigParserException("product is invalid");
            }

            return product;
        } catch (JsonSyntaxException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(Product product) {

        // The product must not be null, because isValid is called on it before any serialisation.
        if (!product.isValid())
        {
            throw new ConfigParserException("cannot serialise invalid config");
        }

        return gson.toJson(product);
    }
}
