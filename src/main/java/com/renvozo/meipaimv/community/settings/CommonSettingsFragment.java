/*
 * Binds up to three switches to settings: video autoplay, new-message notifications and, on
 * devices that call for it, a notch-screen mode. Each switch is set from its current value before
 * the shared listener is attached, and the listener, telling the switches apart by view id, writes
 * the new state back when one is toggled. The notch toggle also announces the change and records a
 * statistics event.
 */
package com.renvozo.meipaimv.community.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.push.PushHelper;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NotchScreenUtil;
import com.renvozo.meipaimv.widget.SwitchButton;

/**
 * 通用设置 Fragment
 */
public class CommonSettingsFragment extends BaseFragment {

    private SwitchButton autoPlaySwitch;
    private SwitchButton notifySwitch;
    /**
     * One listener serves every switch; when the activity is no longer valid it returns early, so
     * that toggle is not saved.
     */
    private final SwitchButton.CheckedChangeListener switchListener = new SwitchButton.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
            final FragmentActivity activity = getActivity();
            if (!ActivityUtils.isActivityValid(activity)) {
                return;
            }

            switch (buttonView.getId()) {
                case R.id.switch_button_auto_play:
                    SettingConfig.setAutoPlay(activity, isChecked);
                    break;
                case R.id.switch_button_notify_new_messages:
                    // The notification toggle both stores the preference and passes it to
                    // PushHelper, keeping the two in step.
                    SettingConfig.setCanPush(activity, isChecked);
                    PushHelper.setNewMessageSwitch(isChecked);
                    break;
                case R.id.switch_button_liuhaiping:
                    // The notch choice is saved, announced through postNotchModeChanged and
                    // tracked as "yes" or "no".
                    NotchScreenUtil.setNotchScreenByUser(isChecked);
                    NotchScreenUtil.postNotchModeChanged(isChecked);
                    StatisticsTracker.trackEvent(
                            "FringeModeStatistics",
                            "is_fringe_mode",
                            isChecked ? "yes" : "no");
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_common_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoPlaySwitch = view.findViewById(R.id.switch_button_auto_play);
        // The checked state is set before the listener is attached, so restoring the stored value
        // triggers no write.
        autoPlaySwitch.setChecked(SettingConfig.isAutoPlay(getActivity()));
        autoPlaySwitch.setOnCheckedChangeListener(switchListener);

        notifySwitch = view.findViewById(R.id.switch_button_notify_new_messages);
        notifySwitch.setChecked(SettingConfig.isCanPush(getActivity()));
        notifySwitch.setOnCheckedChangeListener(switchListener);

        // The notch row appears only when the device has a notch or supports the notch guide; its
        // switch starts from hasNotchScreen() rather than from a stored preference.
        if (NotchScreenUtil.hasNotchScreen() || NotchScreenUtil.isNotchGuideSupported()) {
            view.findViewById(R.id.cl_liuhaiping).setVisibility(View.VISIBLE);
            final SwitchButton switchButton = view.findViewById(R.id.switch_button_liuhaiping);
            switchButton.setChecked(NotchScreenUtil.hasNotchScreen());
            switchButton.setOnCheckedChangeListener(switchListener);
        } else {
            view.findViewById(R.id.cl_liuhaiping).setVisibility(View.GONE);
        }
    }
}
