/*
 * Describes a product as a serializable value with an id, text fields, colours, image arrays,
 * tags, contact, privacy policy link and a nested ProductConfiguration. One constructor takes
 * every field, while the no-argument one fills most fields with empty values but leaves tags and
 * the privacy policy null. isValid checks the required fields, equals and hashCode compare all ten
 * fields with arrays by content, and isContentEnabled looks a content name up in the
 * configuration's enabled list.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

public class Product implements Serializable, Identifiable, Validatable {

    private String id;
    private String name;
    private String description;
    private Colours colours;
    private Image[] backgroundImages;
    private Image[] logos;
    private ProductConfiguration configuration;
    private Contact contact;
    private String[] tags;
    private URL privacyPolicy;

    public Product(final String id,
                   final String name,
                   final String description,
                   final Colours colours,
                   final Image[] backgroundImages,
                   final Image[] logos,
                   final String[] tags,
                   final ProductConfiguration configuration,
                   final Contact contact,
                   final URL privacyPolicy) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.colours = colours;
        this.backgroundImages = backgroundImages;
        this.logos = logos;
        this.tags = tags;
        this.configuration = configuration;
        this.contact = contact;
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * Leaves tags and privacyPolicy null and the id empty, so an instance built here fails
     * isValid.
     */
    public Product() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.colours = new Colours();
        this.backgroundImages = new Image[0];
        this.logos = new Image[0];
        this.configuration = new ProductConfiguration();
        this.contact = new Contact();
    }

    public Colours getColours() {
        return colours;
    }

    public Image[] getBackgroundImages() {
        return backgroundImages;
    }

    public Image[] getLogos() {
        return logos;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ProductConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getTags() {
        return tags;
    }

    public Contact getContact() {
        return contact;
    }

    public URL getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * Gives the policy link as text for callers that need a string, passing a null link through as
     * null rather than throwing.
     */
    public String getPrivacyPolicyString() {
        return (privacyPolicy == null) ? null : privacyPolicy.toString();
    }

    /**
     * Requires a non-empty id and non-null name, description, colours, image arrays and tags;
     * configuration, contact and the privacy policy may be null, and empty strings or arrays other
     * than the id pass.
     */
    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() &&
                name != null &&
                description != null &&
                colours != null &&
                backgroundImages != null &&
                logos != null &&
                tags != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match, so an instance of a subclass never equals a plain Product.
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;

        if (id != null ? !id.equals(product.id) : product.id != null) return false;
        if (name != null ? !name.equals(product.name) : product.name != null) return false;
        if (description != null ? !description.equals(product.description) : product.description != null)
            return false;
        if (colours != null ? !colours.equals(product.colours) : product.colours != null) return false;
        // Arrays are compared element by element, so two products built from separate arrays with
        // equal contents are equal; the matching Arrays.hashCode calls keep the hash consistent
        // with this.
        if (!Arrays.equals(backgroundImages, product.backgroundImages)) return false;
        if (!Arrays.equals(logos, product.logos)) return false;
        if (!Arrays.equals(tags, product.tags)) return false;
        if (configuration != null ? !configuration.equals(product.configuration) : product.configuration != null)
            return false;
        if (contact != null ? !contact.equals(product.contact) : product.contact != null)
            return false;
        return privacyPolicy != null ? privacyPolicy.equals(product.privacyPolicy) : product.privacyPolicy == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (colours != null ? colours.hashCode() : 0);
        result = 31 * result + (backgroundImages != null ? Arrays.hashCode(backgroundImages) : 0);
        result = 31 * result + (logos != null ? Arrays.hashCode(logos) : 0);
        result = 31 * result + (tags != null ? Arrays.hashCode(tags) : 0);
        result = 31 * result + (configuration != null ? configuration.hashCode() : 0);
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        result = 31 * result + (privacyPolicy != null ? privacyPolicy.hashCode() : 0);
        return result;
    }

    /**
     * Scans the configuration's enabledContent array in order and stops at the first exact,
     * case-sensitive match; an empty array, as from the no-argument constructor, gives false, and
     * a null content also gives false. Both the configuration and its array are dereferenced, so
     * neither may be null here.
     */
    public boolean isContentEnabled(final String content) {
        boolean found = false;

        for (String enabledContentType : configuration.getEnabledContent()) {
            if (enabledContentType.equals(content)) {
                found = true;
                break;
            }
        }

        return found;
    }
}
