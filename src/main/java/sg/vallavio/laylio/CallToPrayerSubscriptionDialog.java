/*
 * Dialog that turns notifications on or off for a given list of channels and stores the choice in
 * the default SharedPreferences. onCreate reads the current state: the saved flag, or on first
 * show the constructor's auto-subscribe value, which is then saved. It sets the label and button
 * text from that state. The subscribe button flips the state, writes the flag and one boolean per
 * channel into a JSON string, then closes the dialog. The dismiss button closes it without
 * changes.
 */
package sg.vallavio.laylio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.NotificationChannel;
import sg.vallavio.utils.StringUtils;

public class CallToPrayerSubscriptionDialog extends Dialog {

    private Button dismissButton,subscribeButton;
    private TextView dialogContentLbl;
    private Context context;
    private boolean isAutoSubscribed,isSubscribed;
    private List<NotificationChannel> channels;


    public CallToPrayerSubscriptionDialog(Context context,boolean isAutoSubscribed,List<NotificationChannel> channels) {
        super(context);
        this.context=context;
        this.isAutoSubscribed=isAutoSubscribed;
        this.channels=channels;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calltoprayer_subscription_dialog_layout);

        initViews();
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        // The true default in getBoolean is never used, because this branch runs only when the key
        // already exists.
        if(preferences.contains("is_subscribe_to_channels")) {
            isSubscribed=preferences.getBoolean("is_subscribe_to_channels",true);
            setDialogContentLbl(isSubscribed);
            // The button offers the opposite action: when subscribed it shows the subscribe_off
            // text.
            setSubscribeBtnText(!isSubscribed);
        }else{
            // On first show the auto-subscribe value is saved, so later dialogs read it from
            // preferences instead of from the constructor.
            preferences.edit().putBoolean("is_subscribe_to_channels",isAutoSubscribed).apply();
            isSubscribed=isAutoSubscribed;
            setDialogContentLbl(isSubscribed);
            setSubscribeBtnText(!isSubscribed);
        }
        listenToDismissButtonClick();
        listenToSubscribeButtonClick(preferences);

    }

    private void initViews() {
        dismissButton=(Button)findViewById(R.id.dialog_dismiss_btn);
        dialogContentLbl=(TextView)findViewById(R.id.dialog_content_lbl);
        subscribeButton=(Button)findViewById(R.id.dialog_subscribe_btn);
    }

    private void listenToSubscribeButtonClick(final SharedPreferences preferences) {

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSubscribed is not changed here; the label, the flag and every channel entry
                // all use its negation, which is the new state.
                setDialogContentLbl(!isSubscribed);
                preferences.edit().putBoolean("is_subscribe_to_channels",!isSubscribed ).apply();
                // The "{}" default gives an empty object the first time. Entries for channels
                // outside this dialog's list are kept, and entries for its channels are
                // overwritten. For example, {"a":true} with channels a and b becomes
                // {"a":false,"b":false} when unsubscribing.
                String channelSubcriptionJson = preferences.getString("user_subscribed_channels", "{}");
                if (!StringUtils.IsNullOrEmpty(channelSubcriptionJson)) {
                        try {
                            JSONObject subscribedChannels = new JSONObject(channelSubcriptionJson);
                            for (NotificationChannel channel : channels) {
                                subscribedChannels.put(channel.getId(), !isSubscribed);
                            }
                            preferences.edit().putString("user_subscribed_channels",subscribedChannels.toString()).apply();
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }

                dismiss();
            }
        });
    }

    private void listenToDismissButtonClick(){
        dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * true shows the subscribe_on text, false shows subscribe_off.
     */
    private void setSubscribeBtnText(boolean isSubscribingMode){
        if(isSubscribingMode){
            subscribeButton.setText(context.getString(R.string.subscribe_on));
        }else{
            subscribeButton.setText(context.getString(R.string.subscribe_off));
        }
    }

    /**
     * true shows the subscribe body text, false shows the unsubscribe body text.
     */
    private void setDialogContentLbl(boolean isSubscribingMode){
        if(isSubscribingMode)
            dialogContentLbl.setText(context.getResources().getString(R.string.dialog_content_body_subscribe));
        else
            dialogContentLbl.setText(context.getResources().getString(R.string.dialog_content_body_unsubscribe));
    }

}
