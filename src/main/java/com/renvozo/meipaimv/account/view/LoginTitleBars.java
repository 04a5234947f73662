/*
 * Builds a new AccountUiConfig on each call, fixing colors, drawables and flags for the account
 * SDK's title bar, agreement text and status bar. Nearly every value is a resource id passed as
 * is. The exceptions are the clickable, nav-visible and status-bar-dark flags, which are all true,
 * and the title size, which is converted from 4 dp through DensityUtils when the method runs.
 */
package com.renvozo.meipaimv.account.view;

import com.renvozo.library.account.util.AccountUiConfig;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;

public class LoginTitleBars {

    public static AccountUiConfig createTitleBar() {
        return new AccountUiConfig.Builder()
                .withClickable(true)
                .withTextColor(R.color.black)
                .withBackgroundColor(R.color.black)
                .withButtonColor(R.color.white)
                .withButtonTextColor(R.color.colorf0f1f2)
                .withLogoRes(R.drawable.ic_account_top_left_black_arrow)
                .withTitleColor(R.color.black)
                .withTitleSize(DensityUtils.dipToPx(4.0F))
                .withNavVisible(true)
                .withButtonBackground(R.drawable.ic_top_left_black_close)
                .withBackIcon(R.drawable.ic_account_top_left_black_arrow)
                .withDividerColor(R.color.colorbbbbbb)
                .withAgreementTextColor(R.color.app_background)
                .withLinkColor(R.color.color333333)
                .withProtocolColor(R.color.colore8e8e8)
                .withCloseIcon(R.color.colorbbbbbb)
                .withAgreementLinkColor(R.color.black)
                .withAgreementColor(R.color.colorbbbbbb)
                .withProtocolSelectedColor(R.color.colorf7f7f7)
                .withHintColor(R.color.black)
                .withCheckboxRes(R.drawable.account_area_item_bg)
                .withStatusBarColor(R.color.app_background)
                .withStatusBarDark(true)
                .build();
    }
}
