/*
 * Stand-in for the BASS_AAC add-on's Java binding (un4seen), which no registry serves. The BASS
 * stand-in decodes nothing, so an AAC stream is opened like any other URL stream.
 */
package com.un4seen.bass;

/**
 * AAC stream creation, as in the add-on.
 */
public class BASS_AAC {

    /**
     * Same as {@link BASS#BASS_StreamCreateURL}.
     */
    public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags,
                                               BASS.DOWNLOADPROC proc, Object user) {
        // Opens any content, not only AAC.
        return BASS.BASS_StreamCreateURL(url, offset, flags, proc, user);
    }
}
