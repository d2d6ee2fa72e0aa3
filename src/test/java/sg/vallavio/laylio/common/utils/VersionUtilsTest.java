/*
 * Checks VersionUtils.isVersionSupported(version, minimum): parts compare as numbers, so 1.10.0
 * meets 1.9.5 though it sorts lower as text, a trailing zero part of the minimum is ignored but a
 * nonzero one is not, and an empty minimum is met by any version.
 */
package sg.vallavio.laylio.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VersionUtilsTest {

    @Test
    public void partsCompareAsNumbers() {
        assertTrue(VersionUtils.isVersionSupported("1.10.0", "1.9.5"));
        assertFalse(VersionUtils.isVersionSupported("1.9.5", "1.10.0"));
    }

    @Test
    public void trailingPartsOfTheMinimumCountOnlyWhenNotZero() {
        assertTrue(VersionUtils.isVersionSupported("1.1.1", "1.1.1.0"));
        assertFalse(VersionUtils.isVersionSupported("1.1.1", "1.1.1.1"));
    }

    @Test
    public void anEmptyMinimumIsAlwaysSupported() {
        assertTrue(VersionUtils.isVersionSupported("0.1", ""));
    }
}
