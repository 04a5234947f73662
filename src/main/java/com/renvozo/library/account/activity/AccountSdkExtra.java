/*
 * Carries the settings of one account web page from the launching code to
 * AccountSdkWebViewActivity inside an Intent, as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: five strings, then four bytes for the
 * flags. The two methods must change together, or every later field reads wrong.
 */
package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.webview.utils.WebH5ModuleUtils;

/**
 * What an account web page is opened with: its URL, the H5 module it comes from and how it shows.
 */
public class AccountSdkExtra implements Parcelable {

    public static final String MODULE_NAME = "MTAccountWebUI";
    public static final String ZIP_PATH = "webH5/MTAccountWebUI/v2.4.2.7.zip";

    public String clientId;
    public String pageUrl;
    public String extraData;
    public String moduleName;
    public String zipPath;
    public boolean showTitle;
    public boolean cancelable;
    public boolean useTransActivity;
    /**
     * Starts as true with either constructor, but an unparcelled copy then takes whatever value
     * was written.
     */
    public boolean showCloseButton = true;

    public AccountSdkExtra(String clientId) {
        this.clientId = clientId;
    }

    protected AccountSdkExtra(Parcel in) {
        clientId = in.readString();
        pageUrl = in.readString();
        extraData = in.readString();
        moduleName = in.readString();
        zipPath = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        showTitle = in.readByte() != 0;
        cancelable = in.readByte() != 0;
        useTransActivity = in.readByte() != 0;
        showCloseButton = in.readByte() != 0;
    }

    /**
     * The local page of the account H5 module (its index.html, unpacked from the bundled zip).
     */
    public static String defaultPageUrl() {
        return WebH5ModuleUtils.getModuleFilePath(MODULE_NAME, "index.html");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(pageUrl);
        dest.writeString(extraData);
        dest.writeString(moduleName);
        dest.writeString(zipPath);
        dest.writeByte((byte) (showTitle ? 1 : 0));
        dest.writeByte((byte) (cancelable ? 1 : 0));
        dest.writeByte((byte) (useTransActivity ? 1 : 0));
        dest.writeByte((byte) (showCloseButton ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR when it rebuilds an AccountSdkExtra from an
     * Intent.
     */
    public static final Creator<AccountSdkExtra> CREATOR = new Creator<AccountSdkExtra>() {
        @Override
        public AccountSdkExtra createFromParcel(Parcel in) {
            return new AccountSdkExtra(in);
        }

        @Override
        public AccountSdkExtra[] newArray(int size) {
            return new AccountSdkExtra[size];
        }
    };
}
