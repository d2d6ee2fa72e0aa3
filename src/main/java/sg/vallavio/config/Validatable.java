/*
 * Lets a config object report whether its fields form a usable value.
 */
package sg.vallavio.config;

public interface Validatable
{
    public boolean isValid();
}
