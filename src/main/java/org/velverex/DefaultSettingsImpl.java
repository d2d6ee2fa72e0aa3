/*
 * Algorithm implementation identified as "DEF" that always reports itself available.
 */
package org.velverex;

public class DefaultSettingsImpl implements DefaultSettings {

    @Override
    public String getIdentifier() {
        return "DEF";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
