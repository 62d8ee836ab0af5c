package app.player.ui;

import android.app.Activity;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

/**
 * Permission and key-store helpers kept apart from their callers.
 */
public abstract class KeyParamsBuilder {

    /** 0 (PERMISSION_GRANTED) when the app may write to shared storage. */
    public static int checkStoragePermission(Context context) {
        return context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }

    /** Spec builder for the AES key that encrypts the saved passwords. */
    public static KeyGenParameterSpec.Builder createBuilder() {
        return new KeyGenParameterSpec.Builder("lastbrowser-vault",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    public static KeyGenParameterSpec.Builder configure(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(256);
    }
}
