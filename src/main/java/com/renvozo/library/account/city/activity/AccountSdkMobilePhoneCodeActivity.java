/*
 * Shows a searchable list of country calling codes, grouped by the first letter of each name's
 * pinyin, and returns the entry the user taps to the calling activity. onCreate binds the views
 * first, then parses the code list from a JSON string into beans and shows them in a main
 * expandable list with every group expanded. Typing in the search box hides the main list and
 * shows a second list, whose adapter reads shared collections that filterResults rebuilds on each
 * text change. A tap sets an OK result holding the bean under MOBILE_CODE_BEAN and finishes after
 * a short delay, while touches outside the search box, scrolling and the search key hide the soft
 * keyboard.
 */
package com.renvozo.library.account.city.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.CountryCodeUtil;
import com.renvozo.library.account.city.util.PinyinComparator;
import com.renvozo.library.account.city.util.PinyinHelper;
import com.renvozo.library.account.city.widget.AccountSdkIndexableExpandListView;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkConfigFacade;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourcesUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Also serves as the scroll listener for both lists, so that any scroll hides the keyboard.
 */
public class AccountSdkMobilePhoneCodeActivity extends BaseAccountSdkActivity implements AbsListView.OnScrollListener {
    private static final String TAG = AccountSdkMobilePhoneCodeActivity.class.getSimpleName();
    private AccountSdkIndexableExpandListView mainListView;
    private AccountSdkIndexableExpandListView searchListView;
    private MobileCodeAdapter mainAdapter;
    private MobileCodeAdapter searchAdapter;
    
    private ImageView clearButton;
    
    private RelativeLayout emptyResultView;

    /**
     * Group keys of the current search, sorted again on every filter. searchAdapter holds this
     * same list object, so it must be changed in place and never replaced.
     */
    private ArrayList<String> searchGroupKeys = new ArrayList<>();
    /**
     * Letter keys of the main list, filled while loading and then sorted with the pinyin
     * comparator. mainAdapter holds this same list object.
     */
    private ArrayList<String> groupKeys = new ArrayList<>();
    /**
     * Search matches keyed by each bean's sort letters. These are cleared and refilled by
     * filterResults and read by searchAdapter.
     */
    private LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> searchResults = new LinkedHashMap<>();
    /**
     * All beans keyed by the first pinyin letter of their name, in load order.
     */
    private LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> allGroups = new LinkedHashMap<>();

    /**
     * Every parsed bean in source order. This flat list is what filterResults scans.
     */
    ArrayList<AccountSdkMobileCodeBean> allBeans = new ArrayList<>();

    /**
     * Used only to post the delayed finish in closeActivity.
     */
    private Handler handler = new Handler();

    private EditText searchEditText;
    private InputMethodManager inputMethodManager;
    private PinyinComparator sortComparator;
    private PinyinHelper pinyinHelper;
    private TextView searchHintView;

    private AccountSdkTopBar topBar;
    private String areaTitle;
    /**
     * Makes sure the top bar title is set on the first onResume only.
     */
    private boolean titleSet = false;

