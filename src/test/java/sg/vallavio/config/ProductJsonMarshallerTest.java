/*
 * Tests ProductJsonMarshaller and two other JSON marshallers. A full Product written to JSON and
 * read back equals the original and keeps its enabled content types. A product with an empty id is
 * refused with ConfigParserException. The user-profile and contest-feed marshallers refuse empty
 * or blank text in the same way.
 */
package sg.vallavio.config;

import org.junit.Test;

import java.net.URL;
import java.util.Collections;

import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.product.AppConfig;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.product.ProductConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ProductJsonMarshallerTest {

    @Test
    public void productSurvivesARoundTrip() throws Exception {
        ProductJsonMarshaller marshaller = new ProductJsonMarshaller();
        // The configuration's content array lists feeds and djs, and isContentEnabled is checked
        // against that list after the round trip.
        Product product = new Product("laylio", "Laylio", "Radio", new Colours(), new Image[0], new Image[0],
                new String[]{"radio"},
                new ProductConfiguration(new String[]{"feeds", "djs"}, Collections.singletonMap("android", "1.2"), 2,
                        Collections.<String, AppConfig>emptyMap()),
                new Contact(), new URL("http://127.0.0.1/privacy"));

        Product parsed = marshaller.fromJson(marshaller.toJson(product));

        assertEquals(product, parsed);
        assertTrue(parsed.isContentEnabled("djs"));
    }

    @Test(expected = ConfigParserException.class)
    public void productWithoutIdIsRejected() {
        new ProductJsonMarshaller().fromJson("{\"id\":\"\",\"name\":\"\",\"description\":\"\",\"colours\":{},"
                + "\"backgroundImages\":[],\"logos\":[],\"tags\":[]}");
    }

    @Test
    public void anEmptyUserProfileOrContestFeedIsAParserError() {
        // Both marshallers share the JsonMarshaller interface, so one loop checks each of them
        // against the empty string and against a single space.
        for (JsonMarshaller<?> marshaller : new JsonMarshaller<?>[]{
                new UserProfileJsonMarshaller(), new ContestFeedJsonMarshaller()}) {
            assertThrows(ConfigParserException.class, () -> marshaller.fromJson(""));
            assertThrows(ConfigParserException.class, () -> marshaller.fromJson(" "));
        }
    }
}
