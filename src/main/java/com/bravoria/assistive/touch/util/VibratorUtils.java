/*
 * Vibrates the device once for 100 ms through the system Vibrator service.
 */
package com.bravoria.assistive.touch.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {

    public static void vibrate(Context context){
        Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vb.vibrate(100);// 震动100毫秒
    }

}
