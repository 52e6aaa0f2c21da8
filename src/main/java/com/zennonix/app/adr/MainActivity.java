/*
 * Hosts the app's bottom-tab navigation over web-page fragments and passes results from picker
 * screens back into the page JavaScript. onCreate builds the tabs and hands them to NavHelper, and
 * it publishes the activity and helper through CommonVars static fields. It also loads the device
 * id and session values from the "sessions" preferences, then requests a Firebase instance token
 * and registers the device. A url from a tapped notification is held in msgUrl until onResume,
 * while navPush and navPop keep the up button, title and bottom bar in step with the NavHelper
 * stack depth.
 */
package com.zennonix.app.adr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zennonix.app.adr.common.CommonVars;
import com.zennonix.app.adr.common.NavHelper;
import com.zennonix.app.adr.fragment.SaveFragment;
import com.zennonix.app.adr.fragment.VsWebFragment;
import com.zennonix.app.adr.modules.column.ColumnFragment;
import com.zennonix.app.adr.modules.home.HomeFragment;
import com.zennonix.app.adr.modules.info.InfoFragment;
import com.zennonix.app.adr.modules.info.MapFragment;
import com.zennonix.app.adr.modules.mine.MineFragment;
import com.zennonix.app.adr.modules.news.NewsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The activity listens to its own bottom bar and is also the NavHelper tab listener, though that
 * callback does nothing.
 */
