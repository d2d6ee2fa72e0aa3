/*
 * Stand-in for the Google IMA SDK's AdsLoader, which no registry serves: it reads the VAST
 * document at the ad tag URL over HTTP.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads ads for requests and tells its listeners, on the main thread, of the manager for each ad or
 * of the error that stopped it.
 */
public class AdsLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> adsLoadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener adsLoadedListener) {
        adsLoadedListeners.add(adsLoadedListener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
        adErrorListeners.add(adErrorListener);
    }

    /**
     * Reads the tag in a background thread. A tag with a MediaFile gives the loaded listeners a
     * manager that plays the first one through the request's player; an unreadable tag, or one
     * with no media, gives the error listeners an AdErrorEvent.
     */
    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String mediaUrl = readMediaFileUrl(request.getAdTagUrl());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(
                                    request.getAdDisplayContainer().getPlayer(), mediaUrl));
                            for (AdsLoadedListener listener : adsLoadedListeners) {
                                listener.onAdsManagerLoaded(event);
                            }
                        }
                    });
                } catch (final AdError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdErrorEvent event = new AdErrorEvent(error);
                            for (AdErrorEvent.AdErrorListener listener : adErrorListeners) {
                                listener.onAdError(event);
                            }
                        }
                    });
                }
            }
        }, "IMA ads request").start();
    }

    private static String readMediaFileUrl(String adTagUrl) throws AdError {
        Document vast;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            try {
                vast = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | ParserConfigurationException | SAXException | ClassCastException e) {
            throw new AdError("Cannot read the ad tag " + adTagUrl, e);
        }

        // Only the first MediaFile in document order is used, whatever its type or size, and
        // wrapper tags are not followed; the IMA SDK follows wrappers and picks a media file
        // suited to the player.
        NodeList mediaFiles = vast.getElementsByTagName("MediaFile");
        String mediaUrl =
                mediaFiles.getLength() > 0 ? mediaFiles.item(0).getTextContent().trim() : "";
        if (mediaUrl.isEmpty()) {
            throw new AdError("The ad tag " + adTagUrl + " holds no media file");
        }
        return mediaUrl;
    }

    /**
     * Receives the manager of a loaded ad, on the main thread.
     */
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
