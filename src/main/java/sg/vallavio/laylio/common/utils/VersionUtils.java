package sg.vallavio.laylio.common.utils;

import sg.vallavio.utils.StringUtils;

public class VersionUtils {

    private static final String SEPARATOR = "\\.";

    /**
     * Compares dot-separated numeric versions part by part; an empty or null minimum always counts
     * as supported.
     */
    public static boolean isVersionSupported(final String installedVer, final String minVer) {
        if (!StringUtils.IsNullOrEmpty(minVer)) {
            final String[] verParts = installedVer.split(SEPARATOR);
            final String[] minVerParts = minVer.split(SEPARATOR);

            final int loopLength = verParts.length > minVerParts.length ? minVerParts.length : verParts.length;

            for (int i = 0; i < loopLength; i++) {
                // Non-numeric parts throw NumberFormatException; installedVer must not be null
                // when a minimum is given.
                final int installedVersion = Integer.parseInt(verParts[i]);
                final int minimumVersion = Integer.parseInt(minVerParts[i]);

                if(installedVersion > minimumVersion)
                    return true;

                if (installedVersion < minimumVersion)
                    return false;
            }

            // e.g. 1.1.1 vs 1.1.1.0
            // in this case, 1st is installed version
            if(minVerParts.length > verParts.length) {
                return trailingMinVersionRepresentsZero(minVerParts, loopLength);
            }
        }

        return true;
    }

    private static boolean trailingMinVersionRepresentsZero(String[] minVerParts, int startAt) {
        boolean remainingPartsAreZero = true;

        // if it's just 1.1.1 checking against 1.1.1.0, just check the trailing minVerParts, if they are all zero, the installed version is supported
        // example, 1.1.1.0 and 1.1.1, 0 represents equal
        // 1.1.1.1 denotes that 1.1.1 is obsolete since it represents minimum ver
        for (int k = startAt; k < minVerParts.length; k++) {
            if(Integer.parseInt(minVerParts[k]) > 0) {
                remainingPartsAreZero = false;
                break;
            }
        }

        return remainingPartsAreZero;
    }

}
