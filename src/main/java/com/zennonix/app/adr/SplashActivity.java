/*
 * Reads the launch advert saved as JSON in the "sessions" preferences and shows its downloaded
 * image full screen. It then starts MainActivity either after three seconds or at once on a tap,
 * and a tap also passes the advert's link. Without a saved advert, or before its image file
 * exists, it starts MainActivity immediately and shows no view. Every path ends in goMain, which
 * cancels the pending timer, copies a tapped notification's extras and finishes the splash.
 */
package com.zennonix.app.adr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;

/**
 * 启动页
 * Shows the launch advert that AndroidInterface.saveLaunchAd stored, when its image has been
 * downloaded, then goes on to MainActivity. A tap on the advert opens its link on Home. A tapped
 * notification's data reach MainActivity as the ext_noti bundle.
 */
public class SplashActivity extends AppCompatActivity {

    // 启动图显示时间(毫秒)
    private static final long AD_SHOW_MILLIS = 3000;

    /**
     * Runs on the main looper so the delayed switch happens on the UI thread. goMain removes
     * mGoMain from this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mGoMain = new Runnable() {
        @Override
        public void run() {
            // Skips the start if the splash is already closing, for example when the user left it
            // before the three seconds were up.
            if (!isFinishing()) {
                goMain("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 读取已保存的启动图 {"src": 图片在网站上的路径, "url": 点击打开的vsapp链接}
        SharedPreferences preferences = getSharedPreferences("sessions", Context.MODE_PRIVATE);
        // The empty default means no advert was ever saved, and the parsing below is skipped.
        String savedAd = preferences.getString("sys_launchad", "");
        File adFile = null;
        String adLink = "";
        if (!"".equals(savedAd)) {
            Map<String, String> adMap = new Gson().fromJson(savedAd, new TypeToken<Map<String, String>>(){}.getType());
            if (adMap.containsKey("src")) {
                String src = adMap.get("src");
                // The file extension comes from src, after its last dot: "/upload/launch/ad1.png"
                // gives files/launchad.png. If src has no dot, lastIndexOf returns -1 and the
                // whole src becomes the extension.
                adFile = new File(getFilesDir(), "launchad." + src.substring(src.lastIndexOf(".") + 1));
                // The url entry may be absent, which gives null here; goMain treats null like an
                // empty link.
                adLink = adMap.get("url");
            }
        }

        // The image is downloaded separately, so an advert whose file is not on disk yet is
        // skipped for this start.
        if (adFile != null && adFile.exists()) {
            ImageView adView = new ImageView(this);
            adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adView.setImageBitmap(BitmapFactory.decodeFile(adFile.getAbsolutePath()));
            // A final copy is needed because the anonymous listener below captures it.
            final String link = adLink;
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain(link);
                }
            });
            setContentView(adView);
            // The timer is posted only once the advert is on screen. A tap's goMain removes it, so
            // it cannot start a second MainActivity.
            mHandler.postDelayed(mGoMain, AD_SHOW_MILLIS);
        } else {
            goMain("");
        }
    }

    private void goMain(String launchLink) {
        // Without this removal, a tap followed by the three-second timer would start MainActivity
        // twice.
        mHandler.removeCallbacks(mGoMain);
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity gets launch_link only for a real link; null and "" both leave it out.
        if (launchLink != null && !"".equals(launchLink)) {
            intent.putExtra("launch_link", launchLink);
        }
        // 点击通知启动时，通知数据(title, body, url)交给MainActivity
        if (getIntent().hasExtra("url")) {
            // The whole original extras bundle (title, body, url) is nested under one key, not
            // just the url.
            intent.putExtra("ext_noti", getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, so Back on the main screen does not
        // return here.
        finish();
    }
}
