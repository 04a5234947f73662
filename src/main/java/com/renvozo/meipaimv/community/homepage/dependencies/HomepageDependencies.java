package com.renvozo.meipaimv.community.homepage.dependencies;

import com.renvozo.meipaimv.community.homepage.data.HomepageUserLoader;
import com.renvozo.meipaimv.community.homepage.presenter.HomepageHeadCallback;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;

/**
 * What the homepage presenter works with: the page, its head callback and the user loader.
 */
public class HomepageDependencies {

    private final HomepageView view;
    private final HomepageHeadCallback headCallback;
    private final HomepageUserLoader userLoader = new HomepageUserLoader();

    public HomepageDependencies(HomepageView view, HomepageHeadCallback headCallback) {
        this.view = view;
        this.headCallback = headCallback;
    }

    public HomepageView getView() {
        return view;
    }

    public HomepageHeadCallback getHeadCallback() {
        return headCallback;
    }

    public HomepageUserLoader getUserLoader() {
        return userLoader;
    }
}
