/*
 * Logs, through Logger, the integer "id" extra of each broadcast it receives, turned into a
 * string.
 */
package com.teltelin.lyricalsadvideostatus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltelin.lyricalsadvideostatus.utility.Logger;

public class IdLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an "id" extra logs 0.
        Logger.log(intent.getIntExtra("id", 0) + "");
    }
}
