/*
 * Blocks use of an outdated app build. When a Product arrives, the installed version name of
 * packageName is compared through VersionUtils with the product configuration's minimum supported
 * version under the "android" key. If the version is not supported, the supplied dialog builder is
 * made non-cancelable and shown with a single button that opens the app's store page.
 */
package sg.vallavio.laylio.common.subscriber;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import sg.vallavio.config.product.Product;
import sg.vallavio.laylio.common.utils.VersionUtils;

public class ProductVersionSupportSubscriber extends CrashlyticsLoggingSubscriber<Product> {
    private Context context;
    private AlertDialog.Builder builder;
    private String update_app_message;
    private String update_app_label;
    private String packageName;

    public ProductVersionSupportSubscriber(Context context, AlertDialog.Builder builder, String update_app_message, String update_app_label, String packageName) {
        this.context = context;
        this.builder = builder;
        this.update_app_message = update_app_message;
        this.update_app_label = update_app_label;
        this.packageName = packageName;
    }

    @Override
    public void onNext(Product product) {
        try {
            // Reads the installed versionName; a missing package raises NameNotFoundException,
            // which is handled at the end of this method.
            String currentVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // Takes the value stored under "android"; how an absent value is treated is left to
            // VersionUtils.
            String minSupportedVersion = product.getConfiguration().getMinSupportedVersion().get("android");

            if (!VersionUtils.isVersionSupported(currentVersion, minSupportedVersion)) {

                // With cancel disabled and no cancel listener, back presses and outside taps do
                // not dismiss the dialog, so the update button is the only way out.
                builder.setCancelable(false);
                builder.setMessage(update_app_message);
                builder.setOnCancelListener(null);

                builder.setPositiveButton(update_app_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tries the market: URI first; if no activity can handle it, falls back to
                        // the web store page for the same package id.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });
                builder.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when packageName is not installed; the stack trace is printed and no
            // dialog is shown.
            e.printStackTrace();
        }
    }
}
