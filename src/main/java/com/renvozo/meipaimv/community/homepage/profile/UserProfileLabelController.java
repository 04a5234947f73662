/*
 * Shows a user's age and gender, constellation and location as profile labels, plus a label that
 * opens the user's page in another app or on the web. setUser drives everything: it sets the app
 * label's visibility, then runs loadLabelInfo as a background task. That task copies the user's
 * fields into labelInfo, resolves the place, and posts bindLabels to the main thread. In editable
 * mode, tapping an empty info label opens the profile editor. Until setUser has been called,
 * clicks do nothing because each handler checks user first.
 */
package com.renvozo.meipaimv.community.homepage.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.util.location.PlaceConverter;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

public final class UserProfileLabelController implements View.OnClickListener{
    private UserBean user;
    /**
     * Snapshot of the user's label fields, written by loadLabelInfo on a worker thread and read by
     * bindLabels and onClick.
     */
    private ProfileLabelInfo labelInfo=new ProfileLabelInfo();
    /**
     * Bound to the main looper so that bindLabels, posted from the worker, runs on the UI thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper());

    private TextView ageLabel;
    private TextView constellationLabel;
    private TextView locationLabel;
    private TextView meipaiLabel;

    private Fragment fragment;
    private boolean editable;

    public UserProfileLabelController(Fragment fragment, @NonNull final View view, boolean editable) {
        this.fragment=fragment;
        this.editable=editable;
        ageLabel=view.findViewById(R.id.tv_home_page_profile_label_age);
        constellationLabel=view.findViewById(R.id.tv_home_page_profile_label_constellation);
        locationLabel=view.findViewById(R.id.tv_home_page_profile_label_location);
        meipaiLabel=view.findViewById(R.id.tv_home_page_profile_label_meipai);

        // The three info labels react to taps only when editable; the app label below is clickable
        // either way.
        if(this.editable){
            ageLabel.setOnClickListener(this);
            constellationLabel.setOnClickListener(this);
            locationLabel.setOnClickListener(this);
        }

        meipaiLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMeipaiLabelClick(v.getContext());
            }
        });
    }

    @WorkerThread
    private void loadLabelInfo(){
        if(user!=null){
            labelInfo.age=user.getAge();
            labelInfo.gender=user.getGender();
            labelInfo.constellation=user.getConstellation();

            // The place is passed through PlaceConverter.syncPlace before its parts are read, so
            // the checks below see the place as that call leaves it.
            Place place=new Place(user.getCountry(),user.getProvince(),user.getCity());
            PlaceConverter.syncPlace(BaseApplication.getApplication(), place);

            // A location is shown only when a country name exists, and then the most specific
            // non-empty part wins: city, then province, then country. E.g. a country and province
            // with an empty city gives the province name, and a city without a country gives null.
            boolean locationLevelSelect = place.country != null && !TextUtils.isEmpty(place.country.name);
            if(locationLevelSelect){
                if(place.city != null && !TextUtils.isEmpty(place.city.name)){
                    labelInfo.location=place.city.name;
                }
                else if(place.province != null && !TextUtils.isEmpty(place.province.name)){
                    labelInfo.location=place.province.name;
                }
                else {
                    labelInfo.location=place.country.name;
                }
            }
            else {
                labelInfo.location =null;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bindLabels();
                }
            });
        }
    }

    private void onMeipaiLabelClick(Context context){
        // Needs the fragment attached, because the dialog is shown through its child fragment
        // manager, and a user id for the link.
        if(fragment!=null&&fragment.isAdded()&&user!=null&&user.getId()!=null){
            boolean isMeipaiInstalled=AppUtils.isPackageInstalled("com.renvozo.meipaimv");
            if(isMeipaiInstalled){
                // The confirm dialog appears until the user accepts it once. OK stores the flag so
                // later taps open the app directly, while Cancel leaves it unset.
                boolean hasDialogShown = SharedPrefsUtils.getBoolean("HomepageUserProfileLabelController", "KEY_HAS_DIALOG_SHOWN", false);
                if(!hasDialogShown) {
                    new AlertDialogFragment.Builder(BaseApplication.getApplication())
                            .setMessage(R.string.home_page_user_profile_label_meipai_open_message)
                            .setPositiveButton(R.string.ok, new AlertDialogFragment.ItemClickListener() {
                                @Override
                                public void onItemSelected(int which) {
                                    openMeipaiApp();
                                    SharedPrefsUtils.putBoolean("HomepageUserProfileLabelController", "KEY_HAS_DIALOG_SHOWN", true);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show(fragment.getChildFragmentManager(), "HomepageUserProfileLabelController");
                }
                else{
                    openMeipaiApp();
                }
            }
            else{
                openMeipaiWeb(context);
            }
        }
    }

    @UiThread
    private void bindLabels(){
        if(ageLabel==null||constellationLabel==null||locationLabel==null){
            return;
        }

        //性别和年龄
        String gender = labelInfo.gender;
        String age = labelInfo.age;
        int labelIcon=0;
        int labelBg=0;
        // Gender matches f or m in any case. Any other value leaves labelIcon at 0, so no icon is
        // set and gender counts as unset.
        if ("f".equalsIgnoreCase(gender)) {
            labelIcon = R.drawable.home_page_user_profile_label_female_ic;
            labelBg = R.drawable.home_page_user_profile_label_age_female_bg;
        } else if ("m".equalsIgnoreCase(gender)) {
            labelIcon = R.drawable.home_page_user_profile_label_male_ic;
            labelBg = R.drawable.home_page_user_profile_label_age_male_bg;
        }
        boolean isAgeSet= !TextUtils.isEmpty(age);
        boolean isGenderSet  =!TextUtils.isEmpty(gender)&&labelIcon!=0;
        if(isAgeSet){
            ageLabel.setText(BaseApplication.getApplication().getString(R.string.home_page_user_profile_label_age, age));
        }
        else if(editable){
            ageLabel.setText(R.string.home_page_user_profile_label_no_age);
            labelBg=R.drawable.home_page_user_profile_label_no_profile_bg;
        }

        if(isGenderSet){
            // The 5 dp gap separates the icon from the text. With no age and no editing, the label
            // holds only the icon, so the gap is 0.
            ageLabel.setCompoundDrawablePadding(isAgeSet||editable?DensityUtils.dpToPx(5.0f):0);
            ageLabel.setCompoundDrawablesWithIntrinsicBounds(labelIcon, 0, 0, 0);
        }
        // E.g. gender m with no age and not editable: isGenderSet alone keeps the label visible,
        // showing the male icon on the male background.
        boolean isAgeGenderLabelEnabled=isAgeSet||isGenderSet||editable;
        ageLabel.setVisibility(isAgeGenderLabelEnabled?View.VISIBLE:View.GONE);
        if(isAgeGenderLabelEnabled){
            // A zero labelBg, as with no gender and an age set, leaves the current background
            // untouched.
            if(labelBg!=0)
                ageLabel.setBackgroundResource(labelBg);
        }

        //星座
        String constellation=labelInfo.constellation;
        boolean isConstellationSet=!TextUtils.isEmpty(constellation);
        if(isConstellationSet){
            constellationLabel.setText(constellation);
            constellationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_constellaction_bg);
        }
        else if(editable){
            constellationLabel.setText(R.string.home_page_user_profile_label_no_constellation);
            constellationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_no_profile_bg);
        }
        // An empty constellation hides the label when not editable; when editable the label is
        // always shown, with the placeholder if empty.
        constellationLabel.setVisibility(isConstellationSet||editable?View.VISIBLE:View.GONE);

        //地区
        String location=labelInfo.location;
        boolean isLocationSet=!TextUtils.isEmpty(location);
        if(isLocationSet){
            locationLabel.setText(location);
            locationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_location_bg);
        }
        else{
            // The placeholder is set even when not editable, but the label is then hidden below.
            locationLabel.setText(R.string.home_page_user_profile_label_no_location);
            locationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_no_profile_bg);
        }
        locationLabel.setVisibility(isLocationSet||editable?View.VISIBLE:View.GONE);
    }

    private void openMeipaiWeb(Context context){
        // Opens the user's web page by id in a portrait web view; it is used when the app is not
        // installed or cannot be opened.
        String meipaiUrl=String.format("https://www.meipai.com/user/%s",user.getId());
        WebLauncher.launch(context,new LaunchWebParams.Builder(meipaiUrl,"").setOrientation(Configuration.ORIENTATION_PORTRAIT).build());
    }

    private void openMeipaiApp(){
        try {
            if(user!=null&&user.getId()!=null){
                String schemeStr=String.format("mtmv://user?id=%s",user.getId());
                Uri schemeUri=Uri.parse(schemeStr);
                Intent appIntent=new Intent(Intent.ACTION_VIEW,schemeUri);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Restricting the intent to the package keeps the link from resolving in any other
                // app.
                appIntent.setPackage("com.renvozo.meipaimv");
                BaseApplication.getApplication().startActivity(appIntent);
            }
        }
        catch (Exception e){
            // Any failure, such as no activity handling the link, falls back to the web page when
            // the fragment still has a context.
            if(fragment!=null&&fragment.getContext()!=null)
                openMeipaiWeb(fragment.getContext());
        }
    }

    private void openEditProfile(Context context){
        if(user!=null&& user.getId()!=null&&context!=null){
            Intent intent=new Intent(context, UserInfoEditActivity.class);
            // The editor receives the user's id under the userId extra.
            intent.putExtra("userId",user.getId());
            context.startActivity(intent);
        }
    }

    public void setUser(@NonNull UserBean user){
        this.user=user;
        int visibility;
        // Both flags must be non-null and equal to 1; a null in either one hides the label.
        boolean showMeipaiLabel=user.getRelate_meipai()!=null&&user.getRelate_meipai()==1&&user.getHas_meipai()!=null&&user.getHas_meipai()==1;
        visibility=showMeipaiLabel?View.VISIBLE:View.GONE;
        meipaiLabel.setVisibility(visibility);

        // Label data is gathered off the main thread, and binding follows later through the
        // handler, so label text can lag behind this call.
        TaskExecutor.submit(new NamedTask("HomepageUserProfileLabelController") {
            @Override
            public void execute() {
                loadLabelInfo();
            }
        });
    }

    /**
     * Binds the labels again from the user last set.
     */
    public void notifyUserChanged(){
        if(user!=null){
            // Passes the same object back through setUser, so any fields changed on it since then
            // are read again.
            setUser(user);
        }
    }

    @Override
    public void onClick(View view) {
        if(editable) {
            switch (view.getId()) {
                case R.id.tv_home_page_profile_label_age:
                    // Filled labels ignore taps; only an empty field leads to the editor, e.g.
                    // tapping the age label when no age is set.
                    if (TextUtils.isEmpty(labelInfo.age)) {
                        openEditProfile(view.getContext());
                    }
                    break;
                case R.id.tv_home_page_profile_label_constellation:
                    if (TextUtils.isEmpty(labelInfo.constellation)) {
                        openEditProfile(view.getContext());
                    }
                    break;
                case R.id.tv_home_page_profile_label_location:
                    if (TextUtils.isEmpty(labelInfo.location)) {
                        openEditProfile(view.getContext());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plain holder of strings; location is already reduced to a single name by loadLabelInfo.
     */
    class ProfileLabelInfo{
        String age;
        String gender;
        String constellation;
        String location;
    }
}
