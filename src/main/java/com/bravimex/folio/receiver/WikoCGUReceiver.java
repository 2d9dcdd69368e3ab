/*
 * Reads a services-accepted flag from a setup wizard or launcher broadcast and stores it as the
 * tracking opt-in. The extra is DES-decrypted with a key made by Base64-encoding the app's
 * keystore hash. The result is parsed as a boolean and passed to the tracking utility, and the
 * user property is then sent. A missing extra or a failed decryption only logs and returns, and
 * any exception goes to the tracking exception log.
 */
package com.bravimex.folio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.folio.helper.TrackingHelper;
import com.telmera.security.Security;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

public class WikoCGUReceiver extends BroadcastReceiver {

    private static final String TAG = WikoCGUReceiver.class.getSimpleName();

    /**
     * These are the only two actions handled; any other intent is ignored.
     */
    private static final String INTENT_ACTION_WIZARD = "com.telmera.wikosetupwizard.services.ACTION";
    private static final String INTENT_ACTION_LAUNCHER = "com.telmera.launcher.services.ACTION";

    private static final String INTENT_ARG_SERVICES_ACCEPTED = "IASA";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Check if intent arrived and checking the action
            if (intent != null && intent.getAction() != null && ((INTENT_ACTION_WIZARD).equals(intent.getAction()) || (INTENT_ACTION_LAUNCHER).equals(intent.getAction()))) {
                LogUtil.d(TAG, "Action: " + intent.getAction());
                // Getting the value from the bundle
                String cipherText = intent.getStringExtra(INTENT_ARG_SERVICES_ACCEPTED);
                if (cipherText == null) {
                    LogUtil.d(TAG, "Value (" + intent.getAction() + "): there is not boolean value!");
                    return;
                }

                String keystoreHash = Security.getKeystoreHash(context);
                String key = Security.encodeBase64(keystoreHash);
                String accepted = Security.decryptDES(key, cipherText);

                if (accepted == null) {
                    LogUtil.d(TAG, "Value (" + intent.getAction() + "): unable to decrypt the boolean value!");
                    return;
                }
                // parseBoolean returns true only for "true", ignoring case, so any other decrypted
                // text counts as not accepted.
                boolean isChecked = Boolean.parseBoolean(accepted);
                LogUtil.d(TAG, "GCU accepted (" + intent.getAction() + "): " + isChecked);
                TrackingUtils.getInstance().setHasEnabled(isChecked);
                TrackingHelper.getInstance().sendUserProperty(context);

            }
        } catch (Exception ex) {
            // Failures in key building, decryption or tracking are reported here rather than
            // thrown from onReceive.
            TrackingUtils.getInstance().logException(ex);
        }
    }
}
