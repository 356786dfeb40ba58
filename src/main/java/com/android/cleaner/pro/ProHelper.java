/*
 * Gates PRO-only features and keeps the stored PRO flag in step with the settings it allows. A
 * confirmed purchase of the PRO SKU leads to updateProState. That method saves the flag and then
 * runs applyProState, which turns off PRO-only options when the app is not PRO. All the dialog
 * helpers build through setupDialog, a two-button alert whose upgrade button hands control to the
 * caller's Runnable. getAppTitle reads App.isPro to pick the free or PRO app name.
 */
package com.android.cleaner.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.android.cleaner.App;
import com.android.cleaner.R;
import com.android.taflib.helpers.ThemeHelper;
import com.android.vending.billing.StoreBilling;

public class ProHelper {

    static String TAG = ProHelper.class.getSimpleName();

    /**
     * Builds the dialog with the fixed PRO-feature message and shows it at once, unlike
     * getProFeatureMsgDialog, which leaves showing to the caller.
     */
    public static void alertProFeatureRestriction(Activity activity, Runnable onUpgradeListener) {
        getProFeatureMsgDialog(
                activity,
                activity.getResources().getString(R.string.pro_proFeatureDialog_proFeatureMsg),
                onUpgradeListener
        ).show();
    }

    /**
     * Only ever switches options off. With isPro true, or with App.FORCE_PRO set, nothing changes,
     * so the system-app options keep their current values.
     */
    public static void applyProState(boolean isPro) {
        // If PRO is not valid, reset to default settings
        if (!isPro && !App.FORCE_PRO) {
            App.getBoostSettings().setCloseSystemApps(false);
            App.getCleanSettings().setCleanSystemApps(false);
        }
    }

    /**
     * Buys ProConfig.SKU_PRO through the store; only a paid answer turns PRO on.
     */
    public static void purchasePro(Activity activity) {
        StoreBilling.purchase(activity, ProConfig.SKU_PRO, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                // The SKU comparison means only an answer for ProConfig.SKU_PRO can enable PRO. An
                // unpaid answer leaves the stored state untouched.
                if (paid && ProConfig.SKU_PRO.equals(sku))
                    updateProState(true);
            }
        });
    }

    public static String getAppTitle(Context context) {
        if (App.isPro())
            return context.getResources().getString(R.string.app_name_pro);
        else
            return context.getResources().getString(R.string.app_name_free);
    }


    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, int msgId, Runnable onUpgradeListener) {
        String msg = activity.getResources().getString(msgId);
        return setupDialog(activity, msg, onUpgradeListener);

    }

    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, String message, Runnable onUpgradeListener) {
        return setupDialog(activity, message, onUpgradeListener);
    }

    private static AppCompatDialog setupDialog(Activity activity, String message, final Runnable onUpgradeListener) {
        String title = activity.getString(R.string.pro_proFeatureDialog_title);
        int theme = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.pro_proFeatureDialog_okBtn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUpgradeListener.run();
            }
        });
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default. The upgrade Runnable runs only from the positive button.
        builder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);

        AlertDialog dialog = builder.create();
        return dialog;
    }

    public static void showProMessage(Activity activity, int msgId, Runnable onUpgrade) {
        AppCompatDialog dialog = ProHelper.setupDialog(activity, activity.getResources().getString(msgId), onUpgrade);
        dialog.show();
    }

    public static void updateProState(boolean proEnabled) {
        // Saves the flag before applyProState runs. Passing false therefore both clears the stored
        // flag and turns off the system-app options.
        App.settings().setIsAppUpgraded(proEnabled);
        ProHelper.applyProState(proEnabled);
    }
}
