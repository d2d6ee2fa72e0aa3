/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no
 * registry serves.
 */
package com.google.android.youtube.player;

/**
 * Why a player could not be initialised.
 */
public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
