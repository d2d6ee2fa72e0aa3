package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for Google Play services' cast framework CastButtonFactory. The menu item it sets up
 * does what the device's route chooser does with the one receiver there is: a tap with no session
 * connects one, and a tap during a session ends it.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * setUpMediaRouteButton: makes the menu's item with the given id the cast button.
     */
    public static MenuItem setUpMediaRouteButton(final Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SessionManager sessionManager =
                        CastContext.getSharedInstance(context).getSessionManager();
                // The real factory opens a route chooser; this tap toggles the session directly.
                if (sessionManager.getCurrentCastSession() == null) {
                    sessionManager.connect();
                } else {
                    sessionManager.disconnect();
                }
                return true;
            }
        });
        return item;
    }
}
