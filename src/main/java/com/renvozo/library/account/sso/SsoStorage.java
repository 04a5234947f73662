/*
 * Keeps a signed single sign-on record as a serialized object in a package's external files
 * folder, so it can be read back by package name. saveSso signs the access token plus client id
 * and writes the record on a background runner. readBean deserializes the record and drops it
 * unless that signature matches again, and clearSso deletes the running app's file. Paths come
 * from format templates whose %1$s slot takes the package name.
 */
package com.renvozo.library.account.sso;

import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.account.util.AsyncRunner;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.SignUtils;
import com.renvozo.library.util.io.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class SsoStorage {

    /**
     * With pkg "a.b" this formats to the external storage root followed by
     * /Android/data/a.b/files/webH5/uuid; dirPath is the folder that holds that file.
     */
    public static final String uuidPath = Environment.getExternalStorageDirectory() + "/Android/data/%1$s/files/webH5/uuid";
    public static final String dirPath = Environment.getExternalStorageDirectory() + "/Android/data/%1$s/files/webH5";


    /**
     * Returns null when the file is absent, cannot be read as this class, or its stored signature
     * does not match a fresh one.
     */
    public static AccountSSOBean readBean(final String pkg) {
        String path = getUuidPath(pkg);
        AccountSSOBean ssoBean = null;
        if (FileUtils.exists(path)) {
            try {
                // Only the SSO record's own class is read from the shared file; any other class
                // stops the read before an object of it is made.
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(path)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!AccountSSOBean.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not an SSO record");
                        }
                        return super.resolveClass(desc);
                    }
                };
                try {
                    ssoBean = (AccountSSOBean) in.readObject();
                } finally {
                    in.close();
                }
                if (ssoBean != null) {
                    // A null access token makes this constructor throw, which the catch below
                    // turns into null; a null client id appends "null", the same text the string
                    // join in saveSso produces, so both sides sign alike.
                    StringBuilder signBuilder = new StringBuilder(ssoBean.getAccess_token()).append(ssoBean.getClient_id());
                    if (TextUtils.isEmpty(ssoBean.getSig()) || !ssoBean.getSig().equals(SignUtils.sign(signBuilder.toString()))) {
                        ssoBean = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ssoBean = null;
            }
        }
        return ssoBean;
    }

    public static void clearSso() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Always uses the running app's own package, while readBean can be given any
                // package name.
                FileUtils.deleteFile(getUuidPath(BaseApplication.getApplication().getPackageName()));
            }
        });
    }

    /**
     * True only means the write was queued: the signature is set on the caller's bean and the file
     * is written later on the runner thread, so a readBean right after may not see it.
     */
    public static boolean saveSso(final AccountSSOBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getAccess_token())) {
            return false;
        }
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                String token = bean.getAccess_token();
                String clientId = bean.getClient_id();
                bean.setSig(SignUtils.sign(token + clientId));
                // The folder must exist before the object file can be written into it.
                FileUtils.makeDirs(getDirPath(BaseApplication.getApplication().getPackageName()));
                FileUtils.writeObject(bean, getUuidPath(BaseApplication.getApplication().getPackageName()));
            }
        });
        return true;
    }

    public static String getUuidPath(String pkg) {
        return String.format(uuidPath, pkg);
    }

    public static String getDirPath(String pkg) {
        return String.format(dirPath, pkg);
    }
}
