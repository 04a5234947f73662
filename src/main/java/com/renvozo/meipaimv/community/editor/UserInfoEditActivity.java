/*
 * Lets the signed-in user edit their avatar, nickname, gender, location, birthday, signature and
 * whether the linked meipai account is shown, then sends the edits to the server. onCreate loads
 * the user from local storage by the "userId" extra, and initViews fills the screen. Each row
 * opens a child activity or a dialog, and the result lands in the edit fields. isDataChanged
 * compares those fields with the loaded user to decide whether back or the left menu needs a
 * discard confirmation. The right menu runs submitChanges, which uploads a newly picked avatar
 * first when needed and then calls updateUserInfo; on success the returned user is merged locally,
 * a UserHolder event is posted and the screen closes.
 */
package com.renvozo.meipaimv.community.editor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.account.utils.ZeroPadJoiner;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.UserRequest;
import com.renvozo.meipaimv.api.UserUpdateParams;
import com.renvozo.meipaimv.api.error.ErrorDialogIgnorablePage;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserLocationFormatter;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.AddAvatarFragmentDialog;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.upload.AvatarUploader;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.widget.DatePickerUtils;
import com.renvozo.meipaimv.widget.SwitchButton;
import com.renvozo.meipaimv.widget.TopActionBar;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener, ErrorDialogIgnorablePage {

    /**
     * Snapshot loaded from local storage that isDataChanged uses as the baseline; edits go into
     * the separate fields below instead of into this object.
     */
    private UserBean user = null;


    /**
     * 填写的昵称
     */
    private String nickname;
    private TextView birthdayView = null;
    private TextView signatureView = null;
    /**
     * Current signature, trimmed when it comes back from the signature editor; updateUserInfo
     * sends it whenever it is non-null, so an emptied signature is submitted too.
     */
    private String signature;
    /**
     * Current birthday, set from the stored user and from the date picker, and kept in step with
     * birthdayView's text.
     */
    private String birthday;

    /**
     * Becomes "m" or "f" after a choice in the gender dialog; updateUserInfo leaves it out when it
     * is empty or "n".
     */
    private String gender;

    private SwitchButton meipaiSwitch;
    /**
     * Starts true only when has_meipai and relate_meipai are both 1, then follows the switch, and
     * is sent as relate_meipai 1 or 0.
     */
    private boolean meipaiBound;

    /**
     * 最初的地点
     */
    private Place originalPlace;
    /**
     * 实时地点，随时修改
     */
    private Place place;

    /**
     * Created on the main thread, so the runnables posted to it run there; onClick also uses it as
     * its lock and as the timer that re-enables views.
     */
    private final Handler handler = new Handler();

    private TopActionBar topBar;


    private ImageView avatarView;
    private TextView nicknameView;

    private TextView genderView;

    private TextView locationView;

    /**
     * URL of the uploaded avatar. It stays null until an upload succeeds and is reset to null
     * whenever a new local image is picked, so each new pick forces a fresh upload.
     */
    @Nullable
    private String avatarUrl;

    /**
     * Local path of the picked image; a non-empty value means the avatar changed.
     */
    private String avatarPath;

    private long userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_fragment);


        userId = getIntent().getLongExtra("userId", 0);

        // With no user id, or no locally stored user, there is nothing to edit, so the screen
        // closes before any view is looked up.
        if (userId == 0) {
            finish();
        } else {
            user = LocalDataManager.getInstance().getUserById(userId);
            if (user != null) {
                nickname = user.getScreen_name();
                gender = user.getGender();
                // Two separate Place objects keep originalPlace as the baseline while place is
                // replaced by the city chooser's result.
                originalPlace = new Place(user.getCountry(), user.getProvince(),
                        user.getCity());
                place = new Place(user.getCountry(), user.getProvince(), user.getCity());
                initViews();
            } else {
                finish();
            }
        }


    }


    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.ivw_avtar);
        nicknameView = (TextView) findViewById(R.id.user_nickname_text_view);
        genderView = (TextView) findViewById(R.id.user_sex_text_view);
        locationView = (TextView) findViewById(R.id.user_location_text_view);
        birthdayView = (TextView) findViewById(R.id.user_birthday_text_view);
        signatureView = (TextView) findViewById(R.id.user_signature_text_view);
        meipaiSwitch = (SwitchButton) findViewById(R.id.switch_button_show_meipai_account);

        findViewById(R.id.ivw_avtar).setOnClickListener(this);
        findViewById(R.id.tv_edit_avtar).setOnClickListener(this);
        findViewById(R.id.layout_user_nickname).setOnClickListener(this);
        findViewById(R.id.layout_user_location).setOnClickListener(this);
        findViewById(R.id.layout_user_sex).setOnClickListener(this);
        findViewById(R.id.layout_user_birthday).setOnClickListener(this);
        findViewById(R.id.layout_user_signature).setOnClickListener(this);

        // The switch starts on only when the user has a meipai account and has it linked, each
        // field being exactly 1; a null in either field counts as off.
        meipaiBound = user.getHas_meipai() != null &&
                user.getHas_meipai() == 1 &&
                user.getRelate_meipai() != null &&
                user.getRelate_meipai() == 1;
        meipaiSwitch.setChecked(meipaiBound);
        meipaiSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Without a meipai account the switch is snapped back off and meipaiBound is left
                // unchanged. The explanation dialog appears only when the user tried to turn the
                // switch on and the activity is still alive to host it.
                if (user.getHas_meipai() == null || user.getHas_meipai() != 1) {
                    meipaiSwitch.setCheckedImmediately(false);

                    if (isChecked && ActivityUtils.isActivityAlive(UserInfoEditActivity.this)) {
                        new AlertDialogFragment.Builder(BaseApplication.getApplication())
                                .setMessage(R.string.cannot_bind_meipai_account)
                                .setPositiveButton(R.string.ok, null)
                                .create()
                                .show(getSupportFragmentManager(), tag);
                    }
                } else {
                    meipaiBound = isChecked;
                }
            }
        });

        String originalPicUrl = ThumbnailUrlUtils.toOriginalUrl(user.getAvatar());
        // An empty avatar URL gets the default circular drawable directly instead of a Glide
        // request.
        if (!TextUtils.isEmpty(originalPicUrl)) {
            Glide.with(getApplicationContext()).load(originalPicUrl).apply(
                    RequestOptions.circleCropTransform().placeholder(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle)))
                    .into(avatarView);
        } else {
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarView.setImageDrawable(
                    RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle));
        }

        nicknameView.setText(user.getScreen_name());
        String selected = user.getGender();
        // Only "f" and "m", in any case, set a label; any other value leaves the gender row as
        // laid out.
        if (!TextUtils.isEmpty(selected)) {
            if (selected.equalsIgnoreCase("f")) {
                genderView.setText(R.string.sex_female);
            } else if (selected.equalsIgnoreCase("m")) {
                genderView.setText(R.string.sex_male);
            }
        }

        locationView.setText(UserLocationFormatter.getLocationText(getApplicationContext(), user));

        birthday = user.getBirthday();
        birthdayView.setText(user.getBirthday());

        signature = user.getDescription();
        if (!TextUtils.isEmpty(signature)) {
            // Setting the signature is deferred to a later pass of the main message loop instead
            // of being done inside onCreate.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSignatureText(signature);
                }
            });
        }

        topBar = ((TopActionBar) findViewById(R.id.topbar));
        topBar.setMenuListeners(new TopActionBar.LeftMenuClickListener() {
            @Override
            public void onLeftMenuClick() {
                // Closing asks for confirmation only when isDataChanged reports a difference.
                if (isDataChanged()) {
                    showGiveUpDialog();
                } else finish();
            }
        }, new TopActionBar.RightMenuClickListener() {
            @Override
            public void onRightMenuClick() {
                submitChanges();
            }
        });
    }

    private void setSignatureText(String text) {
        signatureView.setText(text);
        // getLineCount only means something after the text has been laid out, so the gravity check
        // is posted to the view. Multi-line text is left-aligned and a single line is
        // right-aligned.
        signatureView.post(new Runnable() {
            @Override
            public void run() {
                if (signatureView.getLineCount() > 1) {
                    signatureView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    signatureView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        });
    }


    public void showLocation(Place place) {
        locationView.setText(place.getLastText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result or a missing Intent leaves every field as it was.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {// 修改地点
                // Request code 1 is the city chooser started from onClick; a null Place in the
                // result is ignored.
                case 1:
                    Place place_from = (Place) data.getSerializableExtra(ChooseCityActivity
                            .placeKey);
                    if (place_from != null) {
                        this.place = place_from;
                        showLocation(place_from);
                    }
                    break;
                // Request code 2 is the nickname editor, which returns only non-empty trimmed
                // names.
                case 2:
                    nickname = data.getStringExtra
                        ("EXTRA_EDIT_NICKNAME");
                    nicknameView.setText(nickname);
                    break;
                // Request code 3 is the signature editor; the returned text is trimmed before it
                // is stored and shown.
                case 3:
                    signature = data.getStringExtra("EXTRA_EDIT_CONTENT");
                    signature = signature.trim();
                    setSignatureText(signature);
                    break;
                default:
                    break;
            }

        }
    }

    private void startNicknameEdit() {
        String nickName = nicknameView.getText().toString();

        Intent intent = new Intent(this, UserNickNameEditActivity.class);
        // An empty nickname is not passed along, so the editor opens blank.
        if (!TextUtils.isEmpty(nickName)) {
            intent.putExtra("EXTRA_EDIT_NICKNAME", nickName);
        }
        startActivityForResult(intent, 2);
    }

    // 性别0-男，1-女
    private void setGender(int selectedItem) {
        // The indexes follow the order of itemIDs in onClick, male then female; any other index
        // changes nothing.
        switch (selectedItem) {
            case 0:
                gender = "m";
                genderView.setText(R.string.sex_male);
                break;
            case 1:
                gender = "f";
                genderView.setText(R.string.sex_female);
                break;
            default:
                break;
        }
    }

    private void showGiveUpDialog() {
        // "Give up" closes the screen without saving; "continue edit" only closes the dialog.
        new AlertDialogFragment.Builder(this).setMessage(R.string.giveup_modified_data).setCancelable(true)
                .setNeutralButton(R.string.giveup, new AlertDialogFragment.ItemClickListener() {

                    @Override
                    public void onItemSelected(int position) {
                        finish();
                    }
                }).setNegativeButton(R.string.continue_edit, null).create().show(getSupportFragmentManager(),
                AlertDialogFragment.TAG);
    }

    private boolean isDataChanged() {
        // This local holds the stored gender and shadows the edited field, which is read here as
        // this.gender.
        String gender = user.getGender();
        boolean meipaiBoundOld = user.getHas_meipai() != null &&
                user.getHas_meipai() == 1 &&
                user.getRelate_meipai() != null &&
                user.getRelate_meipai() == 1;

        // Any one of these counts as a change: a picked avatar image, a different nickname, a
        // gender that differs in either direction, a place not equal to the original, a birthday
        // or signature that is set and differs from the stored one, or a changed meipai switch.
        // For example, stored gender null with edited gender "m" counts as a change, while both
        // null counts as equal.
        return !TextUtils.isEmpty(avatarPath) ||
                !user.getScreen_name().equals(nickname) || (this.gender != null && !this
                .gender.equals(gender)) ||
                (gender != null && !gender.equals(this.gender)) ||
                !originalPlace.equals(place) || (birthday != null && !birthday.equals
                (user.getBirthday())) ||
                ((signature != null && !signature.equals(user.getDescription()))) ||
                meipaiBoundOld != meipaiBound;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with unsaved edits is consumed and shows the discard confirmation; otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDataChanged()) {
            showGiveUpDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新用户头像
     */
    private synchronized void showAvatarDialog() {
        String dialogTag = AddAvatarFragmentDialog.TAG2;
        // Any earlier avatar dialog under the same tag is removed first, so only one stays
        // attached; commitAllowingStateLoss lets this run even after state has been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null) ft.remove(prev);

        AddAvatarFragmentDialog newFragment = AddAvatarFragmentDialog.newInstance();
        newFragment.setPathListener(new AddAvatarFragmentDialog.AvatarPathListener() {

            @Override
            public void onPathSelected(String path) {
                // A new local image clears avatarUrl, so submitChanges will upload it before it
                // updates the profile.
                if (!TextUtils.isEmpty(path)) {// 有效的图片地址
                    avatarPath = path;
                    avatarUrl = null;

                    Glide.with(UserInfoEditActivity.this).load(path).apply(
                            RequestOptions.circleCropTransform().placeholder(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle)))
                            .into(avatarView);
                } else {
                    // An empty path only restores the default image; avatarPath keeps any earlier
                    // pick.
                    avatarView.setImageDrawable(
                            RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle));
                }

            }
        });

        ft.addToBackStack(null).commitAllowingStateLoss();
        newFragment.show(getSupportFragmentManager(), dialogTag);
    }

    private void showBirthdayDialog() {
        // The picker starts from the date on screen, or from today when none is shown.
        String date = birthdayView.getText().toString();
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (date != null && !date.equalsIgnoreCase("")) {
            // Expects "yyyy-MM-dd": characters 0-3 are the year, 5-6 the month and 8 onward the
            // day. For example, "1995-03-07" gives 1995, 2 and 7, with the month reduced by one
            // because Calendar months count from 0. If any parse fails, year and month return to
            // today and day was never assigned, so the picker opens on today.
            try {
                year = Integer.parseInt(date.substring(0, 4));
                month = Integer.parseInt(date.substring(5, 7)) - 1;
                day = Integer.parseInt(date.substring(8));
            } catch (Exception e) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
            }
        }
        DatePickerUtils.showDatePicker(this, year, month, day, new DatePickerUtils.DateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // The chosen date and today are built as strings the same way and compared with
                // compareTo. A date after today is rejected with a toast, and birthday stays as it
                // was.
                String date = year + "-" + ZeroPadJoiner.join(month, day, "-");
                String curDate = calendar.get(Calendar.YEAR) + "-" + ZeroPadJoiner.join
                        (1 + calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), "-");
                if (date.compareTo(curDate) > 0) {
                    showToast(getString(R.string.please_set_legal_date));
                } else {
                    birthday = date;
                    birthdayView.setText(birthday);
                }
            }
        });
    }

    private void startSignatureEdit() {
        Intent signatureIntent = new Intent(this, InputSignatureActivity.class);
        String content = signatureView.getText().toString();

        // An empty signature is not passed along, so the editor opens blank.
        if (!TextUtils.isEmpty(content)) {
            signatureIntent.putExtra("EXTRA_EDIT_CONTENT", content);
        }
        startActivityForResult(signatureIntent, 3);
    }

    @Override
    public void onClick(View view) {

        synchronized (handler) {
            // The tapped view is disabled at once and re-enabled 1000 ms later through the
            // handler, so a quick second tap cannot open the same screen or dialog twice.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.ivw_avtar:
                case R.id.tv_edit_avtar:
                    showAvatarDialog();
                    break;
                case R.id.layout_user_location:
                    // The result comes back to onActivityResult as request code 1.
                    Intent intent_choose_location = new Intent(this, ChooseCityActivity.class);
                    this.startActivityForResult(intent_choose_location, 1);
                    break;
                case R.id.layout_user_nickname:
                    startNicknameEdit();
                    break;
                case R.id.layout_user_sex:
                    // This order fixes the indexes that setGender receives.
                    int[] itemIDs = new int[]{R.string.sex_male, R.string.sex_female};
                    new AlertDialogFragment.Builder(this).setItems(itemIDs, new AlertDialogFragment.ItemClickListener() {

                        @Override
                        public void onItemSelected(int selectedItem) {
                            setGender(selectedItem);
                        }
                    }).create().show(getSupportFragmentManager(), AlertDialogFragment.TAG);
                    break;
                case R.id.layout_user_signature:
                    startSignatureEdit();
                    break;
                case R.id.layout_user_birthday:
                    showBirthdayDialog();
                    break;
                default:
                    break;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 1000);

        }

    }

    private void submitChanges() {
        // 判断数据 判断是否有数据改变
        if (isDataChanged()) {
            // 判断网络环境
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                ToastUtils.showText(getString(R.string.error_network));
            } else {
                final OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
                // Upload is needed only for a picked image that has not been uploaded yet. Once an
                // upload succeeds, avatarUrl is set, so a retry after a later failed profile
                // update goes straight to updateUserInfo.
                if (!TextUtils.isEmpty(avatarPath) && TextUtils.isEmpty(avatarUrl)) {
                    // 如果存在本地地址并且未上传成功。
                    showProgressing();// 显示进度条
                    AvatarUploader.getInstance().uploadAvatar(oauthBean.getAccess_token(), avatarPath,
                            new AvatarUploader.UploadCallback() {
                                @Override
                                public void onError(int errorCode, String message) {
                                    // A failed upload leaves avatarUrl null, so the next submit
                                    // uploads again.
                                    UserInfoEditActivity.this.avatarUrl = null;
                                    dismissProgressDialog();
                                    showToast(message);
                                }

                                @Override
                                public void onSuccess(@Nullable String url) {
                                    Debug.d(tag, "upload avatar success# [url]=" + url);

                                    if (!TextUtils.isEmpty(url)) {
                                        avatarUrl = url;
                                        // updateUserInfo runs only with a non-empty URL, and the
                                        // token is fetched again instead of reusing the captured
                                        // oauthBean.
                                        updateUserInfo(AccessTokenKeeper.getOauthBean());
                                    } else {
                                        avatarUrl = null;
                                        showShortToastRes(R.string.upload_avatar_failed);
                                    }

                                    dismissProgressDialog();

                                }
                            });

                } else {// 如果avatarUrl 不为空则avatarUrl为可用地址。
                    // Reached when no image was picked, or when the picked image was already
                    // uploaded; in that case updateUserInfo sends the stored avatarUrl.
                    updateUserInfo(oauthBean);
                }
            }
        } else {
            //没做任何修改,直接返回。
            finish();
        }
    }

    private void updateUserInfo(OauthBean oauthBean) {

        // Most values are set only when non-empty, so a cleared field is left out of the request.
        // The signature is the exception and is sent whenever it is non-null, and relate_meipai is
        // sent every time.
        UserUpdateParams userParams = new UserUpdateParams();

        if (!TextUtils.isEmpty(avatarUrl)) {
            userParams.setAvatar(avatarUrl);
        }
        if (!TextUtils.isEmpty(nickname)) {
            userParams.setScreenName(nickname);
        }
        // An empty gender or "n" is not sent.
        if (!TextUtils.isEmpty(gender) && !gender.equalsIgnoreCase("n")) {
            userParams.setGender(gender);
        }

        // Country, province and city are each sent by id, and only when that level is present.
        if (place != null) {
            if (place.country != null) {
                userParams.setCountry(place.country.id);
            }
            if (place.province != null) {
                userParams.setProvince(place.province.id);
            }
            if (place.city != null) {
                userParams.setCity(place.city.id);
            }
        }

        if (!TextUtils.isEmpty(birthday)) {
            userParams.setBirthday(birthday);
        }

        if (signature != null) {
            userParams.setDescription(signature);
        }

        userParams.setRelateMeipai(meipaiBound?1:0);

        // The network is checked again because this method can run from the upload callback, after
        // the check in submitChanges.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showText(getString(R.string.error_network));
        } else {
            new UserRequest(oauthBean).updateUser(userParams, new ListCallback<UserBean>(null, getSupportFragmentManager()) {

                public void saveUserLocally(int statusCode, UserBean user) {
                    // The response is merged into local storage in onDataParsed. The success path
                    // then posts a UserHolder event and closes the screen.
                    LocalDataManager.getInstance().mergeUserPlatforms(user);
                }

                @Override
                public void onServerError(ErrorBean errorBean) {
                    // A server error shows its message and leaves the screen open with the edits
                    // intact.
                    showToast(errorBean.getError());
                }

                @Override
                public void onSuccess(int statusCode, UserBean result) {
                    onUserUpdated(statusCode, result);
                }

                public void onUserUpdated(int statusCode, UserBean user) {
                    // Subscribers to UserHolder receive the updated user before the screen closes.
                    EventBus.getDefault().post(new UserHolder(user));
                    finish();
                }

                @Override
                public void onDataParsed(int statusCode, UserBean result) {
                    saveUserLocally(statusCode, result);
                }

            });

        }
    }

}
