package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (obfuscated name c): a plain map that keeps its
 * markers, its camera target and zoom, and its UI settings.
 */
public class c {
    private final List<d> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private float cameraZoom;

    c() {
    }

    /**
     * addMarker.
     */
    public void a(d markerOptions) {
        markers.add(markerOptions);
    }

    /**
     * moveCamera.
     */
    public void a(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /**
     * getUiSettings.
     */
    public UiSettings a() {
        return uiSettings;
    }
}
