/*
 * Pull-to-refresh web fragment that only supplies the news list URL to its base class.
 */
package com.zennonix.app.adr.modules.news;

import com.zennonix.app.adr.fragment.SmartRefreshWebFragment;

public class NewsFragment extends SmartRefreshWebFragment {

    @Override
    public String getUrl() {
        return "https://www.portal.example/themes/list_news.html";
    }

}
