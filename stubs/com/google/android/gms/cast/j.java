package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' cast MediaMetadata (obfuscated name j): a media type, string
 * values by key and a list of images.
 */
public class j {
    private final int mediaType;
    private final Map<String, String> strings = new HashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public j(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * putString.
     */
    public void a(String key, String value) {
        strings.put(key, value);
    }

    /**
     * getString: null when no value was put for the key.
     */
    public String a(String key) {
        return strings.get(key);
    }

    /**
     * addImage.
     */
    public void a(WebImage image) {
        images.add(image);
    }
}
