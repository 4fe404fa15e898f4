/*
 * Holds an app's display name, package name and icon, and passes between components as a
 * Parcelable. Only the two strings are written and read, so an instance rebuilt from a parcel has
 * a null icon. DO_BACK and ADD_APP are shared entries whose name and package strings match and
 * which have no icon.
 */
package com.bravoria.assistive.touch.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable{

    public static AppInfo DO_BACK = new AppInfo("Back", "Back", null);
    public static AppInfo ADD_APP = new AppInfo("AddApp", "AddApp", null);

    private String name;

    private String packageName;

    /**
     * Transient and never written to the parcel, so a Drawable must be loaded again after
     * unparceling.
     */
    private transient Drawable icon;

    public AppInfo() {

    }

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return this.readFromParcel(source);
        }

        // Reads the strings in the order writeToParcel writes them; swapping either side would
        // exchange name and package.
        public AppInfo readFromParcel(Parcel source) {
            AppInfo appInfo = new AppInfo();
            appInfo.name = source.readString();
            appInfo.packageName = source.readString();
            return appInfo;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return this.createArray(size);
        }

        public AppInfo[] createArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        // Zero marks that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }
}