    /**
     * The caller receives the chosen bean under the MOBILE_CODE_BEAN extra with RESULT_OK. The
     * activity closes through closeActivity, so the keyboard is hidden before the delayed finish.
     */
    private void finishWithResult(AccountSdkMobileCodeBean bean) {
        Intent intent = new Intent();
        intent.putExtra("MOBILE_CODE_BEAN", bean);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    /**
     * Rebuilds searchResults and searchGroupKeys in place from allBeans. A bean matches when its
     * name contains the keyword, its name's pinyin starts with it, or its code contains it. For
     * example, the keyword "86" matches a bean with code "86" and also one with code "886". Each
     * match is filed under its sort letters.
     */
    private void filterResults(String keyWrold) {
        searchResults.clear();
        searchGroupKeys.clear();
        for (AccountSdkMobileCodeBean bean : allBeans) {
            String beanName = bean.getName();
            if (beanName.indexOf(keyWrold) != -1 || pinyinHelper.getPinyin(beanName)
                    .startsWith(keyWrold) || bean.getCode().contains(keyWrold)) {
                // Adds the bean to the list for its letter, creating that list the first time the
                // letter appears. Beans keep their allBeans order within a group.
                ArrayList<AccountSdkMobileCodeBean> searchSegment = searchResults.get(bean.getSortLetters());
                if (searchSegment == null) {
                    searchSegment = new ArrayList<>();
                    searchSegment.add(bean);

                    searchResults.put(bean.getSortLetters(), searchSegment);
                } else {
                    searchSegment.add(bean);
                }

                // Each letter is recorded once, so the section index shows no duplicates.
                if (!searchGroupKeys.contains(bean.getSortLetters())) {
                    searchGroupKeys.add(bean.getSortLetters());
                }
            }
        }

        // The sort must run before the adapter refreshes, because group positions are read from
        // searchGroupKeys by index.
        Collections.sort(searchGroupKeys, sortComparator);
        // The group count comes from searchResults. Every group is expanded so that all matches
        // show without tapping a header.
        for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
            searchListView.expandGroup(i);
        }

        searchAdapter.notifyDataSetChanged();

        // An empty match set shows the empty-result view in place of the list.
        if (searchResults.size() > 0) {
            emptyResultView.setVisibility(View.GONE);
        } else {
            emptyResultView.setVisibility(View.VISIBLE);
        }
        // Scrolls the rebuilt results back to the first row, so a new search never opens in the
        // middle of the list.
        searchListView.smoothScrollBy(0, 0);
        searchListView.setSelection(0);
    }

