/*
 * Builds and shows a two-button alert dialog on the given activity, with the title, message and
 * button labels all given as string resource IDs. The positive button opens the system settings
 * screen and closes the dialog. The negative button closes the dialog and, when finishActivity is
 * true, also finishes the activity.
 */
package sg.vallavio.laylio.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class AlertDialogUtils {

    public static void constructAndShowDialog(final Activity activity,
                                              int dialogTitleID,
                                              int dialogMessageID,
                                              int dialogPositiveButtonLabelID,
                                              int dialogNegativeButtonLabelID,
                                              final boolean finishActivity){
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitleID)
                .setMessage(dialogMessageID)
                .setPositiveButton(dialogPositiveButtonLabelID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This action string is the one the platform's Settings.ACTION_SETTINGS
                        // constant holds, so it opens the main settings screen.
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(dialogNegativeButtonLabelID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishActivity is read inside the anonymous listener, which is why the
                        // parameter is declared final.
                        if(finishActivity)
                            activity.finish();
                    }
                })
                .show();

    }

}
