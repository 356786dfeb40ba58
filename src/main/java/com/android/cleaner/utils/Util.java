/*
 * Gathers device-state queries and helpers: lock-screen and keyguard status, user id, status-bar
 * height, unit conversion, app-label sorting and string encryption. Most methods take the context
 * from App. Several lock checks call the internal LockPatternUtils class by reflection, logging
 * failures and returning a default. encrypt and decrypt build the same DES key from cryptoPass and
 * return their input unchanged when a listed crypto or encoding step fails.
 */
package com.android.cleaner.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;

import com.android.cleaner.App;
import com.android.taflib.helpers.LogHelper;
import com.android.taflib.helpers.PackageHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Util {

    /**
     * Key material for both encrypt and decrypt; DESKeySpec uses its first 8 UTF-8 bytes, so
     * changing it leaves earlier encrypted values undecodable.
     */
    private static String cryptoPass = "CRYPTO_PASS_PLACEHOLDER";

    /**
     * Reads the secure setting lock_screen_lock_after_timeout, defaulting to 5000 when it is
     * absent.
     */
    public static long getLockAfterScreenOffTimeout() {
        return Settings.Secure.getLong(App.getContext().getContentResolver(), "lock_screen_lock_after_timeout", 5000);
    }

    /**
     * True while the keyguard is showing or input is restricted; the result is logged on every
     * call.
     */
    public static boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) App.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenLocked = myKM.inKeyguardRestrictedInputMode();
        LogHelper.log("isScreenLocked   " + screenLocked);
        return screenLocked;
    }

    /**
     * Orders package names by app label with the default-locale Collator, resolving both labels on
     * every comparison; one Collator instance serves all sorts.
     */
    public static final Comparator<String> APP_ALPHA_COMPARATOR = new Comparator<String>() {

        Collator sCollator = Collator.getInstance();

        @Override
        public final int compare(String a, String b) {
            Context c = App.getContext();

            String aName = PackageHelper.getAppLabel(c, a);
            String bName = PackageHelper.getAppLabel(c, b);

            return sCollator.compare(aName, bName);
        }
    };

    /**
     * From M on, a device without a secure lock counts as disabled. Earlier,
     * LockPatternUtils.isLockScreenDisabled is called reflectively: a throw inside that method
     * yields true, while failing to find or build the class yields false.
     */
    public static boolean isLockScreenDisabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return !keyguardManager.isDeviceSecure();
        } else {
            try {
                String lockPatternUtilsClassName = "com.android.internal.widget.LockPatternUtils";
                Class<?> lockPatternUtilsCls = Class.forName(lockPatternUtilsClassName);
                Object lockPatternUtils = lockPatternUtilsCls.getConstructor(Context.class).newInstance(context);
                Method method = lockPatternUtilsCls.getMethod("isLockScreenDisabled");
                boolean result;
                try {
                    // The result is turned into a string and parsed, so only a value printing as
                    // "true" gives true and null gives false.
                    result = Boolean.valueOf(String.valueOf(method.invoke(lockPatternUtils)));
                } catch (InvocationTargetException e) {
                    LogHelper.logx(e);
                    result = true;
                }
                return result;
            } catch (Exception e) {
                LogHelper.logx(e);
                return false;
            }
        }

    }

    /**
     * Inverse of isLockScreenDisabled, so its fallbacks invert too: a reflection setup failure
     * reads as enabled.
     */
    public static boolean isLockScreenEnabled(final Context context) {
        return !isLockScreenDisabled(context);
    }

    /**
     * Calls LockPatternUtils.getPowerButtonInstantlyLocks reflectively; from M it passes the id
     * from userID(), earlier no argument. Any failure is logged and reported as false.
     */
    public static boolean isPowerButtonInstantlyLocksOn() {
        boolean on = false;
        try {
            String lockPatternUtilsClassName = "com.android.internal.widget.LockPatternUtils";
            Class<?> lockPatternUtilsCls = Class.forName(lockPatternUtilsClassName);
            Object lockPatternUtils = lockPatternUtilsCls.getConstructor(Context.class).newInstance(App.getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Method method = lockPatternUtilsCls.getMethod("getPowerButtonInstantlyLocks", int.class);
                on = Boolean.valueOf(String.valueOf(method.invoke(lockPatternUtils, userID())));
            } else {
                Method method = lockPatternUtilsCls.getMethod("getPowerButtonInstantlyLocks");
                on = Boolean.valueOf(String.valueOf(method.invoke(lockPatternUtils, (Object[]) null)));
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return on;
    }

    /**
     * Calls UserHandle.myUserId reflectively above Jelly Bean; on Jelly Bean and below, or on any
     * failure, returns 0.
     */
    public static int userID() {
        int userId = 0;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                UserHandle thisUser = android.os.Process.myUserHandle();
                userId = Integer.valueOf(String.valueOf(UserHandle.class.getMethod("myUserId").invoke(thisUser, (Object[]) null)));
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return userId;
    }

    /**
     * Looks up the framework status_bar_height dimension by name; returns 0 if the resource is
     * missing.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered.
     */
    public static List<String> sortAppsAlpha(List<String> packageNameList) {
        Collections.sort(packageNameList, APP_ALPHA_COMPARATOR);
        return packageNameList;
    }

    /**
     * Same broadcast as UiUtil.closeNotificationBar, but sent from the application context.
     */
    public static void closeNotificationPanel() {
        Intent iClose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        App.getContext().sendBroadcast(iClose);
    }


    /**
     * Multiplies by screen density and truncates, e.g. 10 dp at density 1.5 gives 15 px and 1 dp
     * gives 1.
     */
    public static int convertDpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Uses density times the user's font scale, then truncates toward zero.
     */
    public static int convertSpToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Encrypts the UTF-8 bytes with DES in the provider-default mode and padding, then
     * Base64-encodes with DEFAULT flags, which add line breaks. A null plaintext throws
     * NullPointerException, which the catches do not handle.
     */
    public static String encrypt(String unencryptedString) {
        String encryptedString = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);

            byte[] cleartext = unencryptedString.getBytes("UTF8");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            encryptedString = Base64.encodeToString(cipher.doFinal(cleartext), Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        finally {
            // Runs after any caught failure, so the plaintext comes back unchanged and only the
            // printed stack trace shows the error.
            if (encryptedString == null) {
                encryptedString = unencryptedString;
            }
        }
        return encryptedString;
    }

    /**
     * Reverses encrypt with the same key; the decrypted bytes become a String in the platform
     * default charset, which on Android is UTF-8.
     */
    public static String decrypt(String encryptedString) {
        String unencryptedString = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);

            byte[] encryptedBytes = Base64.decode(encryptedString, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            // Input that was not encrypted with this key usually fails here with
            // BadPaddingException.
            byte[] cleartext = cipher.doFinal(encryptedBytes);
             unencryptedString = new String(cleartext);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        finally {
            // Runs after any caught failure, so the input comes back unchanged and only the
            // printed stack trace shows the error.
            if (unencryptedString == null) {
                unencryptedString = encryptedString;
            }
        }
        return unencryptedString;
    }


}