    private void initViews() {
        emptyResultView = (RelativeLayout) findViewById(R.id.rl_empty_search_result_view);
        searchEditText = (EditText) findViewById(R.id.edt_search_mobile_code);
        searchHintView = (TextView) findViewById(R.id.tv_search_hint);
        clearButton = (ImageView) findViewById(R.id.iv_search_clear);

        // Each config value is used only when it is positive and is treated as a resource id. Zero
        // or less keeps the colors and backgrounds from the layout.
        if (AccountSdkConfigFacade.getSearchHintTextColor() > 0) {
            searchHintView.setTextColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getSearchHintTextColor()));
        }

        mainListView = (AccountSdkIndexableExpandListView) findViewById(R.id.mobile_code_expandlistview);
        mainListView.setFastScrollEnabled(true);
        mainListView.setGroupIndicator(null);
        // Consuming the group click stops ExpandableListView from collapsing a letter group, so
        // the groups expanded in initAdapters stay open.
        mainListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        mainListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A throttled tap is consumed and ignored. This keeps quick repeated taps from
                // finishing with a result more than once.
                if (isThrottled()) {
                    return true;
                }
                if (mainAdapter == null) {
                    return false;
                }
                // getChild returns null when the position no longer maps to a bean. The click is
                // then left unhandled.
                AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) mainAdapter.getChild(groupPosition, childPosition);
                if (bean == null) return false;

                finishWithResult(bean);
                return true;
            }
        });

        searchListView = (AccountSdkIndexableExpandListView) findViewById(R.id.search_mobile_code_expandlistview);
        searchListView.setFastScrollEnabled(true);
        searchListView.setGroupIndicator(null);
        // Puts this list into the widget's search mode, which sets it apart from the main list.
        searchListView.initSearchMode();
        searchListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Picks the bean from searchAdapter, because this list shows filtered rows whose positions
        // differ from those of the main list.
        searchListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (isThrottled()) {
                    return true;
                }
                if (mainAdapter == null) {
                    return false;
                }
                AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) searchAdapter.getChild(groupPosition, childPosition);
                if (bean == null) return false;
                finishWithResult(bean);
                return true;
            }
        });

        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        if(AccountSdkConfigFacade.getSearchBoxBackground() > 0) {
            searchLayout.setBackgroundResource(AccountSdkConfigFacade.getSearchBoxBackground());
        }

        topBar = (AccountSdkTopBar) findViewById(R.id.topBar);
        // The title is only stored here. onResume applies it to the top bar.
        areaTitle = this.getResources().getString(R.string.accountsdk_area);

        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isThrottled()) {
                    closeActivity();
                }
            }
        });
        AccountSdkMDTopBarView topBarMD = (AccountSdkMDTopBarView) findViewById(R.id.accountsdk_topbar_md);
        topBarMD.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isThrottled()) {
                    closeActivity();
                }
            }
        });

        // When this flag is set, the MD top bar replaces the plain one. The search box is moved
        // below it and the account plugin callback, if any, receives the bar.
        if (AccountSdkConfigFacade.isLogEnabled()) {
            topBar.setVisibility(View.GONE);
            topBarMD.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
            lps.addRule(RelativeLayout.BELOW, topBarMD.getId());
            searchLayout.setLayoutParams(lps);
            final MTAccount.ViewCallback callback = AccountSdk.getAccountPlugin();
            if (callback != null) {
                callback.onViewAttached(AccountSdkMobilePhoneCodeActivity.this, topBarMD);
            }
        } else {
            topBarMD.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query brings back the full list and hides the search list, the clear
                // button and the empty-result view. Any other text runs filterResults on every
                // keystroke.
                if (TextUtils.isEmpty(s)) {
                    searchHintView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    mainListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    emptyResultView.setVisibility(View.GONE);
                } else {
                    searchHintView.setVisibility(View.GONE);
                    mainListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);

                    String filterStr = s.toString();
                    filterResults(filterStr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because results already update as the
                // user types. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null clears the text, which fires onTextChanged with empty input and
                // restores the main list.
                searchEditText.setText(null);
            }
        });

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.account_mobile_root_rl);
        if (AccountSdkConfigFacade.getPageBackgroundColor() > 0) {
            layout.setBackgroundColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getPageBackgroundColor()));
        }
    }

    /**
     * Must run after initViews, because it uses both list views. It also sets inputMethodManager,
     * which the listeners and closeActivity need.
     */
    private void initAdapters() {
        sortComparator = new PinyinComparator();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        pinyinHelper = PinyinHelper.getInstance();
        // Loading has to finish before the main adapter is built. The adapter reads groupKeys and
        // allGroups by reference and expands groups by their count.
        loadMobileCodes();

        mainAdapter = new MobileCodeAdapter(mainListView, groupKeys, allGroups);
        mainListView.setAdapter(mainAdapter);
        mainListView.setOnScrollListener(this);
        // Main groups are expanded once here. The group click listener then stops them from
        // collapsing.
        for (int i = 0; i < mainAdapter.getGroupCount(); i++) {
            mainListView.expandGroup(i);
        }

        // The search adapter starts over the empty search collections. filterResults fills them
        // later.
        searchAdapter = new MobileCodeAdapter(searchListView, searchGroupKeys, searchResults);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnScrollListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_mobile_phone_code_activity);
        // initViews comes first, because initAdapters attaches adapters to the list views it looks
        // up.
        initViews();
        initAdapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // titleSet guards the title so that it is set only on the first resume, not on every
        // return to the activity.
        if(!titleSet) {
            titleSet = true;
            if (topBar != null) {
                topBar.setTitle(areaTitle);
            }
        }
    }

    private void closeActivity() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Dropping pending callbacks first means repeated close requests leave only one delayed
        // finish. The 100 ms delay runs after the keyboard-hide call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Each JSON object is read as name/value pairs, where the pair name is the country name and
     * the string value is its code. One array element can therefore yield several beans.
     */
    private void loadMobileCodes() {
        String json = new CountryCodeUtil().getCountryCodes();
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    AccountSdkMobileCodeBean bean = new AccountSdkMobileCodeBean();
                    String name = reader.nextName();
                    bean.setName(name);
                    String code = reader.nextString();
                    bean.setCode(code);
                    
                    // The group letter is the uppercased first character of the name's pinyin. A
                    // name whose pinyin starts with "z" is filed under "Z".
                    String sortKey = pinyinHelper.getPinyin(name).substring(0, 1).toUpperCase();
                    // Only A to Z gets a letter section and is added to groupKeys. Any other first
                    // character sets the bean's sort letters to "#".
                    if (sortKey.matches("[A-Z]")) {
                        bean.setSortLetters(sortKey.toUpperCase());

                        if (!groupKeys.contains(sortKey.toUpperCase())) {
                            groupKeys.add(sortKey.toUpperCase());
                        }
                    } else {
                        bean.setSortLetters("#");
                    }
                    
                    // allGroups is keyed by the raw first character, whether or not it is a
                    // letter.
                    ArrayList<AccountSdkMobileCodeBean> mobileCodeList = allGroups.get(sortKey);
                    if (mobileCodeList == null) {
                        mobileCodeList = new ArrayList<>();
                        mobileCodeList.add(bean);
                        allGroups.put(sortKey, mobileCodeList);
                    } else {
                        mobileCodeList.add(bean);
                    }
                    allBeans.add(bean);
                }
                reader.endObject();
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(groupKeys, sortComparator);
    }

    /**
     * Maps an ordered key list onto a map of bean lists. Group positions index into keys and child
     * positions index into that key's list. It also serves as the fast-scroll section indexer for
     * its list view.
     */
    private class MobileCodeAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> groups;
        AccountSdkIndexableExpandListView listView;
        ArrayList<String> keys;

        public MobileCodeAdapter(AccountSdkIndexableExpandListView listView, ArrayList<String> headKeys, LinkedHashMap<String, ArrayList<AccountSdkMobileCodeBean>> groups) {
            this.listView = listView;
            this.keys = headKeys;
            this.groups = groups;
        }


        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Returns null for a key with no list or for a child position past the end of that list.
         * Callers check for null.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object result = null;
            String headKey = keys.get(groupPosition);
            if (headKey == null) return result;
            if (groups.containsKey(headKey)) {
                ArrayList<AccountSdkMobileCodeBean> data = groups.get(headKey);
                if (data != null && childPosition < data.size()) {
                    result = data.get(childPosition);
                }
            }
            return result;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are only positions within a group, which is why hasStableIds returns
            // false.
            return childPosition;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View conversionView, ViewGroup parent) {
            ChildViewHolder holder = null;

            // View-holder recycling inflates and caches the row's child views only when no view is
            // recycled. Otherwise the holder comes from the view's tag.
            if (conversionView == null) {
                holder = new ChildViewHolder();
                conversionView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.accountsdk_mobile_code_child_item,
                        parent, false);
                holder.nameView = (TextView) conversionView.findViewById(R.id.tv_mobile_name);
                holder.codeView = (TextView) conversionView.findViewById(R.id.tv_mobile_code);
                holder.divider = conversionView.findViewById(R.id.view_divide);
                holder.rootLayout = (RelativeLayout) conversionView.findViewById(R.id.account_mobile_root);
                conversionView.setTag(holder);
            } else {
                holder = (ChildViewHolder) conversionView.getTag();
            }

            Object obj = getChild(groupPosition, childPosition);
            // A missing bean leaves the recycled row with whatever it last showed.
            if(obj == null) {
                Debug.e(TAG, "getChildView->error obj is null");
                return conversionView;
            }

            if (obj instanceof AccountSdkMobileCodeBean) {
                AccountSdkMobileCodeBean data = (AccountSdkMobileCodeBean) obj;
                if (data != null && holder != null) {
                    holder.nameView.setText(data.getName());
                    // The code is shown with a plus sign, so a code stored as "44" appears as
                    // "+44".
                    holder.codeView.setText("+" + data.getCode());
                } else {
                    Debug.e(TAG, "ContentIndexAdapter Data groupPosition in :" + groupPosition
                            + "  childPosition : " + childPosition + " is null");
                }
            }

            // The divider is hidden under the last row of each group, so the next group header has
            // no line above it.
            if (isLastChild) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Theme colors are applied again on every bind, so a recycled row always carries the
            // configured colors.
            if (AccountSdkConfigFacade.getMobileCodeTextColor() > 0) {
                holder.codeView.setTextColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getMobileCodeTextColor()));
            }
            if (AccountSdkConfigFacade.getDividerColor() > 0) {
                holder.divider.setBackgroundColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getDividerColor()));
            }
            if (AccountSdkConfigFacade.getMobileNameTextColor() > 0) {
                holder.nameView.setTextColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getMobileNameTextColor()));
            }
            if(AccountSdkConfigFacade.getChildItemBackground() > 0) {
                holder.rootLayout.setBackgroundDrawable(ResourcesUtils.getDrawable(AccountSdkConfigFacade.getChildItemBackground()));
            }
            return conversionView;
        }

        /**
         * Returns 0 when the map, the key or its list is missing. The count is logged at debug
         * level on every call.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            if (groups != null) {
                String key = keys.get(groupPosition);
                if (key != null && groups.containsKey(key)) {
                    ArrayList<AccountSdkMobileCodeBean> data = groups.get(key);
                    if (data != null) {
                        result = data.size();
                    }
                }
                Debug.d(TAG, "groupPosition " + groupPosition + " ->childCount = " + result);
            }
            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            String key = keys.get(groupPosition);
            if (key == null) return null;
            if (!groups.containsKey(key)) return null;
            return groups.get(key);
        }

        @Override
        public int getGroupCount() {
            // The group count is the number of map entries.
            return null == groups ? 0 : groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupTypeCount() {
            return 1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View conversionView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (conversionView == null) {
                holder = new GroupViewHolder();
                conversionView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.accountsdk_mobile_code_group_item, parent, false);
                holder.titleView = (TextView) conversionView.findViewById(R.id.tv_mobile_code_group_name);
                conversionView.setTag(holder);
            } else {
                holder = (GroupViewHolder) conversionView.getTag();
            }
            // The header text is the group key itself, for example "A".
            String key = keys.get(groupPosition);
            if (key != null) {
                holder.titleView.setText(key);
            } else {
                Debug.e(TAG, "getGroupView->can't found the key");
            }

            if (AccountSdkConfigFacade.getGroupBackgroundColor() > 0) {
                conversionView.setBackgroundColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getGroupBackgroundColor()));
            }

            if (AccountSdkConfigFacade.getGroupTitleTextColor() > 0) {
                holder.titleView.setTextColor(ResourcesUtils.getColor(AccountSdkConfigFacade.getGroupTitleTextColor()));
            }

            return conversionView;
        }

        /**
         * Turns a section index, which is a group index, into a packed group position and then
         * into a flat row index for fast scrolling. It returns 0 when no list view is set.
         */
        @Override
        public int getPositionForSection(int section) {
            if (listView == null) return 0;
            return listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(section));
        }

        /**
         * The reverse of getPositionForSection: a flat row index is unpacked into the index of its
         * group.
         */
        @Override
        public int getSectionForPosition(int position) {
            return ExpandableListView.getPackedPositionGroup(listView.getExpandableListPosition(position));
        }

        /**
         * Copies keys into a new array, so keys ["A", "B"] give the sections "A" and "B" shown by
         * the fast-scroll index.
         */
        @Override
        public Object[] getSections() {
            int NUM_SECTIONS = keys.size();
            String[] sections = new String[NUM_SECTIONS];

            for (int i = 0; i < NUM_SECTIONS; i++) {
                sections[i] = keys.get(i);
            }
            return sections;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupViewHolder {
            TextView titleView;
        }

        private class ChildViewHolder {
            TextView nameView;
            TextView codeView;
            View divider;
            RelativeLayout rootLayout;
        }
    }

    /**
     * Compares the touch coordinates with the view's window rectangle. The bounds are strict, so a
     * touch exactly on an edge counts as outside. With left = 10 and width = 100, only x between
     * 10 and 110, both excluded, is inside.
     */
    public boolean isTouchInsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            boolean touchInEdit = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
            return touchInEdit;
        }
        return false;
    }

    // Hides the soft keyboard when a touch starts outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN can hide the keyboard, and it still goes through the normal activity
        // dispatch.
        boolean returnValue = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getCurrentFocus may be any view or null. isTouchInsideEditText treats anything other
            // than an EditText as outside, so the keyboard is hidden then.
            if (!isTouchInsideEditText(getCurrentFocus(), event)) {
                inputMethodManager
                        .hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            returnValue = super.dispatchTouchEvent(event);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent when the window
            // does not consume them.
            if (getWindow().superDispatchTouchEvent(event)) {
                returnValue = true;
            } else {
                returnValue = onTouchEvent(event);
            }
        }
        return returnValue;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Called for both lists on every scroll state change, including the return to idle. It hides
     * the keyboard while the user browses.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
