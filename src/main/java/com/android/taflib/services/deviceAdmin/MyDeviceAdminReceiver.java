package com.android.taflib.services.deviceAdmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The device admin receiver of DeviceAdminManager; it hands each admin event to the manager.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onDisabled(Context context, Intent intent) {
        DeviceAdminManager.i(context.getApplicationContext()).onDisabled(context, intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        DeviceAdminManager.i(context.getApplicationContext()).onEnabled(context, intent);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        DeviceAdminManager.i(context.getApplicationContext()).onPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        DeviceAdminManager.i(context.getApplicationContext()).onPasswordFailed(context, intent);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        DeviceAdminManager.i(context.getApplicationContext()).onPasswordSucceeded(context, intent);
    }
}
