// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: hands on to android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult {

    private final android.webkit.JsPromptResult result;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        this.result = result;
    }

    public void cancel() {
        result.cancel();
    }
}
