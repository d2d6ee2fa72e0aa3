/*
 * Connects the single-object content provider observable to the user profile: it uses the users
 * loader ids, builds the profile URI from the stored authority, and decodes each row as one user
 * profile.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class UserProfileObservable extends ContentProviderObservable<UserProfile> {
    private String authority;

    public UserProfileObservable(String authority) {
        super(LoaderIds.ALL_USERS, LoaderIds.USERS_BY_PARENT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getUserProfileUri(authority);
    }

    @Override
    public JsonMarshaller<UserProfile> getMarshaller() {
        return new UserProfileJsonMarshaller();
    }
}
