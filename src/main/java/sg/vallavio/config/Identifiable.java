package sg.vallavio.config;

/**
 * Implementers return an identifier meant to be unique among things of the same kind.
 */
public interface Identifiable {
    /**
     * @return a unique indicator for this thing
     */
    public String getId();
}
