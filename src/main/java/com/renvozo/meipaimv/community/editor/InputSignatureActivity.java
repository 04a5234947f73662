/*
 * Edits a user signature and returns it to the caller. The text watcher cuts inserted text so the
 * field keeps at most eight lines, and shows how far the length, as measured by
 * NetworkUtils.getLength, exceeds 140. The right top-bar button either warns about the excess or
 * returns the text under EXTRA_EDIT_CONTENT with RESULT_OK; the left one returns RESULT_CANCELED.
 * The same extra key supplies the starting text.
 */
package com.renvozo.meipaimv.community.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.util.NetworkUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.widget.TopActionBar;

/**
 * 修改签名页Activity
 */

public class InputSignatureActivity extends BaseActivity {

    /**
     * Compared against NetworkUtils.getLength both for the overflow counter and for the save
     * check.
     */
    private final int maxLength = 140;
    /**
     * Text is cut at the newline that would bring the count to this value, so at most 7 newlines,
     * that is 8 lines, remain.
     */
    private final int maxLines = 8;
    private final String NEWLINE = "\n";

    private TopActionBar topActionBar;
    private EditText editText;
    private TextView countTipView;

    private TextWatcher lineLimitWatcher = new TextWatcher() {

        // Span of inserted text to delete, found in onTextChanged and removed in afterTextChanged,
        // because TextWatcher forbids changing the text from onTextChanged; -1 means nothing to
        // delete.
        private int start = -1, end = -1;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.toString().length();
            // Newlines are counted before the insertion, after it and inside the inserted span
            // [start, start + count). Example: 6 newlines outside plus an insert of "a\nb\nc"
            // gives 8, so the cut starts at the 2nd inserted newline and removes "\nc", leaving 7.
            int beforeText = countLines(s.toString(), 0, start);
            int afterText = countLines(s.toString(), start + count, length);
            if (beforeText + afterText + countLines(s.toString(), start, start + count) >= maxLines) {
                // If the text outside the insertion already holds 8 or more newlines, the required
                // count is zero or less, findLineBreak returns -1 and nothing is cut.
                this.start = findLineBreak(s, maxLines - (beforeText + afterText), start, start + count);
                this.end = start + count;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                long length = NetworkUtils.getLength(s.toString());
                if (length > maxLength) {
                    // The overflow shows as a negative number, e.g. length 150 gives "-10"; within
                    // the limit the tip is blank.
                    countTipView.setText(String.valueOf(maxLength - length));
                } else {
                    countTipView.setText("");
                }
                if (start >= 0 && end >= 0) {
                    int tmp1 = start;
                    int tmp2 = end;
                    // Reset before deleting because delete fires this watcher again; the nested
                    // pass sees -1 and cuts nothing more.
                    start = end = -1;
                    s.delete(tmp1, tmp2);
                }
            }
        }

        // Counts newline characters in [start, end) of text by repeated indexOf, moving start past
        // each hit.
        private int countLines(CharSequence text, int start, int end) {

            int result = 0;
            String s = text.toString();
            int index = 0;

            while (true) {
                index = s.indexOf(NEWLINE, start);
                if (index == -1 || index >= end) {
                    break;
                } else {
                    result++;
                    start = index + 1;
                }
            }

            return result;
        }

        // Returns the index of the requiredLines-th newline within [start, end), or -1 when
        // requiredLines is not positive or the span holds fewer newlines.
        private int findLineBreak(CharSequence text, int requiredLines, int start, int end) {

            int result = -1;
            String s = text.toString();
            int actualLines = 0;
            int index = -1;

            if (requiredLines > 0) {
                while (true) {
                    index = s.indexOf(NEWLINE, start);
                    if (index == -1 || index >= end) {
                        break;
                    } else {
                        actualLines++;
                        start = index + 1;
                        if (actualLines == requiredLines) {
                            break;
                        }
                    }
                }
                if (actualLines == requiredLines) {
                    result = index;
                }
            }

            return result;
        }

    };

    private static final String EXTRA_EDIT_CONTENT = "EXTRA_EDIT_CONTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_signature);

        topActionBar = (TopActionBar) findViewById(R.id.topbar);
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuClickListener() {
            @Override
            public void onLeftMenuClick() {
                InputSignatureActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        }, new TopActionBar.RightMenuClickListener() {
            @Override
            public void onRightMenuClick() {
                // Over the limit a dialog is shown and the page stays open with the text
                // unchanged.
                if (NetworkUtils.getLength(editText.getText().toString()) > maxLength) {
                    new AlertDialogFragment.Builder(InputSignatureActivity.this).setMessage(R.string.input_signature_beyond_tip).setPositiveButton(R.string.sure, null).create().show(getSupportFragmentManager(), AlertDialogFragment.TAG);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_EDIT_CONTENT, editText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        editText = (EditText) findViewById(R.id.et_signature);
        // Attached before the starting text is set, so that text also passes through the line
        // limit and the overflow counter.
        editText.addTextChangedListener(lineLimitWatcher);
        countTipView = (TextView) findViewById(R.id.tv_num_tip);

        String content = getIntent().getStringExtra(EXTRA_EDIT_CONTENT);
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            // Places the cursor at the end of the starting text.
            Selection.setSelection(editText.getText(), editText.getText().length());
        }
    }

}
