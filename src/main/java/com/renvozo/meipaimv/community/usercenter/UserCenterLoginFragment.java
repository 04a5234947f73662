package com.renvozo.meipaimv.community.usercenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.view.LoginFragment;

public class UserCenterLoginFragment extends BaseFragment {

    public static UserCenterLoginFragment newInstance(){
        return new UserCenterLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_center_login_fragment,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getChildFragmentManager().beginTransaction().replace(R.id.ll_login_container,LoginFragment.newInstance(new LoginParams()),"LoginFragment").commitAllowingStateLoss();
    }
}
