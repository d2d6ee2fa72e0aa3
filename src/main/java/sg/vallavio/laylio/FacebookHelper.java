/*
 * Keeps a login button and a logout button in step with the current Facebook access token, and can
 * fill a profile picture and name from the Graph API. The constructor initialises the SDK, builds
 * an AccessTokenTracker that calls refreshButtons on each token change, and either wires both
 * buttons to open the login screen or hides them for good. The tracker reports changes only
 * between startTrackingFacebookStatus and stopTrackingFacebookStatus. The hidden flag is shared
 * state guarded by this object's monitor.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.laylio.tracking.Tracker;

/**
 * Shows the Facebook login or logout button according to the current login state
 * and opens the login screen when one of them is clicked.
 */
public class FacebookHelper {

    private ImageButton loginButton;
    private ImageButton logoutButton;
    private final AccessTokenTracker accessTokenTracker;
    private Context context;
    private Tracker tracker;
    ImageView profileImage;
    TextView usernameLabel;

    private boolean hidden;
    public FacebookHelper (boolean isLoginButtonShown, Context context, ImageButton loginButton, ImageButton logoutButton) {
        this.context = context;
        // The SDK is initialised before the AccessTokenTracker is created and before any
        // AccessToken call, because both rely on it.
        FacebookSdk.sdkInitialize(context);
        this.loginButton = loginButton;
        this.logoutButton = logoutButton;
        this.accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                refreshButtons();
            }
        };
        if (isLoginButtonShown) {
            // Both buttons get the same listener, so the logout button also opens the login
            // screen.
            loginButton.setOnClickListener(new LoginClickListener());
            logoutButton.setOnClickListener(new LoginClickListener());
            refreshButtons();
        } else {
            // With the buttons hidden, later token changes reported by the tracker change nothing
            // on screen.
            hideButtons();
        }

        this.tracker = new Tracker(context);
    }

    /**
     * Adds a profile picture and a name label to the basic constructor. They are hidden when the
     * buttons are. When a token exists at construction, an asynchronous Graph "me" request fills
     * them.
     */
    public FacebookHelper(boolean isLoginButtonShown, Context context, ImageButton loginButton, ImageButton logoutButton, ImageView profileImage, TextView usernameLabel) {
        this(isLoginButtonShown, context, loginButton, logoutButton);
        this.profileImage = profileImage;
        this.usernameLabel = usernameLabel;
        if (!isLoginButtonShown) {
            this.profileImage.setVisibility(View.GONE);
            this.usernameLabel.setVisibility(View.GONE);
        }
        // Checked only once here, so a login that happens after construction does not fetch the
        // profile.
        if (isLoggedInWithFacebook()) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null object means the request failed; the views then keep what they hold.
                    if (object == null) {
                        return;
                    }
                    try {
                        // The picture URL is built from the returned user id and the label gets
                        // the "name" field. A missing field throws JSONException, which stops the
                        // updates that follow it.
                        Picasso.with(context).load("https://graph.facebook.com/" + object.getString("id") + "/picture?type=large").into(profileImage);
                        usernameLabel.setText(object.getString("name"));
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
            });
            request.executeAsync();
        }
    }

    /**
     * Logged in means the SDK holds any current token; expiry is not checked here. The method is
     * static and synchronized on the class.
     */
    public static synchronized boolean isLoggedInWithFacebook() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    // Once hidden, the buttons are no longer shown again by refreshButtons()
    private synchronized boolean isHidden() {
        return this.hidden;
    }

    private synchronized void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void startTrackingFacebookStatus() {
        // Refreshes first so the buttons match any token change that happened while tracking was
        // stopped.
        refreshButtons();
        this.accessTokenTracker.startTracking();
    }

    public void stopTrackingFacebookStatus() {
        this.accessTokenTracker.stopTracking();
    }

    /**
     * Hides both buttons and sets the hidden flag; nothing in this class clears it again.
     */
    public void hideButtons(){
        disableButton(this.loginButton);
        disableButton(this.logoutButton);
        setHidden(true);
    }

    /**
     * Synchronized on this instance, like the flag accessors. When not hidden, exactly one of the
     * two buttons ends up visible and enabled.
     */
    public synchronized void refreshButtons() {
        if (!isHidden()) {
            if (isLoggedInWithFacebook()) {
                enableButton(this.logoutButton);
                disableButton(this.loginButton);
            } else {
                enableButton(this.loginButton);
                disableButton(this.logoutButton);
            }
        }
    }

    private void disableButton(ImageButton button) {
        // GONE plus disabled, so the button takes no space and ignores clicks.
        button.setVisibility(View.GONE);
        button.setEnabled(false);
    }

    private void enableButton(ImageButton button) {
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Logs the click as the "Facebook" side menu item before opening the login screen.
            FacebookHelper.this.tracker.trackSideMenuSelectedItem("Facebook");
            Intent intent = new Intent(context, Laylio1LoginScreen.class);
            // Sets the "manual_login" action on the intent for the login screen to read.
            intent.setAction("manual_login");
            FacebookHelper.this.context.startActivity(intent);
        }
    }
}
