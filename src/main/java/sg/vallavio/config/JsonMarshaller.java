package sg.vallavio.config;

/**
 * Base for all config marshallers; implementations report any failure as ConfigParserException.
 */
public abstract class JsonMarshaller<T> {
    /**
     * marshalls an instance of T from a String
     *
     * @param jsonString a string contain json representing an instance of T
     * @return the instance of T
     * @throws ConfigParserException if anything goes wrong
     */
    public abstract T fromJson(String jsonString);

    /**
     * creates a json string for this object
     *
     * @param o the object to render as json
     * @return a json string representing this object
     */

    public abstract String toJson(T o);
}
