/*
 * Reports the state of a hall sensor as a HallState, either by reading the first line of a file
 * under the sys/bus path or by mapping the status stored by HallReceiver. isHallActive uses only
 * the file reader, so the stored receiver status never affects its result. Any unchecked failure
 * in the file read is logged through TrackingBridge and turned into NotAvailable instead of
 * reaching the caller.
 */
package com.telmera.foliolibrary.manager;

import android.content.Context;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.receiver.HallReceiver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class HallManager {

    private static final String PATH_HALL_FILE = "sys/bus/platform/drivers/hall/hall_state";

    public enum HallState{
        On,
        Off,
        HallState,
        NotAvailable
    }

    public static HallState isHallActive(Context context){
        try {
            return isHallActiveSystemFile();
        } catch (Exception e) {
            // isHallActiveSystemFile already turns IOException into NotAvailable, so this catch
            // only sees unchecked exceptions.
            TrackingBridge.getInstance().logException(e);
        }

        return HallState.NotAvailable;
    }

    /**
     * Maps the hall status kept by {@link HallReceiver} to a {@link HallState}.
     */
    public static HallState isHallActiveSharedPreferences(Context context) {
        HallReceiver.HallStatus hallStatus = HallReceiver.getHallState(context);
        if(hallStatus == HallReceiver.HallStatus.Open){
            return HallState.On;
        } else if(hallStatus == HallReceiver.HallStatus.Close){
            return HallState.Off;
        }

        // Any status other than Open or Close, including null, falls through to NotAvailable.
        return HallState.NotAvailable;
    }

    /**
     * Reads the hall state directly from the system file ("0" means On).
     * Returns NotAvailable when the file cannot be read.
     */
    public static HallState isHallActiveSystemFile() {
        // Every path that reaches the return overwrites this value, so this initial Off is never
        // what gets returned.
        HallState hallState = HallState.Off;

        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(PATH_HALL_FILE);
            reader = new BufferedReader(fileReader, 128);
            String status = reader.readLine();
            // readLine returns null on an empty file, and the constant-first equals treats that as
            // Off instead of throwing.
            if("0".equals(status)){
                hallState = HallState.On;
            } else {
                hallState = HallState.Off;
            }
        } catch (IOException e) {
            hallState = HallState.NotAvailable;
        } finally {
            // reader stays null when opening the file failed, so there is nothing to close on that
            // path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    TrackingBridge.getInstance().logException(e);
                }
            }
        }

        return hallState;
    }

}
