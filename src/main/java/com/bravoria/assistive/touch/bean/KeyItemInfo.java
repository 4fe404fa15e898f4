/*
 * Builds the title and icon shown for a key slot item from its stored type and data string. App
 * items are resolved through LauncherAppCache. If no launcher activity is found, they fall back to
 * the package part of the data and the system's default activity icon. Key items map their numeric
 * code to a label string and take the icon that TouchPanelData gives for that label.
 */
package com.bravoria.assistive.touch.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.TouchPanel.TouchPanelData;
import com.bravoria.assistive.touch.util.LauncherAppCache;

/**
 * One item of a key slot: an app (type 1, data "package:activity") or a key (type 3, data its
 * code as text).
 */
public class KeyItemInfo {
    public static final int TYPE_APP = 1;
    public static final int TYPE_KEY = 3;

    private final String data;
    private final String title;
    private final Drawable icon;

    private KeyItemInfo(String data, String title, Drawable icon) {
        this.data = data;
        this.title = title;
        this.icon = icon;
    }

    /**
     * Returns null for an unknown type or key code.
     */
    public static KeyItemInfo getKeyItemInfo(Context context, int type, String data) {
        if (type == TYPE_APP) {
            PackageManager pm = context.getPackageManager();
            // Only the text after the first colon is looked up. For "com.app:com.app.Main" that is
            // "com.app.Main". With no colon, indexOf gives -1, so the whole string is used.
            ResolveInfo info = LauncherAppCache.findLauncherActivity(pm, data.substring(data.indexOf(':') + 1));
            if (info == null) {
                // The fallback title is the text before the first colon, so "com.app:com.app.Main"
                // shows as "com.app".
                return new KeyItemInfo(data, data.split(":")[0], pm.getDefaultActivityIcon());
            }
            return new KeyItemInfo(data, info.loadLabel(pm).toString(), info.loadIcon(pm));
        }
        if (type == TYPE_KEY) {
            // Data that is not a number makes parseInt throw NumberFormatException, which is not
            // caught here.
            int label = keyLabel(Integer.parseInt(data));
            if (label == 0) {
                return null;
            }
            String title = context.getString(label);
            return new KeyItemInfo(data, title, ContextCompat.getDrawable(context, TouchPanelData.getIconResource(title)));
        }
        return null;
    }

    /**
     * The panel label of each key code.
     */
    private static int keyLabel(int code) {
        // Codes 2, 4 and 5, and any code not listed, return 0, which getKeyItemInfo turns into
        // null.
        switch (code) {
            case 1:
                return R.string.Home;
            case 3:
                return R.string.Back;
            case 6:
                return R.string.Favor;
            case 7:
                return R.string.Recent;
            case 8:
                return R.string.Lock;
            default:
                return 0;
        }
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
