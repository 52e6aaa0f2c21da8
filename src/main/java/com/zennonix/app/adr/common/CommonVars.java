/*
 * Holds app-wide static state: the login identity, device id and token, day stamps, a reachability
 * flag, the navigation helper and the main activity, together with the network tasks that read it.
 * Each registerDeviceToVs call starts a reachability test, and it sends the device registration
 * only when the saved day differs from today and a device id exists. Before sending, it stamps the
 * day in memory and, when an activity is set, in the "sessions" preferences. setLoginInfo clears
 * the in-memory stamp, so the next registerDeviceToVs call sends again with the new user id.
 */
package com.zennonix.app.adr.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zennonix.app.adr.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class CommonVars {
    /**
     * The day of the last registration attempt, compared with todayYYYYMMDD to allow one send per
     * day value.
     */
    public static String saveYYYYMMDD = "";
    public static String todayYYYYMMDD = "";
    public static String DEVICE_TOKEN = "";
    public static String DEVICE_ID = "";
    public static String loginUserid = "";
    public static String loginEmail = "";
    /**
     * Starts true, so the app is treated as offline from the test service until a GoogleTester run
     * succeeds.
     */
    public static Boolean isGoogleUnreachable = true;

    public static NavHelper navHelper;
    public static MainActivity mActivity;

    /**
     * Returns lowercase hex, two digits per byte, for 40 characters in all. Any exception,
     * including a NullPointerException on null input, returns "".
     */
    public static String sha1(String inStr) {
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA1");
            byte[] byteArray = inStr.getBytes();
            byte[] sha1Bytes = sha.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            int val;
            for (int i = 0; i < sha1Bytes.length; i++) {
                // Masking turns a signed byte such as -1 into 255, so it becomes "ff" rather than
                // a negative value.
                val = sha1Bytes[i] & 0xff;
                // Pads single-digit values, so byte 10 becomes "0a" instead of "a" and every byte
                // keeps two characters.
                if (val < 16) {
                    hexValue.append( "0" + Integer.toHexString(val));
                }else{
                    hexValue.append(Integer.toHexString(val));
                }
            }
            return hexValue.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setLoginInfo(Activity activity, String userid, String email) {
        loginUserid = userid;
        loginEmail  = email;
        // Clearing the stamp makes the next registerDeviceToVs call send again, now with the new
        // user id.
        saveYYYYMMDD = "";
        SharedPreferences preferences = activity.getSharedPreferences("sessions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sys_userid", loginUserid);
        editor.putString("sys_useremail", loginEmail);
        editor.apply();
        editor.commit();
    }

    public static void setDeviceToken(String token) {
        DEVICE_TOKEN = token;
    }

    public static void registerDeviceToVs() {
        // Starts on every call, even when the daily check below returns early.
        new GoogleTester().execute();
        if (CommonVars.todayYYYYMMDD.equals(CommonVars.saveYYYYMMDD)) {
            return;
        }
        if ("".equals(CommonVars.DEVICE_ID)) {
            return;
        }
        // The day is stamped before the request is sent, so a request that fails is not retried
        // for the same day value.
        CommonVars.saveYYYYMMDD = CommonVars.todayYYYYMMDD;

        // The stamp is saved to disk only once mActivity is set; otherwise it lasts only in
        // memory.
        if (CommonVars.mActivity != null){
            SharedPreferences preferences = CommonVars.mActivity.getSharedPreferences("sessions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("sys_yyyymmdd", CommonVars.saveYYYYMMDD);
            editor.apply();
            editor.commit();
        }

        new DeviceRegister().execute();
    }

    public static class DeviceRegister extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            execRegisterDevice();
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }

        protected void execRegisterDevice() {
            // A form body of did, dtype fixed to "a", dtoken and userid, built from the static
            // values as they are when the task runs.
            String param = "did=" + CommonVars.DEVICE_ID + "&dtype=a&dtoken=" + CommonVars.DEVICE_TOKEN + "&userid=" + CommonVars.loginUserid;
            try {
                URL realUrl = new URL("https://www.app-host.example/appapi/device");

                // 打开和URL之间的连接
                URLConnection conn = realUrl.openConnection();
                // 设置通用的请求属性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                // 发送POST请求必须设置如下两行
                conn.setDoOutput(true);
                // setDoOutput makes HttpURLConnection send the body as a POST instead of a GET.
                conn.setDoInput(true);
                // 获取URLConnection对象对应的输出流
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(param);
                // flush输出流的缓冲
                out.flush();
                // 定义BufferedReader输入流来读取URL的响应
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));
                // Reading the response to the end completes the exchange; the text gathered is not
                // used afterwards.
                String result = "";
                String line;
                while ((line = in.readLine()) != null) {
                    result += "\n" + line;
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络测试
     */
    public static class GoogleTester extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            execGoogleTest();
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }

        /**
         * A 15-second connect and read timeout keeps the task from hanging. Redirects are
         * followed, so the final status decides the result.
         */
        protected void execGoogleTest() {
            try {
                URL realUrl = new URL("https://google.com");
                // 打开和URL之间的连接
                URLConnection conn = realUrl.openConnection();
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setUseCaches(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setConnectTimeout(15000);
                httpConn.setReadTimeout(15000);
                try {
                    httpConn.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    isGoogleUnreachable = true;
                }
                int responseCode = httpConn.getResponseCode();
                // Status codes 100 to 399 count as reachable, so 200 or an unfollowed 302 set
                // false, while 404, 500 or any exception set true.
                if ((responseCode >= 100) && (responseCode < 400)) {
                    isGoogleUnreachable = false;
                }else{
                    isGoogleUnreachable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isGoogleUnreachable = true;
            }
            if (isGoogleUnreachable) {
                Log.d("VanOk", "测试google.com异常");
            }else{
                Log.d("VanOk", "测试google.com正常");
            }
        }
    }

}
