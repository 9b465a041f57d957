/*
 * Checks installed packages against a semicolon-separated list from manifest metadata, and on a
 * match shows a dialog whose only button ends the process. Otherwise a boolean in the
 * "myActivityName" preferences decides the next step: show the privacy text from assets, or start
 * the activity named in metadata. The agree handler clears that flag before starting the target
 * activity, so later launches skip the dialog. The text runs through initAssets, then getString,
 * then showPrivacy, which renders it as HTML.
 */
package com.velnolix.sdk.velnolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnolix.sdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class PrivacyAgreementActivity extends Activity {

    /**
     * Holds the privacy dialog built in showPrivacy so its window can be sized after it is shown.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The duplicate check runs before the first-run flag is read, so a match blocks both the
        // privacy dialog and the jump, even for a user who agreed earlier.
        if (checkInstallApp()) {
            openDialog();
            return;
        }

        SharedPreferences preferences = getSharedPreferences("myActivityName", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as a first run.
        boolean isFirstRun = preferences.getBoolean("isFirstIn", true);

        //首次启动时显示隐私协议，否则直接进入主页面
        if (isFirstRun) {
            showPrivacy("privacy.txt");
        } else {
            gotoMainActivity();
        }


    }


    //检查指定包名列表中的APP是否安装
    public boolean checkInstallApp() {
        System.out.println("检测是否有已经有相同内容的app---");
        // Stays empty if the lookup throws, which skips the scan and makes the method return
        // false.
        String appNameInfo = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appNameInfo = appInfo.metaData.getString("com.velnolix.sdk.limitAppInfo"); //限制安装的包列表
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        System.out.println("限制安装的包列表---appNameInfo==>" + appNameInfo);


        if (appNameInfo != null && !appNameInfo.isEmpty()) {
            // Entries are compared exactly, without trimming: "a.b;c.d" gives "a.b" and "c.d",
            // while "a.b; c.d" gives " c.d", which matches nothing.
            String[] searcharr = appNameInfo.split(";");

            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // Installed names are lower-cased before comparing, so a list entry containing
                    // capitals never matches.
                    String packagename = packageInfo.packageName.toLowerCase(Locale.ENGLISH);
                    for (int k = 0; k < searcharr.length; k++) {
                        // Returns on the first package found in the list; the result does not
                        // depend on the order of either list.
                        if (packagename.equals(searcharr[k]))
                            return true;
                    }
                }
            }
        }
        return false;
    }


    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrivacyAgreementActivity.this);
        builder.setTitle("应用重复");
        builder.setMessage("检测到您已安装《崛起：终极王者》，因游戏账号互通且版本一致，您可在原游戏进行登陆");
        //设置正面按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        builder.show();

    }


    public void onClickAgree(View view) {
        SharedPreferences preferences = getSharedPreferences("myActivityName", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        // commit writes synchronously, so the flag is stored before the next activity starts.
        editor.commit();
        gotoMainActivity();
    }

    public void gotoMainActivity() {
        try {

            // This default is kept only when the metadata lookup throws; whenever the lookup
            // succeeds, the metadata value replaces it.
            String activityName = "com.velnolix.body.UnityActivity";
            try {
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                activityName = appInfo.metaData.getString("GOToActivityName"); //跳转页面的 Activity

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // Resolving by name means this class has no compile-time reference to the target
            // activity; an unknown name is only logged and nothing starts.
            Class mainActivity = Class.forName(activityName);

            Intent i = new Intent();                                     //创建意图对象

            i.setClass(PrivacyAgreementActivity.this, mainActivity);             //设置跳转对象
            startActivity(i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void onClickDisagree(View view) {
        // Only this activity closes and the flag stays true, so the next launch shows the
        // agreement again.
        finish();
    }


    public void showPrivacy(String path) {
        String content = initAssets(path);        //从assets目录加载隐私协议内容
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_privacy_show, null);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText("用户协议和隐私保护指引");
        title.setTextSize(17);
        TextView tvContent = view.findViewById(R.id.tv_content);
        // Newlines become br tags because HTML collapses plain line breaks; the movement method
        // below makes links in the text clickable.
        tvContent.setText(Html.fromHtml(content.replace("\n", "<br>")));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());         //设置超文本为可点击状态
        tvContent.setTextSize(13);
        dialog = new AlertDialog.Builder(this).setView(view).show();
        // These are set after show() because the builder's show() is what returns the dialog
        // object.
        dialog.setCanceledOnTouchOutside(false);    //设置点击空白处无效
        dialog.setCancelable(false);                //设置返回键无法关闭

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  //获取分辨率对象
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision; a 1080 by 1920 screen gives a 720
        // by 1536 pixel dialog.
        layoutParams.width = displayMetrics.widthPixels * 2 / 3;            //设置dialog的宽高为屏幕的2/3，4/5
        layoutParams.height = displayMetrics.heightPixels * 4 / 5;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置背景色透明
    }


    public String initAssets(String filename) {
        InputStream inputStream = null;
        String content = null;
        try {
            // On IOException the error is logged and null is returned to showPrivacy.
            inputStream = this.getAssets().open(filename);
            content = getString(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // readLine strips line terminators, so each line gets "\n" back; "\r\n" endings come
            // out as "\n", and a last line with no terminator still gains one.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
