/*
 * Bridges calls from page JavaScript into the native app for the web page held by the fragment.
 * Bridge methods are called on the WebView's JavaBridge thread, not the UI thread, so dialogs,
 * navigation and fragment calls are posted through the main-looper handler. Several methods cast
 * the held fragment to a concrete type, some after checking its simple class name and some without
 * a check. Login and the launch image share the "sessions" preferences file with CommonVars. The
 * location manager and listener are created on the first getLocation call and reused, and both
 * stopLocation and the listener itself remove the updates.
 */
package com.zennonix.app.adr.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.zennonix.app.adr.MainActivity;
import com.zennonix.app.adr.fragment.AlbumFragment;
import com.zennonix.app.adr.fragment.VsWebFragment;
import com.zennonix.app.adr.modules.info.ClassFragment;
import com.zennonix.app.adr.modules.info.MapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class AndroidInterface {

    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread in the order it was
     * posted.
     */
    protected  Handler deliver    = new Handler(Looper.getMainLooper());
    /**
     * The two-argument constructor sets these; methods that use the fragment need it, because the
     * no-argument constructor leaves them null.
     */
    protected  AgentWeb agent;
    protected  Fragment fragment;

    /**
     * Null until the first getLocation call; stopLocation does nothing while either of these
     * fields is still null.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    public AndroidInterface(){
    }
    public AndroidInterface(AgentWeb agent, Fragment fragment){
        this.agent   = agent;
        this.fragment = fragment;
    }

    /**
     * * 网络是否被限制
     * @return true/false
     */
    @JavascriptInterface
    public boolean isGoogleUnreachable(){
        // Reads the static flag that GoogleTester writes; it starts true, so it reports
        // unreachable until a test gets a status below 400.
        return CommonVars.isGoogleUnreachable;
    }

    @JavascriptInterface
    public void appprint(final String msg) {
        // The posted log runs on the main thread and the log after it runs on the calling thread,
        // so the two thread names can be compared.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Log.d("vslog", "main Thread:"+Thread.currentThread());
                Log.d("vslog", msg);
            }
        });
        Log.d("vslog", "Thread:"+Thread.currentThread());
    }

    @JavascriptInterface
    public void removeWebviewCache(Boolean clearCache){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the main thread with the fragment's context; the
                // clearCache argument plays no part in what happens.
                new AlertDialog.Builder(fragment.getContext()).setTitle("提示")
                        .setMessage("您确定要清除缓存吗？")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Only OK clears the cache, and it needs the fragment to be a
                            // VsWebFragment or the cast throws ClassCastException.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((VsWebFragment) fragment).toCleanWebCache();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

    }

    @JavascriptInterface
    public void navigationPop(boolean pop){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // Inside MainActivity the back step is left to navPop; any other host activity
                    // is finished and the navigation helper reloads the current fragment's page.
                    // Any exception, such as getActivity() returning null after detach, is caught
                    // and ignored.
                    if (fragment.getActivity().getClass().getSimpleName().equals("MainActivity")) {
                        ((MainActivity) fragment.getActivity()).navPop(false);
                    }else{
                        fragment.getActivity().finish();
                        CommonVars.navHelper.reloadCurrentFragmentWeb();
                    }
                }catch (Exception e){
                }
            }
        });

    }

    @JavascriptInterface
    public void login(final String userid, final String email, final String extra1, final String extra2){
        // The user id and email are stored on the bridge thread before anything is posted, so they
        // are saved even if the posted navigation fails.
        CommonVars.setLoginInfo(fragment.getActivity(), userid, email);
        // Cookies for the app host are handed to the fragment, and then the page is left in the
        // same way as in navigationPop.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                ((VsWebFragment) fragment).saveCookies(AgentWebConfig.getCookiesByUrl("https://www.app-host.example"));
                if (fragment.getActivity().getClass().getSimpleName().equals("MainActivity")) {
                    ((MainActivity) fragment.getActivity()).navPop(false);
                }else{
                    fragment.getActivity().finish();
                    CommonVars.navHelper.reloadCurrentFragmentWeb();
                }
            }
        });

    }

    @JavascriptInterface
    public void chooseImage(String str){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // Matching by simple class name means that any other fragment ignores the call.
                if ("AlbumFragment".equals(fragment.getClass().getSimpleName())) {
                    ((AlbumFragment) fragment).confirmImageChoose();
                }
            }
        });

    }

    @JavascriptInterface
    public void shareAction(final String cid, final String cname, String extra){
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // Passes the chosen id and name only when the fragment is a ClassFragment, and
                // otherwise does nothing.
                if ("ClassFragment".equals(fragment.getClass().getSimpleName())) {
                    ((ClassFragment) fragment).confirmClassChoose(cid, cname);
                }
            }
        });

    }

    /**
     * 保存并更新启动图
     */
    @JavascriptInterface
    public void saveLaunchAd(final String launchad) {
        // An empty string is dropped before any parsing; otherwise the JSON is parsed on the main
        // thread.
        if (!"".equals(launchad)) {
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    Type mType = new TypeToken<Map<String, String>>(){}.getType();
                    // Expects a flat JSON object of string values; malformed JSON makes Gson throw
                    // inside the posted Runnable.
                    Map<String, String> adMap = gson.fromJson(launchad, mType);
                    Boolean isNew = true;
                    SharedPreferences preferences = fragment.getActivity().getSharedPreferences("sessions", Context.MODE_PRIVATE);
                    String savedAd = preferences.getString("sys_launchad", "");
                    // The ad counts as old only when the whole JSON string matches the stored one
                    // exactly, so the same fields in another order still count as new.
                    if (!"".equals(savedAd)) {
                        if (launchad.equals(savedAd)) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        Log.d("vslog", "save runad: "+launchad);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("sys_launchad", launchad);
                        editor.apply();
                        editor.commit();
                    }
                    if (adMap.containsKey("src")) {
                        // The src path is joined to the host, and the extension is whatever
                        // follows the last dot, e.g. "/img/ad.jpg" gives "jpg" and the file
                        // "launchad.jpg" in the files directory.
                        String srcUrl = "https://www.app-host.example" + adMap.get("src");
                        String fileType = srcUrl.substring(srcUrl.lastIndexOf(".") + 1);
                        String savePath = fragment.getContext().getFilesDir().getAbsolutePath() + "/launchad." + fileType;

                        File taregetAdFile = new File(savePath);
                        // For example, the same JSON sent twice with the image already on disk
                        // starts no download, while a new JSON always downloads again.
                        if (taregetAdFile.exists() == false || isNew) {
                            Log.d("vslog", "Download to: "+savePath);
                            // Runs the blocking download off the main thread, with the URL as
                            // argument 0 and the path as argument 1.
                            new Downloader().execute(srcUrl, savePath);
                        }
                    }
                }
            });
        }
    }

    /**
     * GPS停止定位
     *
     */
    @JavascriptInterface
    public void stopLocation(){
        if (null != this.locationManager  && null != this.locationListener){
            // Updates are removed on the calling thread, and only the MapFragment notice is posted
            // to the main thread.
            locationManager.removeUpdates(locationListener);
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    if ("MapFragment".equals(fragment.getClass().getSimpleName())) {
                        ((MapFragment)fragment).stopLocation();
                    }
                }
            });
        }
    }

    /**
     * GPS定位
     *
     */
    @JavascriptInterface
    public void getLocation(){
        if (null == this.locationManager) {
            locationManager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        }

        // The listener is made once and kept, so repeated getLocation calls register the same
        // object.
        if(null == this.locationListener) {
            // 定义一个位置监听器
            locationListener = new LocationListener() {
                // 位置变化时传给地图页面，并停止更新
                @Override
                public void onLocationChanged(Location currLc) {
                    Log.d("vslog", "getLongitude: " + String.valueOf(currLc.getLongitude()));
                    Log.d("vslog", "getLatitude: " + String.valueOf(currLc.getLatitude()));
                    Log.d("vslog", "getAccuracy: " + String.valueOf(currLc.getAccuracy()));
                    deliver.post(new Runnable() {
                        @Override
                        public void run() {
                            // Longitude, latitude and accuracy are passed as strings, and the
                            // listener then unregisters, so a MapFragment receives one fix for
                            // each getLocation call. Any other fragment type leaves the updates
                            // running.
                            if ("MapFragment".equals(fragment.getClass().getSimpleName())) {
                                ((MapFragment)fragment).setLocation(String.valueOf(currLc.getLongitude()), String.valueOf(currLc.getLatitude()), String.valueOf(currLc.getAccuracy()));
                                    if (null != locationManager  && null != locationListener){
                                        locationManager.removeUpdates(locationListener);
                                    }
                            }
                        }
                    });

                }

                // GPS状态变化时记录日志
                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    Log.d("vslog", provider + " status: " + status);
                }

                // GPS禁用时记录日志
                @Override
                public void onProviderDisabled(String provider) {
                    Log.d("vslog", provider + " disabled.");
                }

                // GPS启用时记录日志
                @Override
                public void onProviderEnabled(String provider) {
                    Log.d("vslog", provider + " enabled.");
                }
            };
        }

        // 检查权限
        if (PackageManager.PERMISSION_GRANTED ==
                fragment.getActivity().getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", fragment.getActivity().getPackageName())) {
            // With ACCESS_FINE_LOCATION granted, GPS updates are requested with no minimum time or
            // distance, so the first fix arrives as soon as GPS has one.
            Log.d("vslog", "requestLocationUpdates: GPS_PROVIDER");
            // 注册位置监听器
            // 参数一：provider -- 字符串，它表明了接收警告信息的位置提供者；
            // 参数二：minTime -- 整数，表示侦听器接收通知动作之间的最低时间间隔(单位为ms);
            // 参数三：minDistance 位置之间最低距离(单位为 m);
            // 参数四：listener -- 侦听器，用来接收位置信息;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else {
            Log.d("vslog", "No Permission: ACCESS_FINE_LOCATION");
            // Request code 1 asks the user for the permission; this call registers no listener in
            // this case.
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
        }

    }

    /**
     * Blocks the calling thread, so it is run through Downloader. All failures are logged and
     * swallowed, and the caller gets no result.
     */
    public void  DownloadFileFromWeb(String urlstr, String newfileName) {
        try {
            long startTime = System.currentTimeMillis();
            Log.i("DOWNLOAD", "startTime=" + startTime);
            //建立一个URL对象
            URL url = new URL(urlstr);
            //建立一个远程连接句柄，此时尚未真正连接
            URLConnection conn = url.openConnection();
            //开始实际的连接
            conn.connect();

            //得到输入流
            InputStream inputStream = conn.getInputStream();
            // A length of 0 or less, which includes the -1 returned when the server sends no
            // length, aborts before any file is written.
            if (conn.getContentLength() <= 0)
                throw new RuntimeException("无法获知文件大小 ");
            if (inputStream == null)
                throw new RuntimeException("stream is null");

            // Written beside its path first, so a broken download leaves no image there and is fetched again.
            FileOutputStream fout = new FileOutputStream(newfileName + ".part");

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int size ;
            while ((size = inputStream.read(buffer)) != -1) { // 从下载数据到文件中
                fout.write(buffer, 0, size);
            }
            fout.close();
            // Moves the finished file onto the path that saveLaunchAd checks with exists().
            new File(newfileName + ".part").renameTo(new File(newfileName));
            Log.i("DOWNLOAD", "download success");
            Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
            inputStream.close();
        } catch (Exception e) {
            Log.e("DOWNLOAD", "error: " + e.getMessage(), e);
        }
    }

    /**
     * Being an inner class, it calls the enclosing instance's DownloadFileFromWeb; it expects
     * exactly two arguments, the URL and then the target path.
     */
    class Downloader extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            DownloadFileFromWeb(strings[0], strings[1]);
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

}
