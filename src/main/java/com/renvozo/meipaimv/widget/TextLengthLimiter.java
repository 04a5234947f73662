/*
 * Counts the text of an EditText against a limit and shows how far over it is in a counter view.
 * Once the text passes the limit by more than maxLength, it cuts the text. addWatcher attaches a
 * TextWatcher whose afterTextChanged forwards to an optional TextChangeListener and then calls
 * updateCount; the other two callbacks only forward. When URL counting is on, each matched URL
 * counts as 10 and every other character follows countChars.
 */
package com.renvozo.meipaimv.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.util.NetworkUtils;
import com.renvozo.meipaimv.util.EmojiTextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入文字限制
 *
 * //规定xxx字为上限
 *  new TextLengthLimiter(ettSummary,tvwSummaryTip,140).addWatcher();
 */
public class TextLengthLimiter {
    /**
     * Allowed length. A value of 0 makes addWatcher do nothing, and any value at or below 0 makes
     * updateCount return at once.
     */
    private long limit;
    private EditText editText;
    private TextView countView;
    private TextChangeListener listener;
    /**
     * How far past limit the text may go before it is cut; both constructors overwrite the
     * default.
     */
    public int maxLength = 100;

    private Pattern urlPattern;

    public TextLengthLimiter(EditText editText, TextView countView, long limit) {
        this(editText, countView, limit, 100, false);
    }

    /**
     *
     * @param editText 输入框
     * @param countView 提示文本信息
     * @param limit 输入限制
     * @param max 可超过最大值
     * @param recognizeUrlAutoLength 是否需要特殊处理 url
     */
    public TextLengthLimiter(EditText editText, TextView countView, long limit, int max, boolean recognizeUrlAutoLength) {
        this.editText = editText;
        this.countView = countView;
        this.limit = limit;
        this.maxLength = max;
        if(recognizeUrlAutoLength) {
            // Built only when URL counting is on; otherwise updateCount uses
            // NetworkUtils.getLength alone.
            urlPattern = Pattern.compile("(http|https):\\/\\/[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9]+)+([-A-Z0-9a-z_\\$\\.\\+\\!\\*\\(\\)\\/\\,\\:;@&=\\?~#%]*)*",
                    Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * 统计中英文字数，中文＝1个字数 英文＝0.5个字数
     */
    public static float countChars(CharSequence chars) {
        // Characters with codes 1 to 126 count 0.5 and all others count 1: "ab中" gives 0.5 + 0.5 +
        // 1 = 2.0.
        float number = 0;
        for (int pos = 0; pos < chars.length(); pos++) {
            int nChar = chars.charAt(pos);
            if ((nChar > 0) && (nChar < 127)) {
                number += 0.5;
            } else {
                number++;
            }
        }
        return number;
    }

    //添加监听，每次增减字数，校验并更新count值
    public void addWatcher() {
        if (editText == null || limit == 0) {
            return;
        }
        editText.addTextChangedListener(new LimitTextWatcher());
    }

    public void setListener(TextChangeListener listener) {
        this.listener = listener;
    }


    public void updateCount() {
        if (limit <= 0) {
            return;
        }
        String s = editText.getText().toString();
        long length = NetworkUtils.getLength(s);
        float urlLength = 0;
        List<Float> urlList = new ArrayList<Float>();
        if (urlPattern != null) {
            Matcher matcher = urlPattern.matcher(s);
            // Sums the weight of every URL match so it can be replaced by a flat 10 each. Example:
            // "hi " followed by a 20-character ASCII URL is 1.5 + 10 = 11.5 in countChars; minus
            // 10 for the URL gives 1.5, which rounds to 2, plus 10 gives 12.
            while (matcher.find()) {
                float clen  = TextLengthLimiter.countChars(matcher.group());
                urlList.add(clen);
                urlLength += clen;
            }
            //去除url的长度，修改为10长度
            //计算规则 字母数字等以0.5个计算,汉字以1个计算，url以10个计算
            length = (long) Math.round(countChars(s) - urlLength) + urlList.size() * 10;
        }
        // A negative count means the text is over the limit. The counter then shows that negative
        // value; otherwise it is hidden.
        long count = limit - length;
        // Cutting the text calls setText, which runs the watcher again, so updateCount checks the
        // shortened text. The cursor is then moved to the end.
        if (count < -maxLength && editText != null) {//超出最大值，自动截取
            float urlCount = urlLength - urlList.size() * 10;
            long x = EmojiTextUtil.getDisplayLength(s, limit + maxLength + urlCount);
            s = EmojiTextUtil.truncateEmoji(s, (int) (urlCount + (limit + maxLength) + x));
            editText.setText(s);
            editText.setSelection(editText.getText().length());
        } else {
            if (countView != null) {
                if (count < 0) {
                    countView.setText(count + "");
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        }


    }

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start,
                            int before, int count);

        void onBeforeTextChanged(CharSequence s, int start,
                                 int count, int after);

        void onAfterTextChanged(Editable s);
    }

    private final class LimitTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                listener.onAfterTextChanged(s);
            }
            updateCount();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (listener != null) {
                listener.onBeforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onTextChanged(s, start, before, count);
            }
        }
    }
}
