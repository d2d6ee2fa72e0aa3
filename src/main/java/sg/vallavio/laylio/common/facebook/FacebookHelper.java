/*
 * Wraps the Facebook SDK login flow and exposes its outcomes as RxJava streams. Constructing the
 * helper initializes the SDK, creates a CallbackManager and registers a login callback on the
 * shared LoginManager. The hosting activity starts a login with facebookLogin and must pass its
 * activity results to onActivityResult so that the callback can push true into the login subject.
 * Logout and access-token changes reach callers through two more subjects. The constructor that
 * takes views also fills a profile image and a name label from a Graph API "me" request.
 */
package sg.vallavio.laylio.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FacebookHelper{

    /**
     * Used for SDK initialization and for the Picasso image loads.
     */
    private Context                        context;

    /**
     * Receives the results passed to onActivityResult and routes them to the login callbacks
     * registered with it.
     */
    private CallbackManager                callbackManager;
    private AccessTokenTracker             accessTokenTracker;

    /**
     * Set only by the four-argument constructor, and changeProfileImageAndLabel writes into these,
     * so with the one-argument constructor they stay null.
     */
    private ImageView                      profileImage;
    private TextView                       userNameLbl;

    /**
     * Publish subjects deliver only events emitted after a subscriber attaches, so subscribers
     * must attach before a login or logout completes.
     */
    private PublishSubject<Boolean>        facebookLoginSuccessSubject;
    private PublishSubject<Boolean>        facebookLogoutSuccessSubject;
    /**
     * A BehaviorSubject replays its latest value to late subscribers; only true is ever emitted,
     * so it never carries false.
     */
    private BehaviorSubject<Boolean>       accessTokenChangedSubject;

    public FacebookHelper(Context context){
        this.context = context;
        // Runs before any other SDK object is created here, because the CallbackManager, tracker
        // and LoginManager calls below rely on an initialized SDK.
        FacebookSdk.sdkInitialize(context);
        facebookLoginSuccessSubject = PublishSubject.create();
        facebookLogoutSuccessSubject = PublishSubject.create();
        accessTokenChangedSubject = BehaviorSubject.create();
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker(){
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken){
                // Emits true on every change, including a logout that clears the token, so
                // subscribers must call isLoggedInWithFacebook to learn the new state.
                accessTokenChangedSubject.onNext(true);
            }
        };
        registerCallback();
    }

    public FacebookHelper(Context context, ImageView profileImage, TextView userNameLbl, int resId){
        this(context);
        this.profileImage = profileImage;
        this.userNameLbl = userNameLbl;
        // When a token already exists, the image and label are filled at once, without waiting for
        // a login.
        if(isLoggedInWithFacebook()) changeProfileImageAndLabel(resId);
        // this(context) has already registered a callback, so the shared LoginManager holds two for this
        // callbackManager and one successful login emits true twice.
        registerCallback();
    }

    /**
     * The result comes back through the activity's onActivityResult, which must call this helper's
     * onActivityResult for the login subject to emit.
     */
    public void facebookLogin(Activity activity, Collection<String> permissions){
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void facebookLogout(){
        LoginManager.getInstance().logOut();
        // logOut clears the current token, so this check normally passes and subscribers get true;
        // if a token were still present, no event would be sent.
        if(!isLoggedInWithFacebook()) facebookLogoutSuccessSubject.onNext(true);
    }

    /**
     * Reads the SDK-wide current token, so it reflects logins and logouts made through any
     * LoginManager user, not only through this helper.
     */
    public synchronized boolean isLoggedInWithFacebook(){
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Must be called from the hosting activity's onActivityResult with unchanged arguments, or the
     * registered login callback never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The Graph request runs asynchronously and the views are updated later in its callback; resId
     * is used only as the placeholder when the response lacks an id or a name.
     */
    public void changeProfileImageAndLabel(final int resId){
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response){
                        // A null json means no user object came back, and then neither view is
                        // touched.
                        if(json != null){
                            try{
                                // The user id is placed between the Graph host and /picture. For
                                // example, an id of 42 yields a request for that user's large-size
                                // picture.
                                final String imageUrl = "https://graph.facebook.com/" + json.getString("id") + "/picture?type=large";
                                Picasso.with(context)
                                        .load(imageUrl)
                                        .into(profileImage);
                                // If "id" exists but "name" is missing, the picture load has
                                // already started and the catch then points the same ImageView at
                                // the placeholder instead.
                                userNameLbl.setText(json.getString("name"));
                            } catch(JSONException e){
                                // A null path, unlike an empty one, is accepted and shows the
                                // placeholder.
                                Picasso.with(context)
                                        .load((String) null)
                                        .placeholder(resId)
                                        .into(profileImage);
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    private void registerCallback(){
        // onCancel is ignored and errors are only logged, so subscribers hear only about
        // successful logins.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult){
                facebookLoginSuccessSubject.onNext(true);
            }

            @Override
            public void onCancel(){

            }

            @Override
            public void onError(FacebookException exception){
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to Log.
                Log.e("ErrorMeg", String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Pair each call with stopTrackingFacebookStatus so the tracker does not keep listening after
     * its screen is gone.
     */
    public void startTrackingFacebookStatus(){
        if(accessTokenTracker != null) accessTokenTracker.startTracking();
    }

    public void stopTrackingFacebookStatus(){
        if(accessTokenTracker != null) accessTokenTracker.stopTracking();
    }

    /**
     * Typed as Observable, so callers see only the subscribing side of the subject.
     */
    public Observable<Boolean> getFacebookLoginSuccessObservable(){
        return facebookLoginSuccessSubject;
    }

    public Observable<Boolean> getFacebookLogoutSuccessObservable(){
        return facebookLogoutSuccessSubject;
    }

    public Observable<Boolean> getAccessTokenChangedObservable(){
        return accessTokenChangedSubject;
    }

}
