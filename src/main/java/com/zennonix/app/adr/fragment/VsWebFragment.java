/*
 * Hosts the app's web pages in an AgentWeb-managed DSBridge WebView and turns in-page links that
 * use the custom vsapp: scheme into native navigation. On view creation it builds the AgentWeb
 * instance with its settings, download handling, clients and middleware, then loads the URL found
 * in the fragment arguments. Links pass through shouldOverrideUrlLoading into handleVsappProtocal,
 * which builds an HTTPS URL and a title and hands them to navigateToUrl. navigateToUrl picks the
 * next screen from the host activity's simple name and this fragment's runtime class name. Helper
 * methods keep favourites, share or print lists and cookies as JSON strings in the private
 * "session" SharedPreferences file, and measure or clear the cache.
 */
package com.zennonix.app.adr.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;
import com.zennonix.app.adr.BuildConfig;
import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.R;
import com.zennonix.app.adr.activity.AlbumActivity;
import com.zennonix.app.adr.activity.ArticleActivity;
import com.zennonix.app.adr.activity.ClassActivity;
import com.zennonix.app.adr.activity.NobuttonActivity;
import com.zennonix.app.adr.activity.SaveActivity;
import com.zennonix.app.adr.client.MiddlewareChromeClient;
import com.zennonix.app.adr.client.MiddlewareWebViewClient;
import com.zennonix.app.adr.common.CommonVars;
import com.zennonix.app.adr.common.CommonWebChromeClient;
import com.zennonix.app.adr.common.FragmentKeyDown;
import com.zennonix.app.adr.common.UIController;
import com.zennonix.app.adr.modules.info.InfoFragment;
import com.zennonix.app.adr.widget.WebLayout;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.DWebView;

/**
 * Base web page fragment. Subclasses are told apart only by their simple class name suffix, such
 * as "HomeFragment" or "MineFragment", inside navigateToUrl and nowhere else. Renaming a subclass
 * changes its routing.
 */
public class VsWebFragment extends Fragment implements FragmentKeyDown {
    /**
     * Set in onViewCreated. Any method that uses it, such as onFragmentKeyDown, toCleanWebCache or
     * the "back" vsapp host, assumes the view has already been created.
     */
    protected AgentWeb mAgentWeb;
    private View mLineView;
    private ImageView mBackImageView;
    private ImageView mFinishImageView;
    private ImageView mMoreImageView;
    private TextView mTitleTextView;
    private PopupMenu mPopupMenu;
    /**
     * Base that vsapp: paths are resolved against in handleVsappProtocal. getNeatUrl replaces this
     * exact prefix to turn a loaded URL back into vsapp: form, so both must use the same string.
     */
    public static final String API_HOST = "https://www.maplehub.example";
    /**
     * Argument key for the page URL. navigateToUrl writes it into the next page's Bundle, and
     * getUrl reads it back.
     */
    public static final String URL_KEY = "url_key";
    /**
     * Request codes passed to the host activity's startActivityForResult. The result is matched on
     * these numbers, so each one must stay distinct. Only 1, 2 and 5 are started from this class.
     */
    public static final int SHOW_ALBUM_SELECT_TOC = 1;  // 从固顶图片点+
    public static final int SHOW_ALBUM_SELECT_TOE = 2;  // 从文章编辑内容插入图片
    public static final int SHOW_ADCLASS_SELECT_FORM = 5;  // 从文章发布表单点击价格（AdCommercial get）
    public static final int SHOW_ADCLASS_SELECT_LIST = 6;  // 从商业信息列表点筛选(AdCommercialList.showFilters)
    public static final int SHOW_ADCLASS_SELECT_MAP = 7;  // 从地图点分类触发(ResourceMap.setCagetoryChecked)
    public static final int SHOW_INFO_FILTER = 9;  // 从信息版点筛选触发(InfoFragment.showFilters)
    /**
     * Bridge-capable WebView created in onViewCreated and handed to AgentWeb through setWebView.
     * getWebCreator().getWebView() then returns this same instance.
     */
    protected DWebView mBridgeWebView;
    /**
     * Used only to serialise the permissions array into the log line in mPermissionInterceptor.
     */
    private Gson mGson = new Gson();
    /**
     * Both middleware fields are assigned as a side effect of their getter methods, which
     * onViewCreated calls while building AgentWeb.
     */
    private MiddlewareWebChromeBase mMiddleWareWebChrome;
    private MiddlewareWebClientBase mMiddleWareWebClient;
    public static final String TAG = "VsWebFragment";


