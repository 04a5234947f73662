package com.renvozo.meipaimv.community.usercenter;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.UserRequest;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.util.NetworkUtils;

public class UserCenterPresenter implements UserCenterContract.SimpleCallback{
    private UserCenterContract.UserInfoCallback view;
    private boolean requesting=false;

    public UserCenterPresenter(UserCenterContract.UserInfoCallback view){
        this.view=view;
    }

    private boolean isViewAttached(){
        return view!=null&&view.canLoad();
    }


    @Override
    public void onComplete() {
        if (isViewAttached()&&!requesting&& AccessTokenKeeper.isLoggedIn()) {
            UserBean user = AccessTokenKeeper.getCurrentUser();
            view.onUserLoaded(user);
            if(NetworkUtils.isNetworkConnected(MeiPaiApplication.getApplication())){
                requesting=true;
                new UserRequest(AccessTokenKeeper.getOauthBean()).showCurrentUser(new ApiRequest<UserBean>() {
                            public void saveUser(int statusCode, UserBean userBean) {
                                if (userBean != null) {
                                    LocalDataManager.getInstance().saveUser(userBean);
                                }
                            }
                            @Override
                            public void onError(APIException e) {
                                requesting=false;
                            }

                            @Override
                            public void onServerError(ErrorBean responseBean) {
                                requesting=false;
                            }

                            @Override
                            public void onDataParsed(int statusCode, UserBean userBean) {
                                saveUser(statusCode, userBean);
                            }

                            @Override
                            public void onSuccess(int statusCode, UserBean user) {
                                if (user != null) {
                                    if (user.getId() != null && isViewAttached()&&user.getId() == AccessTokenKeeper.getLoginUserId()) {
                                        view.onUserLoaded(user);
                                    }
                                }
                                requesting=false;
                            }
                });
            }
        }
    }
}
