package com.renvozo.meipaimv.community.homepage;

import com.renvozo.meipaimv.community.homepage.view.HomepageView;

/**
 * 用户主页的资源访问者 Provider 接口
 */
public interface HomepageVisitorProvider {

    /**
     * @return 返回用户主页的资源访问者
     */
    HomepageView getVisitor();

}
