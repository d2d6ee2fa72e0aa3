/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (obfuscated name b_2),
 * which no registry serves.
 */
package com.google.android.youtube.player;

/**
 * Why a player could not be initialised.
 */
public enum b_2 {
    DEVELOPER_KEY_INVALID
}
