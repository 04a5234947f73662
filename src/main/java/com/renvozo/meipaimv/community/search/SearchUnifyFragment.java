/*
 * Drives the unified search screen: an input box above a container that holds either the history
 * page or a result fragment, plus a tip view for empty or network-error outcomes. Every page
 * change goes through switchPage, which tracks searchState and swaps child fragments in one
 * synchronous transaction. Searches come from the keyboard's search action, from the history
 * child, from a preset word or from a resume, and all of them run through search(). search() fills
 * the box and posts a SearchKeyword event that this same fragment receives to record history. When
 * the network is available, it also switches to a fresh result fragment and asks it to search.
 * Clearing the text returns to the history page.
 */
package com.renvozo.meipaimv.community.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.community.search.follow.SearchResultFragment;
import com.renvozo.meipaimv.community.search.history.SearchKeyword;
import com.renvozo.meipaimv.player.PlayerHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class SearchUnifyFragment extends BaseFragment implements View.OnClickListener, KeywordProvider, SearchListener, SearchViewCallback {
    public static String TAG = SearchUnifyFragment.class.getSimpleName();

    private static final String EXTRA_HINT = "EXTRA_HINT";
    /**
     * This key is only stored when the default word is non-empty, so its presence means a search
     * starts once the view is built.
     */
    private static final String EXTRA_DEFAULT_SEARCH_WORD = "EXTRA_DEFAULT_SEARCH_WORD";
    private ImageView clearButton;
    private EditText searchEditText;
    private TextView emptyResultView;

    private SearchHistoryFragment historyFragment;
    private SearchResultFragment resultFragment;

    /**
     * Read from EXTRA_HINT; shown as the input hint and also used as the keyword when the search
     * action or a resume runs with an empty box.
     */
    private String defaultHint;

    /**
     * Sentinel outside the real states, so the first switchPage call, made from initHistory,
     * always takes effect.
     */
    private static final int SEARCHING_NONE = Integer.MIN_VALUE;
    private static final int SEARCHING_HISTORY = 0;
    private static final int SEARCHING_BY_KEYWORD = 1;
    private static final int SEARCHING_EMPTY = 2;
    private int searchState = SEARCHING_NONE;
    private boolean isLoggedIn;

    public SearchUnifyFragment() {
    }

    /**
     * The hint is stored even when null. onCreateView reads these arguments without a null check,
     * so the fragment must be built here rather than with the bare constructor.
     */
    public static SearchUnifyFragment newInstance(String hint, String defaultSearchWord) {
        SearchUnifyFragment fragment = new SearchUnifyFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_HINT, hint);
        if (!TextUtils.isEmpty(defaultSearchWord)) {
            args.putString(EXTRA_DEFAULT_SEARCH_WORD, defaultSearchWord);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("EmptyMethod")
    private void preInit() {
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear button's space in the layout.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, so typing only spaces, or
                // the setText("") in clearInput, also returns to the history page.
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    lastText = text;
                    //界面恢复
                    clearSearchResults();  //清空搜索结果列表

                    switchPage(SEARCHING_HISTORY);
                } else {
                    lastText = text;
                }
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box cancels any running result search and brings back the focus and
                // cursor that resetSearchFocus removes.
                if (resultFragment != null) {
                    resultFragment.cancelSearch();
                }
                searchEditText.setFocusable(true);
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);
            }
        });

        //设置软键盘监听回调，若点击搜索则触发搜索动作
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. Example: with an empty box and hint "abc",
                // "abc" is searched. A box holding "  " is not empty here, so search() receives it
                // and shows the invalid-keyword toast.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(defaultHint)) {
                        // 输入框没有内容时，按搜索高亮区域的文字进行搜索。
                        search(defaultHint, SEARCH_FROM.DEFAULT);
                    } else {
                        search(keyword, SEARCH_FROM.DEFAULT);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void clearSearchResults() {
        if (resultFragment != null) {
            resultFragment.resetResults();
        }
    }

    private void initHistory() {
        if (historyFragment == null) {
            // After recreation the child manager has already restored its fragments, so they are
            // reused instead of adding duplicates; the null check covers a manager with no
            // fragment list.
            List<Fragment> restored = getChildFragmentManager().getFragments();
            if (restored != null) {
                for (Fragment child : restored) {
                    if (child instanceof SearchHistoryFragment) {
                        historyFragment = (SearchHistoryFragment) child;
                    } else if (child instanceof SearchResultFragment) {
                        resultFragment = (SearchResultFragment) child;
                    }
                }
            }
        }
        // From here on historyFragment is non-null, which the default branch of switchPage depends
        // on.
        if (historyFragment == null) {
            historyFragment = SearchHistoryFragment.newInstance();
        }
        switchPage(SEARCHING_HISTORY);
    }

    /**
     * 清除搜索输入框输入内容
     */
    private void clearInput() {
        searchEditText.setText("");
    }

    @Override
    public String getKeyword() {
        return searchEditText.getText().toString();
    }

    /**
     * 切换状态和界面
     */
    public void switchPage(int searchWay) {
        // A call for the current state does nothing. For example, a second keyword search while
        // results are shown keeps the existing result fragment, which search() then queries again.
        if (searchState != searchWay) {
            // The tip container is hidden for every target except the empty state, which shows it
            // instead.
            if (searchWay != SEARCHING_EMPTY) {
                hideResultContainer();
            }
            searchState = searchWay;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Any result fragment is removed on every real state change; entering
            // SEARCHING_BY_KEYWORD then builds a new one from the box text.
            if (resultFragment != null) {
                transaction.remove(resultFragment);
            }
            switch (searchWay) {
                case SEARCHING_BY_KEYWORD:
                    if (historyFragment != null) {
                        transaction.hide(historyFragment);
                    }
                    resultFragment = SearchResultFragment.newInstance(searchEditText.getText().toString());
                    transaction.add(R.id.fragment_container, resultFragment);
                    break;
                case SEARCHING_EMPTY:
                    if (emptyResultView != null && emptyResultView.getParent() != null) {
                        ((View) emptyResultView.getParent()).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    // This branch covers SEARCHING_HISTORY: the history page is added the first
                    // time and only shown afterwards.
                    if (!historyFragment.isAdded()) {
                        transaction.add(R.id.fragment_container, historyFragment);
                    } else {
                        transaction.show(historyFragment);
                    }
                    break;
            }
            // The commit runs synchronously, so resultFragment is attached by the time search()
            // calls into it; allowing state loss lets it run after the state has been saved.
            transaction.commitNowAllowingStateLoss();
        }
    }


    /**
     * 根据搜索关键字初始化搜索结果界面
     */
    @Override
    public void search(String keyword, SEARCH_FROM searchFrom) {
        // Null, empty or whitespace-only keywords only show a toast.
        if (TextUtils.isEmpty(keyword) || keyword.trim().length() == 0) {
            ToastUtils.showTextRes(R.string.error_search_unity_keywords);
        } else {
            // setText fires the TextWatcher, but non-blank text does not switch pages; the cursor
            // is then moved to the end.
            searchEditText.clearFocus();
            searchEditText.setText(keyword);
            searchEditText.setSelection(searchEditText.getText().toString().length());

            String trimedKeyword = keyword.trim();
            // The trimmed word is posted before the network check, so history is recorded even
            // offline. Example: "  cat " stays in the box as typed, while the event and the result
            // search use "cat".
            EventBus.getDefault().post(new SearchKeyword(trimedKeyword));
            if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getInstance())) {
                ToastUtils.showTextRes(R.string.error_network);
            } else {
                InputMethodUtils.toggleSoftInput(this, searchEditText, false);
                // 切换到搜索结果
                switchPage(SEARCHING_BY_KEYWORD);
                if (resultFragment != null) {
                    resultFragment.search(trimedKeyword, SEARCH_UNITY_TYPE.ALL, searchFrom, true, true);
                }
            }
        }
    }

    @Override
    public void resetSearchFocus() {
        if (searchEditText != null) {
            searchEditText.clearFocus();
            searchEditText.setCursorVisible(false);
        }
    }

    /**
     * 展示网络异常提示界面
     */
    @Override
    public void showNetworkError() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // If the empty state is already active, switchPage does nothing, but the text and icon
            // below are still replaced.
            switchPage(SEARCHING_EMPTY);
            if (emptyResultView != null) {
                String emptyTips = MeiPaiApplication.getInstance().getResources().getString(R.string.error_network);
                emptyResultView.setText(emptyTips);
                emptyResultView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_error_face_old, 0, 0);
            }
        }
    }

    @Override
    public void showEmptyTips() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            switchPage(SEARCHING_EMPTY);
            if (emptyResultView != null) {
                String emptyTips = MeiPaiApplication.getInstance().getResources().getString(R.string.search_unity_empty_tips);
                emptyResultView.setText(emptyTips);
                emptyResultView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_empty_data_ic, 0, 0);
            }
        }
    }


    @Override
    public void hideResultContainer() {
        Activity activity = getActivity();
        // Sets the tip container, the parent of emptyResultView, to GONE, which also removes it
        // from the layout.
        if (activity != null && !activity.isFinishing() &&
                emptyResultView != null && emptyResultView.getParent() != null) {
            ((View) emptyResultView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Registration happens in onCreateView and removal in onDestroyView, so words arrive on the
     * main thread only while the view exists; each is passed to the history page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventSearchWord(SearchKeyword searchKeyword) {
        if (historyFragment != null && searchKeyword != null && !TextUtils.isEmpty(searchKeyword.getKeyword())) {
            historyFragment.addHistory(searchKeyword.getKeyword());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the keyboard 200 ms later. If the fragment is detached or the activity is
        // finishing by then, the checks in toggleSoftInput skip it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟弹出键盘
                if (searchEditText != null) {
                    InputMethodUtils.toggleSoftInput(SearchUnifyFragment.this, searchEditText, true);
                }
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while isProcessing() reports true. Clearing the box triggers the
        // TextWatcher, which returns to the history page.
        if (!isProcessing()) {
            switch (v.getId()) {
                case R.id.btn_clear_edit_text:
                    clearInput();
                    break;
                case R.id.btn_cancel:
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 页面重建时释放播放器
            PlayerHolder.releasePlayer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        preInit();
        View view = inflater.inflate(R.layout.search_unity_fragment, container, false);
        clearButton = (ImageView) view.findViewById(R.id.btn_clear_edit_text);
        clearButton.setOnClickListener(this);
        searchEditText = (EditText) view.findViewById(R.id.edt_search_unity);
        emptyResultView = (TextView) view.findViewById(R.id.empty_search_result_tv);
        searchEditText.setCursorVisible(true);
        searchEditText.setHintTextColor(getResources().getColor(R.color.color99ffffff));
        defaultHint = getArguments().getString(EXTRA_HINT);
        if (!TextUtils.isEmpty(defaultHint)) {
            searchEditText.setHint(defaultHint);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Touching this area hides the keyboard; returning false leaves the event unconsumed for
        // other handlers.
        view.findViewById(R.id.v_touchable).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 只在触摸按下时关闭键盘
                    if (searchEditText != null) {
                        InputMethodUtils.toggleSoftInput(SearchUnifyFragment.this, searchEditText, false);
                    }
                }
                return false;
            }
        });

        bindListeners();
        // Must follow the view lookups, because switchPage reads emptyResultView and the box text.
        initHistory();
        final String keyword = getArguments().getString(EXTRA_DEFAULT_SEARCH_WORD);
        if (!TextUtils.isEmpty(keyword)) {
            // The preset word is searched from a posted runnable after onCreateView returns, with
            // source MORE, and is skipped if the activity is finishing by then.
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        search(keyword, SEARCH_FROM.MORE);
                    }
                }
            });
        }
        // Registered once per view, paired with the unregister in onDestroyView so view recreation
        // does not register twice.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return, the current keyword search re-runs only while results are shown,
        // PlayTimeRecorder.shouldSkip(5) is true and the network is up. switchPage is then a
        // no-op, so the existing result fragment is asked to search again.
        if (searchState == SEARCHING_BY_KEYWORD && searchEditText != null && PlayTimeRecorder.shouldSkip(5) && NetworkUtils.isNetworkAvailable(MeiPaiApplication.getInstance())) {
            String keyword = searchEditText.getText().toString();
            if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(defaultHint)) {
                // 输入框没有内容时，按搜索高亮区域的文字进行搜索。
                search(defaultHint, SEARCH_FROM.DEFAULT);
            } else {
                search(keyword, SEARCH_FROM.DEFAULT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isLoggedIn = AccessTokenKeeper.isLoggedIn();
    }
}