public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, NavHelper.OnTabChangeListener {

    private String SIREN_JSON_URL = "https://www.site.example/themes/site-app.json";

    /**
     * Set in onCreate only after setSupportActionBar, so the navigation methods must not run
     * before onCreate finishes.
     */
    public ActionBar mActionBar;
    /**
     * Title of the selected tab, which navPop puts back when the stack returns to its root; a
     * pushed page's title changes the action bar but not this field.
     */
    private String currentTitle;
    public NavHelper mNavHelper;

    /**
     * An empty string means no notification url is pending; onResume consumes it and resets it to
     * "".
     */
    private String msgUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first so static helpers can reach the activity; a recreated activity replaces the
        // reference.
        CommonVars.mActivity = this;

        //设置竖版
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(this);
        navView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        //设置导航条字体颜色
        int[][] IconState = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        // Colors pair by index with IconState: gray when unchecked (the negated attribute),
        // primary dark when checked.
        int IconColors[] = new int[]{
                getResources().getColor(R.color.colorGray),
                getResources().getColor(R.color.colorPrimaryDark)
        };
        ColorStateList iconList = new ColorStateList(IconState, IconColors);
        navView.setItemTextColor(iconList);
        navView.setItemIconTintList(iconList);

        //三个一级页面预先加载
        Fragment fragHome = Fragment.instantiate(this, HomeFragment.class.getName(), null);
        Fragment fragInformation = Fragment.instantiate(this, InfoFragment.class.getName(), null);
        Fragment fragMine = Fragment.instantiate(this, MineFragment.class.getName(), null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A recreated activity starts again at Home: the fragments restored from its saved state
        // are removed, so the tabs are not added a second time over them.
        for (Fragment restored : fm.getFragments()) {
            transaction.remove(restored);
        }
        // All three share lay_container and are tagged with their class name; home is the one left
        // visible.
        transaction.add(R.id.lay_container,fragMine, MineFragment.class.getName());
        transaction.hide(fragMine);
        transaction.add(R.id.lay_container,fragInformation, InfoFragment.class.getName());
        transaction.hide(fragInformation);
        transaction.add(R.id.lay_container,fragHome, HomeFragment.class.getName());
        transaction.show(fragHome);
        // commit is asynchronous, so the fragments attach after onCreate continues.
        transaction.commit();


        //初始化帮助类
        mNavHelper = new NavHelper<>(this, this, R.id.lay_container, getSupportFragmentManager(), this);

        // Each tab is keyed by its menu id; the map tab takes a literal title in place of a string
        // resource.
        mNavHelper.add(R.id.navigation_home, new NavHelper.Tab<>(HomeFragment.class, fragHome, R.string.title_home))
                .add(R.id.navigation_info, new NavHelper.Tab<>(InfoFragment.class,fragInformation, R.string.title_info))
                .add(R.id.navigation_news, new NavHelper.Tab<>(NewsFragment.class, R.string.title_news))
                .add(R.id.navigation_column, new NavHelper.Tab<>(ColumnFragment.class, R.string.title_column))
                .add(R.id.navigation_mine, new NavHelper.Tab<>(MineFragment.class, R.string.title_mine))
                .add(R.id.navigation_map, new NavHelper.Tab<>(MapFragment.class, "信息版"));

        CommonVars.navHelper = mNavHelper;
        //导航栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();

        //默认选择首页
        mNavHelper.performClickMenu(R.id.navigation_home);
        //修改标题
        mActionBar.setTitle(R.string.title_home);
        currentTitle = mActionBar.getTitle().toString();

        //获取设备id and set userid
        loadDeviceAndUser();

        // 获取Token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("vslog_msg", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        CommonVars.DEVICE_TOKEN = task.getResult().getToken();
                        Log.d("vslog_msg", CommonVars.DEVICE_TOKEN);

                        CommonVars.registerDeviceToVs();
                    }
                });
        // The subscription result is ignored.
        FirebaseMessaging.getInstance().subscribeToTopic("broadcast_news")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });


        //处理启动过程中点击通知消息
        Bundle bundle = getIntent().getBundleExtra("ext_noti");
        // Only the url is used.
        if(bundle != null) {
            // A missing "url" key gives null, which onResume tests for.
            msgUrl = bundle.getString("url");
        }

        // This registration may run before a token is known; the token callback repeats it once
        // one arrives.
        CommonVars.registerDeviceToVs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(msgUrl!=null && !"".equals(msgUrl))
        {
            // Assumes the current fragment is a VsWebFragment; getCurrentWebFragment casts without
            // checking.
            VsWebFragment vsWebFragment = getCurrentWebFragment();
            vsWebFragment.handleVsappProtocal(msgUrl);
            // Cleared so the same url is not handled again on a later resume.
            msgUrl = "";
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        //修改标题
        mActionBar.setTitle(item.getTitle());
        currentTitle = item.getTitle().toString();
        if(item.getItemId()==R.id.navigation_info)
        {
            // The info menu item opens whichever tab id infoShowId holds, not its own id.
            return mNavHelper.performClickMenu(mNavHelper.infoShowId);
        }
        else
        {
            return mNavHelper.performClickMenu(item.getItemId());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow pops one level without exit and always reports it handled.
        return this.navPop(false);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        String retdat;
        // The album picks are uploads, the class picks come from the save page, the info list and
        // the map, and the info filter is the query. Any other code is ignored.
        switch (requestCode){
            case VsWebFragment.SHOW_ALBUM_SELECT_TOC: //附件上传
            case VsWebFragment.SHOW_ALBUM_SELECT_TOE: //图片上传
                // On RESULT_OK the Intent is read without a null check.
                if (resultCode==RESULT_OK) {
                    retdat = data.getStringExtra("retdat");
                    chooseToForm(getCurrentWebFragment().getAgentWeb().getWebCreator().getWebView(), requestCode, retdat);
                }

                break;
            case VsWebFragment.SHOW_ADCLASS_SELECT_FORM: //存稿子类别
            case VsWebFragment.SHOW_ADCLASS_SELECT_LIST:
            case VsWebFragment.SHOW_ADCLASS_SELECT_MAP:
                if (resultCode==RESULT_OK) {
                    // A "toUrl" extra wins over "classid"; clicking the home view first makes the
                    // home page current before the cast below.
                    if(data.hasExtra("toUrl")) {
                        String toUrl = data.getStringExtra("toUrl");
                        String navTitle = data.getStringExtra("navTitle");
                        String artTitle = data.getStringExtra("artTitle");
                        BottomNavigationView navView = findViewById(R.id.nav_view);
                        View v1 = navView.findViewById(R.id.navigation_home);
                        v1.performClick();
                        HomeFragment hf = (HomeFragment) getCurrentWebFragment();
                        hf.navigateToUrl(toUrl,navTitle,artTitle);
                    }
                    else if(data.hasExtra("classid")) {
                        String classid = data.getStringExtra("classid");
                        String classname = data.getStringExtra("classname");
                        // The fragment is matched by simple class name and must also agree with
                        // the request code; otherwise the result is dropped.
                        if (requestCode == VsWebFragment.SHOW_ADCLASS_SELECT_FORM && "SaveFragment".equals(getCurrentWebFragment().getClass().getSimpleName())) {
                            SaveFragment savfrag = (SaveFragment) getCurrentWebFragment();
                            classToForm(savfrag.getAgentWeb().getWebCreator().getWebView(), classid, classname);

                        }
                        else if (requestCode == VsWebFragment.SHOW_ADCLASS_SELECT_LIST && "InfoFragment".equals(getCurrentWebFragment().getClass().getSimpleName())) {
                            InfoFragment inffrag = (InfoFragment) getCurrentWebFragment();
                            inffrag._selClassId = classid;
                            inffrag._selClassName = classname;
                            // Choosing a class clears the query in both the Java field and the
                            // page variable qryString.
                            inffrag._queryString = "";
                            inffrag.getAgentWeb().getWebCreator().getWebView()
                                    .evaluateJavascript("qryString='';chooseClassId('" + jsString(classid) + "')", null);
                            inffrag.updateToolButtonStatus();
                        }
                        else if (requestCode == VsWebFragment.SHOW_ADCLASS_SELECT_MAP && "MapFragment".equals(getCurrentWebFragment().getClass().getSimpleName())) {
                            MapFragment mapfrag = (MapFragment) getCurrentWebFragment();
                            mapfrag._selClassId = classid;
                            mapfrag._selClassName = classname;
                            mapfrag.updateToolButtonStatus();
                            // The map page reloads from getUrl(), read only after the class fields
                            // and buttons are updated.
                            mapfrag.getAgentWeb().getWebCreator().getWebView()
                                    .evaluateJavascript("location.href='" + jsString(mapfrag.getUrl()) + "';", null);
                        }
                    }

                }
                break;
            case VsWebFragment.SHOW_INFO_FILTER: //信息查询
                if (resultCode==RESULT_OK) {
                    if ("InfoFragment".equals(getCurrentWebFragment().getClass().getSimpleName())) {
                        InfoFragment inffrag = (InfoFragment) getCurrentWebFragment();
                        // A missing "query" extra gives null, which jsString turns into the text
                        // "null" in the script.
                        inffrag._queryString = data.getStringExtra("query");
                        inffrag.getAgentWeb().getWebCreator().getWebView()
                                .evaluateJavascript("qryString ='" + jsString(inffrag._queryString) + "'; reloadCurrent();", null);
                        inffrag.updateToolButtonStatus();
                    }else if ("MapFragment".equals(getCurrentWebFragment().getClass().getSimpleName())) {
                        MapFragment mapfrag = (MapFragment) getCurrentWebFragment();
                        mapfrag._queryString = data.getStringExtra("query");
                        mapfrag.updateToolButtonStatus();
                        mapfrag.getAgentWeb().getWebCreator().getWebView()
                                .evaluateJavascript("location.href='" + jsString(mapfrag.getUrl()) + "';", null);
                    }
                }
                break;

        }
    }

    // 图片库选择结果放入表单 (SaveActivity puts its own pickers' results in the same way)
    public static void chooseToForm(WebView webView, int requestCode, String retdat) {
        if (!"".equals(retdat)) {
            if(requestCode==VsWebFragment.SHOW_ALBUM_SELECT_TOC)
            {
                webView.evaluateJavascript("chooseToContainer('" + jsString(retdat) + "')", null);
            }
            else
            {
                webView.evaluateJavascript("chooseToEditor('" + jsString(retdat) + "')", null);
            }
        }
    }

    // 所选类别放入表单
    public static void classToForm(WebView webView, String classid, String classname) {
        // Three separate scripts set the hidden id field, the name field and the visible span,
        // each escaped on its own.
        webView.evaluateJavascript("$('#classid').val('" + jsString(classid) + "')", null);
        webView.evaluateJavascript("$('#classname').val('" + jsString(classname) + "')", null);
        webView.evaluateJavascript("$('#spanClassName').text('" + jsString(classname) + "')", null);
    }

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
                // Four lowercase hex digits always suffice, as a char is at most 0xffff.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //获取当前Fragment
    public VsWebFragment getCurrentWebFragment(){
        // Throws ClassCastException if the current tab's fragment is not a VsWebFragment.
        return (VsWebFragment)mNavHelper.getCurrentFragment();
    }

    //获取设备id and set userid
    public void loadDeviceAndUser(){
        SharedPreferences preferences = getSharedPreferences("sessions", Context.MODE_PRIVATE);
        // A stored id is reused, so the value stays the same across launches.
        CommonVars.DEVICE_ID = preferences.getString("DEVICE_ID","");

        if("".equals(CommonVars.DEVICE_ID))
        {
            // The phone id is hashed only if the permission is already granted; no permission
            // request is made here.
            if (getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED) //已经获取到了权限，可以进行 IMEI 号的获取
            {
                TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
                try {
                    // Any exception is swallowed and leaves DEVICE_ID empty, so the UUID fallback
                    // below runs.
                    CommonVars.DEVICE_ID = CommonVars.sha1(tm.getDeviceId());
                }
                catch (Exception ex)
                {
                }
            }
            if("".equals(CommonVars.DEVICE_ID)) {
                //手机ID为空时则用UUID编码
                UUID uuid = UUID.randomUUID();
                // A random UUID, hashed the same way, is the fallback; once saved it is reused
                // until the preferences are cleared.
                CommonVars.DEVICE_ID = CommonVars.sha1(uuid.toString());
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DEVICE_ID", CommonVars.DEVICE_ID);
            // apply writes in the background; the static field already holds the value.
            editor.apply();
        }
        Log.d("vslog", "DEVICE_ID: " + CommonVars.DEVICE_ID);

        CommonVars.loginUserid = preferences.getString("sys_userid","");
        CommonVars.loginEmail = preferences.getString("sys_useremail","");
        Date date=new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Today as eight digits: year, month, day.
        CommonVars.todayYYYYMMDD = sdf.format(date.getTime());
        CommonVars.saveYYYYMMDD = preferences.getString("sys_yyyymmdd","");
    }

    private void showBottomNav() {
        BottomNavigationView bn = findViewById(R.id.nav_view);
        bn.setVisibility(View.VISIBLE);
    }
    private void hideBottomNav() {
        BottomNavigationView bn = findViewById(R.id.nav_view);
        bn.setVisibility(View.GONE);
    }

    public void setToolbarTitle(String title){
        mActionBar.setTitle(title);
    }

    /**
     * NavHelper pushes first; for an Activity class nothing else changes.
     */
    public void navPush(@NonNull Class<?> clazz, Bundle arg) {
        mNavHelper.navPush(clazz,arg);
        boolean assignable = Activity.class.isAssignableFrom(clazz);
        if(!assignable)
        {
            assignable = Fragment.class.isAssignableFrom(clazz);
            if(assignable)
            {
                // For Fragment classes arg must be non-null, since containsKey is called on it.
                if(arg.containsKey("navTitle"))
                {
                    setToolbarTitle(arg.getString("navTitle"));
                }
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                // A pushed fragment shows the up arrow and hides the bottom bar until navPop
                // reaches the root.
                hideBottomNav();
            }
        }
    }

    public boolean navPop(boolean exit){
        // A remaining depth of 1 or less means the tab root: the up arrow goes away, the tab title
        // returns and the bottom bar shows again.
        if (mNavHelper.navPop(exit) <= 1) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setTitle(currentTitle);
            showBottomNav();
        } else {
            hideBottomNav();
        }
        // Always true, so the up press counts as handled whatever the depth.
        return true;
    }

    public void gotoPage(String url,String title,String iconurl){
        BottomNavigationView navView = findViewById(R.id.nav_view);
        View v1 = navView.findViewById(R.id.navigation_home);
        // Clicking the home view fires the normal tab selection; the cast below assumes home is
        // then the current fragment.
        v1.performClick();
        HomeFragment hf = (HomeFragment) getCurrentWebFragment();
        hf.navigateToUrl(url,title,iconurl);
    }

    // 底部tab切换时候的回调
    @Override
    public void onTabChange(NavHelper.Tab newTab, NavHelper.Tab oldTab) {
    }

}
