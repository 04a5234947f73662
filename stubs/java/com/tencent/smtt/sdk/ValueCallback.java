// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: only the members this app calls.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
