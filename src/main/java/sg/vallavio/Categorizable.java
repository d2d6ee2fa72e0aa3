package sg.vallavio;

/**
 * An interface for entities that can be categorized using strings
 */
public interface Categorizable {
	/**
	 * May return several categories for one entity.
	 */
	String[] getCategories();
}
