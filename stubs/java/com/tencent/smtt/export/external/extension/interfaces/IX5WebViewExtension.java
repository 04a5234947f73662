// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: only the members this app calls.
// The stand-in always runs on the system core, so WebView.getX5WebViewExtension() returns null.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {

    Object invokeMiscMethod(String method, Bundle data);
}
