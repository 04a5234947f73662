/*
 * Edits the nickname on a child screen. The incoming "EXTRA_EDIT_NICKNAME" value prefills the
 * field, and the right menu returns the trimmed text under the same key with RESULT_OK.
 */
package com.renvozo.meipaimv.community.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.widget.TopActionBar;

/**
 * 编辑昵称
 */
public class UserNickNameEditActivity extends BaseActivity {
	private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_nickname_edit);

        TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topbar);
        // The listener reads nicknameEdit, which is assigned just below; taps can only arrive
        // after onCreate returns.
        topActionBar.setMenuListeners(null, new TopActionBar.RightMenuClickListener() {
            @Override
            public void onRightMenuClick() {
                String inputNickname = nicknameEdit.getText().toString().trim();
                // Input of only whitespace trims to empty and is refused with a toast, so the
                // caller never receives an empty name.
                if (TextUtils.isEmpty(inputNickname)) {
                    showShortToastRes(R.string.error_nick_name_empty);
                } else {
                    Intent data = new Intent();
                    data.putExtra("EXTRA_EDIT_NICKNAME", inputNickname);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);

        String nickname = getIntent().getStringExtra("EXTRA_EDIT_NICKNAME");
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEdit.setText(nickname);
            // Puts the cursor at the end of the prefilled name.
            nicknameEdit.setSelection(nickname.length());
        }
    }
}
