/*
 * Sets text on EditTexts watched by TextLengthLimiter and reads the counter TextView it updates.
 * The counter shows the limit minus the counted length and is visible only while the text is over
 * the limit. A Chinese character counts one and an ASCII character a half. With URL counting on,
 * each URL counts ten.
 */
package com.renvozo.meipaimv.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TextLengthLimiterCountingTest {

    @Test
    public void countsChineseAsOneAsciiAsHalfAndEachUrlAsTen() {
        // "中文ab": 2 + 0.5 + 0.5 = 3 words against a limit of 2.
        EditText plainText = new EditText(RuntimeEnvironment.getApplication());
        TextView plainCount = new TextView(RuntimeEnvironment.getApplication());
        // addWatcher hooks the limiter to the EditText, so it runs before setText for the text to
        // be counted.
        new TextLengthLimiter(plainText, plainCount, 2).addWatcher();
        plainText.setText("中文ab");
        assertEquals(View.VISIBLE, plainCount.getVisibility());
        // A limit of 2 minus 3 counted words gives -1.
        assertEquals("-1", plainCount.getText().toString());

        // Four Chinese characters, a space (4.5, rounded to 5) and a URL (10) against 12.
        EditText urlText = new EditText(RuntimeEnvironment.getApplication());
        TextView urlCount = new TextView(RuntimeEnvironment.getApplication());
        // The five-argument constructor with true turns URL counting on, and 12 is the limit.
        new TextLengthLimiter(urlText, urlCount, 12, 100, true).addWatcher();
        urlText.setText("中文中文 http://www.example.com/some/long/path");
        // 12 minus 5 minus 10 gives -3.
        assertEquals("-3", urlCount.getText().toString());

        // Within the limit the counter is hidden.
        urlText.setText("中文");
        assertEquals(View.GONE, urlCount.getVisibility());
    }
}