    /**
     * A null bundle leaves the arguments unset, so getUrl on the new fragment falls back to
     * "about:blank".
     */
    public static VsWebFragment getInstance(Bundle bundle) {
        VsWebFragment fragment = new VsWebFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of this layout must be a LinearLayout, because onViewCreated casts the view to
        // that type to use it as the AgentWeb parent.
        return inflater.inflate(R.layout.fragment_vsweb,container,false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The builder order sets the WebView, clients and middleware before createAgentWeb().
        // go(getUrl()) starts the first load at the end of the chain, so the statements after it
        // act on an AgentWeb that is already loading.
        super.onViewCreated(view,savedInstanceState);
        // bridge
        mBridgeWebView = new DWebView(getActivity());
        // 使用webview 必须先初始化agentweb
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent((LinearLayout) view, -1, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams,第一个参数和第二个参数应该对应。
                .useDefaultIndicator(-1, 2)// 进度条颜色、高度，-1为默认值，高度为2，单位为dp。
                .setAgentWebWebSettings(getSettings())// 设置 IAgentWebSettings。
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(new CommonWebChromeClient())
                .setWebLayout(getWebLayout())
                .setWebView(mBridgeWebView)
                .setPermissionInterceptor(mPermissionInterceptor)//权限拦截
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//严格模式
                .setAgentWebUIController(new UIController(getActivity()))//UI交互控制器
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)//参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .useMiddlewareWebChrome(getMiddlewareWebChrome())
                .useMiddlewareWebClient(getMiddlewareWebClient())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)// 打开intent地址类型
                .interceptUnkownUrl()// 拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(getUrl());
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // WebView remote debugging is switched on only when BuildConfig.DEBUG is true.
        if (BuildConfig.DEBUG)
            AgentWebConfig.debug();	//webview调试, debug builds only
        IAgentWebSettings mAgentWebSettings = mAgentWeb.getAgentWebSettings();
        // Appends "vsapp" straight onto the existing user agent with no separator. For example,
        // "...Mobile Safari/537.36" becomes "...Mobile Safari/537.36vsapp".
        mAgentWebSettings.getWebSettings().setUserAgentString(mAgentWebSettings.getWebSettings().getUserAgentString().concat("vsapp"));
        // Runs after AgentWeb exists, so a subclass that overrides initView can use mAgentWeb.
        initView(view);
    }
    /**
     * Protected so subclasses can supply a different IWebLayout. The default wraps the WebView in
     * WebLayout built with the activity context.
     */
    protected IWebLayout getWebLayout() {
        return new WebLayout(getActivity());
    }
    /**
     * Returns a settings object that routes every WebView download through DownloadImpl instead of
     * AgentWeb's default listener. A new instance is built on each call.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                // AgentWeb calls this binding step before setDownloader. The stored reference is
                // what lets setDownloader reach the permission interceptor.
                this.mAgentWeb = agentWeb;
            }

            // 下载交给 Downloader 库处理
            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                // The cast to Activity requires the WebView to have been built with an activity
                // context, as onViewCreated does with new DWebView(getActivity()).
                return super.setDownloader(webView,
                        new DefaultDownloadImpl((Activity) webView.getContext(), webView, mAgentWeb.getPermissionInterceptor()) {

                            @Override
                            protected ResourceRequest createResourceRequest(String url) {

                                // Builds a download request with the fast progress mode, a visible
                                // indicator and auto-open without an MD5 check. It allows up to 5
                                // retries, and the block time is 10 * 10000L = 100000. It uses the
                                // application context, so the request does not hold on to the
                                // activity.
                                return DownloadImpl.getInstance()
                                        .with(VsWebFragment.this.getActivity().getApplicationContext())
                                        .url(url)
                                        .quickProgress()
                                        .addHeader("", "")
                                        .setEnableIndicator(true)
                                        .autoOpenIgnoreMD5()
                                        .setRetry(5)
                                        .setBlockMaxTime(10 * 10000L);

                            }

                            @Override
                            protected void taskEnqueue(ResourceRequest resourceRequest) {
                                // Queues the request with an adapter whose three callbacks only
                                // call super. They exist as hook points and change none of the
                                // library's default behaviour.
                                resourceRequest.enqueue(
                                        new DownloadListenerAdapter() {
                                            @Override
                                            public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                                                super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                                            }

                                            @Override
                                            @DownloadingListener.MainThread
                                            public void onProgress(String url, long loaded, long length, long usedTime) {

                                                super.onProgress(url, loaded, length, usedTime);
                                            }

                                            @Override
                                            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                                return super.onResult(throwable, path, url, extra);
                                            }
                                        }
                                );
                            }
                        }
                );
            }
        };
    }

    /**
     * Resolves the page to load. It returns "about:blank" when there are no arguments, when
     * URL_KEY is missing (null), or when URL_KEY is empty. Otherwise it returns the stored string
     * unchanged.
     */
    public String getUrl() {
        Bundle mBundle = getArguments();
        String mVal = "";
        if (mBundle != null) {
            mVal = getArguments().getString(URL_KEY);
            if (TextUtils.isEmpty(mVal))
                mVal = "about:blank";
        }
        // Covers the case with no arguments, where mVal is still the initial empty string.
        if ("".equals(mVal))
            mVal = "about:blank";
        return mVal;
    }
    /**
     * Chooses where a link opens. If the host activity is ClassActivity, it returns the link as an
     * activity result. Otherwise it picks a target activity class by this fragment's name suffix
     * and pushes it. A null newCls means the branch handled the link inline, or no rule matched
     * and nothing happens.
     */
    public void navigateToUrl(String toUrl, String navTitle, String artTitle) {
        Class newCls = null;
        // The class picker returns toUrl, navTitle and artTitle to its caller through RESULT_OK
        // and then finishes. No new page is opened.
        if ("ClassActivity".equals(getActivity().getClass().getSimpleName())) {
            // 从版面选择跳转返回
            Intent intent = new Intent();
            intent.putExtra("toUrl", toUrl);
            intent.putExtra("navTitle", navTitle);
            intent.putExtra("artTitle", artTitle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            // The suffix checks run in order, and the first match wins. Because endsWith is used,
            // "NobuttonFragment" and "SaveFragment" do not collide with the shorter names before
            // them.
            if (getClass().getSimpleName().endsWith("ArticleFragment")) {
                // 文章详细页打开其他文章/信息，在新页面打开
                newCls = ArticleActivity.class;
            }
            else if (getClass().getSimpleName().endsWith("HomeFragment")) {
                // 专题列表页使用无按钮模式，广告编辑/发布使用保存模式
                if (toUrl.endsWith("list_mp.html") || toUrl.endsWith("list_discount.html")
                        || toUrl.endsWith("list_restaurant.html") || toUrl.endsWith("list_video.html")) {
                    // Themed list pages open without toolbar buttons. The match uses endsWith, so
                    // a list URL that carries a query string falls through to the later rules.
                    newCls = NobuttonActivity.class;
                } else if (toUrl.endsWith("adfree/updateAdwithPassword") || toUrl.endsWith("adcommercial/updateAdCommercial")) {
                    newCls = SaveActivity.class;
                } else if (toUrl.contains("/info/")) {
                    // 切换到底部版面
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    // The bottom navigation view must exist in the host activity. This branch
                    // assumes the host is MainActivity.
                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                    View btInfo = navView.findViewById(R.id.navigation_info);
                    if (toUrl.contains("/find")) {
                        // 点搜索
                        mainActivity.mNavHelper.infoShowId = R.id.navigation_info;
                        // infoShowId is set before the click so the navigation helper sees it when
                        // the tab switches. The cast on the next line assumes
                        // getCurrentWebFragment already returns the info fragment once
                        // performClick has returned.
                        btInfo.performClick();
                        InfoFragment infoFrag = (InfoFragment)mainActivity.getCurrentWebFragment();
                        infoFrag.clickSearch();
                    } else if (toUrl.contains("/more")) {
                        // 切换版面按钮
                        mainActivity.mNavHelper.infoShowId = R.id.navigation_info;
                        btInfo.performClick();
                        InfoFragment infoFrag = (InfoFragment)mainActivity.getCurrentWebFragment();
                        infoFrag.chooseClass();
                    } else if (toUrl.contains("/class?classid")) {
                        // 选择了某一个分类
                        mainActivity.mNavHelper.infoShowId = R.id.navigation_info;
                        btInfo.performClick();

                        // 更新所选分类并返回
                        Uri uri = Uri.parse(toUrl);
                        // For example, ".../info/class?classid=12&classname=Jobs" yields clsId
                        // "12" and clsName "Jobs". A missing parameter yields null.
                        String clsId = uri.getQueryParameter("classid");
                        String clsName = uri.getQueryParameter("classname");

                        InfoFragment infoFrag = (InfoFragment)mainActivity.getCurrentWebFragment();
                        infoFrag._selClassId = clsId;
                        infoFrag._selClassName = clsName;
                        Log.d("vslog", clsId + clsName);
                        infoFrag.updateToolButtonStatus();
                        AgentWeb agentWeb = infoFrag. getAgentWeb();
                        // JSONObject.quote keeps the id a valid JavaScript string literal. "12"
                        // runs chooseClassId("12"). A null id becomes the string "null" through
                        // String.valueOf, so the call is chooseClassId("null").
                        agentWeb.getWebCreator().getWebView().evaluateJavascript("chooseClassId(" + JSONObject.quote(String.valueOf(clsId)) + ")", null);
                    } else if (toUrl.contains("/adfree/") || toUrl.contains("/adcommercial/")) {
                        // 有菜单功能的发布文章页
                        newCls = ArticleActivity.class;
                    }
                } else {
                    newCls = ArticleActivity.class;
                }
            }
            else if (getClass().getSimpleName().endsWith("InfoFragment")) {
                // 信息版有菜单功能的文章详情页
                newCls = ArticleActivity.class;
            }
            else if (getClass().getSimpleName().endsWith("MapFragment")) {
                newCls = ArticleActivity.class;
            }
            else if (getClass().getSimpleName().endsWith("NewsFragment")) {
                newCls = ArticleActivity.class;
            }
            else if (getClass().getSimpleName().endsWith("ColumnFragment")) {
                newCls = ArticleActivity.class;
            }
            else if (getClass().getSimpleName().endsWith("MineFragment")) {
                // 用户登陆、广告管理、密码修改、图片库使用无按钮模式，用户资料使用保存模式
                if (toUrl.contains("user/login")) {
                    newCls = NobuttonActivity.class;
                }
                else if (toUrl.endsWith("user/adcommercial") || toUrl.endsWith("user/adfree")
                        || toUrl.endsWith("user/changepassword") || toUrl.endsWith("user/album")) {
                    // The device id is appended only to URLs that end exactly with these paths,
                    // and so have no query yet. For example, ".../user/album" becomes
                    // ".../user/album?did=" followed by CommonVars.DEVICE_ID.
                    toUrl = toUrl + "?did=" + CommonVars.DEVICE_ID;
                    newCls = NobuttonActivity.class;
                }
                else if (toUrl.endsWith("user/profile")) {
                    newCls = SaveActivity.class;
                }
                else {
                    newCls = ArticleActivity.class;
                }
            }
            else if (getClass().getSimpleName().endsWith("NobuttonFragment")) {
                // 广告编辑/发布使用保存模式
                if (toUrl.contains("adfree/updateAdwithPassword") || toUrl.contains("adcommercial/updateAdCommercial")) {
                    newCls = SaveActivity.class;
                } else {
                    newCls = ArticleActivity.class;
                }
            }
            else if (getClass().getSimpleName().endsWith("FavoriteFragment")) {
                newCls = ArticleActivity.class;
            }
            else if (getClass().getSimpleName().endsWith("SaveFragment")) {
                // 打开图片库/分类选择页面，结果由Activity回调返回
                if (toUrl.contains("user/album")) {
                    // Picker screens are started on the host activity, not on this fragment, so
                    // their results arrive in the activity's onActivityResult. They do not arrive
                    // in this fragment's onActivityResult.
                    Uri uri = Uri.parse(toUrl);
                    Log.d("vslog", "select image to: " + uri.getQueryParameter("to"));
                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                    // The query value "to=e" selects SHOW_ALBUM_SELECT_TOE (2). Any other value,
                    // or none, selects SHOW_ALBUM_SELECT_TOC (1).
                    if ("e".equals(uri.getQueryParameter("to"))) {
                        // 从文章编辑内容插入图片
                        getActivity().startActivityForResult(intent, SHOW_ALBUM_SELECT_TOE);
                    } else {
                        getActivity().startActivityForResult(intent, SHOW_ALBUM_SELECT_TOC);
                    }
                } else if (toUrl.contains("info/chooseclass")) {
                    // A class chosen from a form returns with request code
                    // SHOW_ADCLASS_SELECT_FORM (5).
                    Intent intent = new Intent(getActivity(), ClassActivity.class);
                    getActivity().startActivityForResult(intent, SHOW_ADCLASS_SELECT_FORM);
                }
            }
            // The next page receives toUrl under URL_KEY, together with both titles.
            if (newCls != null) {
                Bundle param = new Bundle();
                // getUrl() in the new page's fragment reads URL_KEY.
                param.putString(URL_KEY, toUrl);
                param.putString("navTitle", navTitle);
                param.putString("artTitle", artTitle);
                // Inside MainActivity the page is pushed through its own navPush. Any other host
                // uses the shared CommonVars.navHelper instead.
                if ("MainActivity".equals(getActivity().getClass().getSimpleName())) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.navPush(newCls, param);
                } else {
                    CommonVars.navHelper.navPushFromActivity(getActivity(), newCls, param);
                }
            }
        }
    }
    // 处理应用内协议vsapp://
    public boolean handleVsappProtocal(String webUrl) {
        // Returns true when the link was consumed, so the WebView does not load it, and false for
        // any URL that does not start with "vsapp:". The host is lower-cased before comparison,
        // but the path and query keep their case.
        if (webUrl.startsWith("vsapp:")) {
            Uri uri = Uri.parse(webUrl);
            String host = uri.getHost().toLowerCase();
            String path = uri.getPath();
            String query = uri.getQuery();
            // The navigation title comes from getViewTitle, and the article title comes from the
            // "title" query parameter.
            String navTitle = getViewTitle(host, path, query);
            String artTitle = uri.getQueryParameter("title");
            // 默认打开 appgui 下的对应页面
            String toUrl = API_HOST + "/appgui/" + host + uri.getEncodedPath() + (query != null ? "?" + uri.getEncodedQuery() : "");
            if (host.equals("website")) {
                toUrl = uri.getQueryParameter("l");
                navTitle = uri.getQueryParameter("t");
                // A relative "l" such as "/about" is resolved against API_HOST. Any value that
                // starts with "http", including "https", is kept as is.
                if (!toUrl.toLowerCase().startsWith("http"))
                    toUrl = API_HOST + toUrl;
            } else if (host.equals("back")) {
                // Goes back in the web history and does not navigate.
                mAgentWeb.back();
                return true;
            } else if (host.equals("legal") || host.equals("appgui")) {
                toUrl = API_HOST + "/" + host + uri.getEncodedPath() + (query != null ? "?" + uri.getEncodedQuery() : "");
            } else if (host.equals("news")) {
                // 返回新闻版
                if (path.equals("/index.html")) {
                    // Only the index page switches to the bottom news tab. Any other path under
                    // this host opens the default "/appgui/news/..." URL.
                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                    View btNews = navView.findViewById(R.id.navigation_news);
                    btNews.performClick();
                    return true;
                }
            } else if (host.equals("specialcolumn")) {
                // 返回专栏版
                if (path.equals("/index.html")) {
                    BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                    View btColumn = navView.findViewById(R.id.navigation_column);
                    btColumn.performClick();
                    return true;
                }
            } else if (host.equals("restaurant")) {
                if (path.equals("/index.html")) {
                    // The index pages of restaurant, video, mp and discount open the matching
                    // "/themes/list_*.html" page. navigateToUrl recognises those endings in
                    // HomeFragment and opens them in NobuttonActivity.
                    toUrl = API_HOST + "/themes/list_restaurant.html";
                }
            } else if (host.equals("video")) {
                if (path.equals("/index.html")) {
                    toUrl = API_HOST + "/themes/list_video.html";
                }
            } else if (host.equals("mp")) {
                // 加国微信版首页
                if (path.equals("/index.html")) {
                    toUrl = API_HOST + "/themes/list_mp.html";
                }
            } else if (host.equals("discount")) {
                // 折扣版首页
                if (path.equals("/index.html")) {
                    toUrl = API_HOST + "/themes/list_discount.html";
                }
            }
            // Every path that reaches this check has a non-empty toUrl, so the vsapp: link is
            // consumed here.
            if (!"".equals(toUrl)) {
                navigateToUrl(toUrl, navTitle, artTitle);
                return true;
            }
        }
        return false;
    }
    public AgentWeb getAgentWeb() {
        return mAgentWeb;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // fragment中的view
    protected void initView(View view) {
        // The base version only calls pageNavigator with GONE, which has an empty body here.
        // Subclasses override initView to set up their own views.
        pageNavigator(View.GONE);
    }

    // 离开当前应用,浏览器中打开一个链接
    private void openBrowser(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl) || targetUrl.startsWith("file://")) {
            Toast.makeText(getContext(), targetUrl + " 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(targetUrl));
        startActivity(intent);
    }

    private void loadErrorWebSite() {
        if (null != mAgentWeb) {
            mAgentWeb.getUrlLoader().loadUrl("http://www.unkownwebsiteblog.me");
        }
    }
    // 显示缓存大小
    public String getShowCacheSize() {
        // Measures the app's whole cache directory, not only the WebView cache, and formats it
        // with getCacheSize, for example "1.5 MB".
        String cachePath = getContext().getCacheDir().getPath(); //获取缓存的路径
        float size = getCacheSize(cachePath);
        return size + " MB";
    }
    //清除缓存
    public void toCleanWebCache() {
        if (null != mAgentWeb) {
            // clearCache(true) also removes the WebView's disk cache files, not only the in-memory
            // cache.
            mAgentWeb.getWebCreator().getWebView().clearCache(true);
            Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
            // Resets the on-page label straight away instead of measuring again. This needs the
            // loaded page to provide jQuery and an element with id cacheLabel.
            mAgentWeb.getWebCreator().getWebView().evaluateJavascript("jQuery('#cacheLabel').html('0.00MB')", null);
        }
    }

    // 缓存大小(MB)，保留两位小数，有内容但不足0.01MB时记为0.01
    private float getCacheSize(String cachePath) {
        // Converts bytes to megabytes rounded to two decimals. For example, 1572864 bytes gives
        // 150 / 100 = 1.5.
        float bytes = getFolderSize(new File(cachePath));
        float size = Math.round(bytes / 1024.0F / 1024.0F * 100.0F) / 100.0F;
        // 3000 bytes rounds to 0.00 MB. Because bytes is not zero, 0.01 is reported so a non-empty
        // cache never shows as zero. Only a truly empty folder reports 0.
        if (size == 0.0F) {
            if (bytes == 0.0F) {
                size = 0.0F;
            } else {
                size = 0.01F;
            }
        }
        return size;
    }

    // 递归计算目录大小(字节)
    private long getFolderSize(File file) {
        // Sums file lengths and recurses into sub-directories. Directory entries themselves add no
        // size.
        long size = 0L;
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
            }
        } catch (Exception e) {
            // Any exception while listing stops the count for this directory and returns the
            // partial sum so far. A file or directory that cannot be listed therefore counts as 0.
            e.printStackTrace();
        }
        return size;
    }

    // 复制文本到剪贴板
    private void toCopy(Context context, String text) {
        // Copies plain text with a null clip label and replaces whatever clip was there before.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private void pageNavigator(int tag) {
    }

    /**
     * Main WebViewClient given to AgentWeb. It routes vsapp: links, records page load times and
     * refuses pages with certificate errors.
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {
        // Maps each page URL to the time its load started, so onPageFinished can log the elapsed
        // time. A reload of the same URL overwrites the earlier start time.
        private HashMap<String, Long> timer = new HashMap<>();
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
            // Makes the same vsapp: check as the middleware client, so the scheme reaches
            // handleVsappProtocal whichever client receives the request.
            if (request.getUrl().toString().startsWith("vsapp:")) {
                return handleVsappProtocal(request.getUrl().toString());
            } else {
                return super.shouldOverrideUrlLoading(webview, request);
            }
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webview, WebResourceRequest request) {
            return super.shouldInterceptRequest(webview, request);
        }
        /**
         * Web页面开始加载时调用
         */
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            super.onPageStarted(webview, url, favicon);
            Log.i(TAG, "mUrl:" + url + " onPageStarted  target:" + getUrl());
            // Example: a start at 1000 ms and a finish at 1350 ms logs "used time:350".
            timer.put(url, System.currentTimeMillis());
            // The initial page is told apart from later pages by an exact string match against
            // getUrl.
            if (url.equals(getUrl())) {
                pageNavigator(View.GONE);
            } else {
                pageNavigator(View.VISIBLE);
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Subclasses override doRequestSuccess to react to each finished page, including any
            // iframe or redirect page that reports onPageFinished.
            doRequestSuccess();
            long overTime = System.currentTimeMillis();
            // The value is null when onPageStarted never fired for this exact URL, for example
            // after a redirect that changed the URL. In that case nothing is logged.
            Long startTime = timer.get(url);
            if (null != startTime) {
                Log.i(TAG, "  page mUrl:" + url + "  used time:" + (overTime - startTime));
            }
        }
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
        // Cancelling on every SSL error means a page with any certificate problem never loads. No
        // prompt is shown to proceed.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }
    };

    private void showPoPup(View view) {
    }

    private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            item.getItemId();
            return false;
        }

    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    /**
     * Logs each permission request. Returning false leaves every request to AgentWeb's own
     * handling.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
        /**
         *
         * @param url
         * @param permissions
         * @param action   眼下资源请求类型
         * @return true 该Url对应页面请求资源 permission 请求，  false 则交给 AgentWeb 处理 ， 默认AgentWeb 处理.
         */
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i(TAG, "mUrl:" + url + "  permission:" + mGson.toJson(permissions) + " action:" + action);
            return false;
        }
    };


    /******************************MiddlewareWebClientBase 功能********************************************/
    /** MiddlewareWebClientBase
     *
     * 它的作用是干扰 AgentWeb 看到的回调结果，比如当你 shouldOverrideUrlLoading 的时候，你可以通过 MiddlewareWebClientBase 这个类，
     *
     * 来控制执行者，
     *
     * 打个比方，如果返回 true ，那么下一个链路将不回调到 AgentWeb ，如果是 false ， 那么下一个链路 将 回调到 AgentWeb .
     */
    protected MiddlewareWebClientBase getMiddlewareWebClient() {
        // Returns the middleware client and stores it in the field in the same step. Returning
        // true from either override stops the chain, so AgentWeb's own client never sees a vsapp:
        // link.
        return mMiddleWareWebClient = new MiddlewareWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "MiddlewareWebClientBase#shouldOverrideUrlLoading url:" + url);
                // The older String overload is handled the same way as the request overload below,
                // so vsapp: links are caught on either callback path.
                if (url.startsWith("vsapp:")) {
                    return handleVsappProtocal(url);
                } else {
                    Log.d("vslog", "not startswith vsapp:");
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e(TAG, "MiddlewareWebClientBase#shouldOverrideUrlLoading request url:" + request.getUrl().toString());
                if (request.getUrl().toString().startsWith("vsapp:")) {
                    return handleVsappProtocal(request.getUrl().toString());
                } else {
                    Log.d("vslog", "not startswith vsapp:");
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        };
    }

    /******************************MiddlewareWebChromeBase 功能********************************************/
    /**
     * 和 MiddlewareWebClientBase 的作用一样 ， 只是换成 WebChromeClinet。
     */
    protected MiddlewareWebChromeBase getMiddlewareWebChrome() {
        // An empty subclass, so MiddlewareChromeClient's behaviour is used unchanged. It is still
        // stored in the field.
        return mMiddleWareWebChrome = new MiddlewareChromeClient() {
        };
    }


    /******************************WebChromeClient 功能********************************************/
    protected WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i(TAG, "onProgressChanged:" + newProgress + "  view:" + view);
        }

        // When the title view is present and the title is non-empty, a title longer than 10
        // characters is cut to its first 10 followed by "...". For example, "ABCDEFGHIJKL" shows
        // as "ABCDEFGHIJ...".
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != mTitleTextView && !TextUtils.isEmpty(title)) {
                if (title.length() > 10) {
                    title = title.substring(0, 10).concat("...");
                }
                mTitleTextView.setText(title);
            }
        }
    };

    /**
     * Empty hook that onPageFinished calls after each finished page, for subclasses to override.
     */
    protected void doRequestSuccess() {
    }

    /**
     * 获取当前文章信息
     * @return
     */
    protected Map<String, String> getCurrArticle() {
        // Returns an empty map when there are no arguments. Otherwise cover and brief are always
        // empty strings, and url is the vsapp: form of the page URL.
        Map<String, String> article = new HashMap<>();
        if (null != getArguments()) {
            article.put("title", getArguments().getString("artTitle"));
            article.put("cover", "");
            article.put("brief", "");
            article.put("url", getNeatUrl());
            article.put("type", getArticleType());
        }
        return article;
    }

    /**
     * 获取当前url路径，去掉参数并换成vsapp协议
     * @return
     */
    protected String getNeatUrl() {
        String url = getUrl();
        if (url.indexOf("?") > 0) {
            url = url.substring(0, url.indexOf("?"));
        }
        // A URL on another host has no API_HOST prefix to replace, so it is returned without its
        // query but otherwise unchanged.
        return url.replace(API_HOST, "vsapp:/");
    }

    /**
     * 获取当前文章类型
     * @return
     */
    public String getArticleType() {
        // Classifies the current page by substring checks in a fixed order, and the first match
        // wins. URLs on any other host return an empty string.
        String articleType = "";
        String url = getUrl();
        if (url.contains(API_HOST)) {
            if (url.contains("/info/adfree/")) {
                if (url.contains("/adfree/updateAdwithPassword")) {
                    // Edit mode is detected only when "afid=" comes straight after "?". The
                    // commercial branch below checks "?acid" in the same way.
                    if (url.contains("?afid=")) {
                        articleType = "编辑个人广告";
                    } else {
                        articleType = "发布个人广告";
                    }
                } else {
                    articleType = "个人信息";
                }
            } else if (url.contains("/info/adcommercial/")) {
                if (url.contains("/adcommercial/updateAdCommercial")) {
                    if (url.contains("?acid")) {
                        articleType = "编辑商业广告";
                    } else {
                        articleType = "发布商业广告";
                    }
                } else {
                    articleType = "服务信息";
                }
            } else if (url.contains("/news/") || url.contains("list_news")) {
                articleType = "新闻";
            } else if (url.contains("/specialcolumn/") || url.contains("list_column")) {
                articleType = "专栏";
            } else if (url.contains("/video/") || url.contains("list_video")) {
                articleType = "视频";
            } else if (url.contains("/restaurant/") || url.contains("list_restaurant")) {
                articleType = "美食";
            }  else if (url.contains("/mp/") || url.contains("list_mp")) {
                articleType = "加国微信";
            } else if (url.contains("/discount/") || url.contains("list_discount")) {
                articleType = "折扣";
            } else if (url.contains("/user/adfree")) {
                articleType = "个人广告";
            } else if (url.contains("/user/adcommercial")) {
                articleType = "商业广告";
            } else if (url.contains("/user/login")) {
                articleType = "登录";
            }
        }

        return articleType;
    }

    /**
     * 存储收藏/转发/打印
     * @return success
     */
    protected boolean setFavoriteSharePrint(String kind, Map<String, String> newFavorite) {
        // Adds an entry to the JSON list stored under kind, newest first. It returns false and
        // stores nothing when the title is missing or empty.
        String title = "";
        if (newFavorite.containsKey("title")) {
            title = newFavorite.get("title");
        }
        if (null == title || "".equals(title)) {
            return false;
        }
        // 读取已有session
        SharedPreferences sp = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Favourites, share and print lists and cookies all live in the "session" file, keyed by
        // name. A kind equal to "cookies" would overwrite the stored cookies.
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<Map<String, String>>>(){}.getType();
        String jsonValue = sp.getString(kind, "[]");
        // An absent key defaults to "[]", so the parsed list is empty rather than null.
        List<Map<String, String>> favoriteList = gson.fromJson(jsonValue, type);
        Iterator<Map<String, String>> it = favoriteList.iterator();
        // 存在相同url去掉
        while (it.hasNext()) {
            Map<String, String> r = it.next();
            if (r.containsKey("url")) {
                String url = r.get("url");
                // Removes every older entry with the same url, so re-saving a page moves it to the
                // top instead of duplicating it. A null url in the new entry removes nothing.
                if (null != url && url.equals(newFavorite.get("url"))) {
                    it.remove();
                }
            }
        }
        // 最新保存放在第一条
        favoriteList.add(0, newFavorite);
        // 收藏列表最多只能有99条
        if (favoriteList.size() > 99) {
            // Keeps the list at no more than 99 entries. Adding a 100th entry drops the oldest one
            // at the end, and that single removal is enough while the stored list never exceeds
            // 99.
            favoriteList.remove(favoriteList.size() - 1);
        }
        // 保存session
        editor.putString(kind, gson.toJson(favoriteList));
        // apply() writes to disk in the background. An immediate read through the same preferences
        // object still sees the new value.
        editor.apply();
        return true;
    }

    /**
     * 读取转发/打印
     * @return result
     */
    protected String getFavoriteSharePrint(String kind) {
        // Returns the raw JSON array text, or "[]" when nothing is stored under kind.
        SharedPreferences sp = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
        return sp.getString(kind, "[]");
    }

    /**
     * 删除收藏/转发/打印的指定一条
     */
    public void delFavoriteSharePrint(String kind, String delUrl) {
        // Reads the list, filters it and writes it back like setFavoriteSharePrint, but adds
        // nothing. If no entry matches delUrl, or delUrl is null, the list is rewritten unchanged.
        SharedPreferences sp = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<List<Map<String, String>>>(){}.getType();
        String jsonValue = sp.getString(kind, "[]");
        List<Map<String, String>> favoriteList = gson.fromJson(jsonValue, type);
        Iterator<Map<String, String>> it = favoriteList.iterator();
        // 存在相同url去掉
        while (it.hasNext()) {
            Map<String, String> r = it.next();
            if (r.containsKey("url")) {
                String url = r.get("url");
                if (null != url && url.equals(delUrl)) {
                    it.remove();
                }
            }
        }
        // 保存session
        editor.putString(kind, gson.toJson(favoriteList));
        editor.apply();
    }

    /**
     * 清空收藏/转发/打印
     */
    public void clearFavoriteSharePrint(String kind) {
        // Writes "[]" instead of removing the key, so later reads still parse as an empty list.
        SharedPreferences sp = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(kind, "[]");
        editor.apply();
    }

    /**
     * 读取cookies
     * @return cookies_name=cookies_value;cookies_name=cookies_value
     */
    public String loadCookies() {
        // 读取已有session
        SharedPreferences sp = getActivity().getSharedPreferences("session",Context.MODE_PRIVATE);
        // Returns the stored cookie string as saved, or "" when none has been saved.
        return sp.getString("cookies", "");
    }

    /**
     * cookies存到session保存在本地
     */
    public void saveCookies(String cookies) {
        // 存储session
        SharedPreferences sp = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Overwrites any earlier cookie string completely. Nothing is merged.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cookies", cookies);
        editor.apply();
    }

    /**
     * Derives the navigation title from the vsapp: host, path and query, and returns "" when no
     * rule matches. The "/info/adfree" and "/info/adcommercial" path checks come before the host
     * checks, so those paths win under any host.
     */
    protected String getViewTitle(String host, String path, String query) {
        String viewTitle = "";
        String initPrefix = "发布";
        String editPrefix = "编辑";
        if (path.startsWith("/info/adfree")) {
            if (path.startsWith("/info/adfree/updateAdwithPassword")) {
                // The query only has to contain "afid=" anywhere to choose the edit prefix. For
                // example, "x=1&afid=5" gives the edit title, while a null or empty query gives
                // the publish title.
                String preTitle = (null != query && query.indexOf("afid=") >= 0) ? editPrefix : initPrefix;
                viewTitle = preTitle + "个人广告";
            } else {
                viewTitle = "个人广告";
            }
        } else if (path.startsWith("/info/adcommercial")) {
            if (path.startsWith("/info/adcommercial/updateAdCommercial")) {
                String preTitle = (null != query && query.indexOf("acid=") >= 0) ? editPrefix : initPrefix;
                viewTitle = preTitle + "商业广告";
            } else {
                viewTitle = "商业广告";
            }
        } else if (host.equals("info")) {
            // Under host "info", the path is relative to that host, for example
            // "/adfree/detail.html".
            if (path.startsWith("/adfree/")) {
                viewTitle = "个人广告";
            } else if (path.startsWith("/adcommercial/")) {
                viewTitle = "商业广告";
            } else {
                viewTitle = "信息版";
            }
        } else if (host.equals("video") || path.startsWith("/video/")) {
            viewTitle = "视频";
        } else if (host.equals("restaurant") || path.startsWith("/restaurant/")) {
            viewTitle = "饭馆";
        } else if (host.equals("mp") || path.startsWith("/mp/")) {
            viewTitle = "加国微信";
        } else if (host.equals("discount") || path.startsWith("/discount/")) {
            viewTitle = "折扣";
        } else if (host.equals("news") || path.startsWith("/news/")) {
            viewTitle = "新闻";
        } else if (host.equals("specialcolumn") || path.startsWith("/specialcolumn/")) {
            viewTitle = "专栏";
        } else if (path.startsWith("/user")) {
            // The switch matches whole paths only. "/user/profile?x" cannot occur here because the
            // query is passed separately, but "/user/profile/1" would fall to the default empty
            // title.
            switch (path) {
                case "/user/profile" :
                    viewTitle = "个人资料"; break;
                case "/user/changepassword" :
                    viewTitle = "密码安全"; break;
                case "/user/adfree" :
                    viewTitle = "个人广告"; break;
                case "/user/adcommercial" :
                    viewTitle = "商业广告"; break;
                case "/user/login" :
                    viewTitle = "登录"; break;
                case "/user/album" :
                    viewTitle = "图片库管理"; break;
                case "/user_postguide.html" :
                    viewTitle = "发贴须知"; break;
                case "/user_aboutus.html" :
                    viewTitle = "关于Maplehub"; break;
                default:
                    viewTitle = "";
            }
        } else if (path.startsWith("/legal/")) {
            // Legal pages are matched by path prefix, so other legal pages get an empty title.
            if (path.startsWith("/legal/user_postguide.html")) {
                viewTitle = "发贴须知";
            } else if (path.startsWith("/legal/user_aboutus.html")) {
                viewTitle = "关于Maplehub";
            } else {
                viewTitle = "";
            }
        } else {
            viewTitle = "";
        }
        return viewTitle;
    }

    protected int getScreenHeight() {
        // Returns the screen height in dp as the pixel height divided by the density.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕高度算法:屏幕高度（像素）/屏幕密度
        int screenHeight = (int) (height / density);// 屏幕高度(dp)

        // Example: 1920 px at density 3.0 gives 640. The cast truncates, so 1280 px at 1.5 gives
        // 853.
        return screenHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Delegates key handling to AgentWeb, for example back steps through the web history. The
        // return value tells the host whether the key was consumed. mAgentWeb must already be
        // built.
        return mAgentWeb.handleKeyEvent(keyCode, event);
    }



}
