/*
 * Drives the start screen. onCreate fills the local database on a background thread while a
 * progress dialog is shown. For a logged-in user it then starts two server requests; otherwise,
 * after one second, it opens GuideActivity and waits for a result. That result marks the user
 * logged in and leads either to the same two requests or to toSetInformationActivity. Each request
 * callback goes through finishOneDownload, which counts completions and calls toMainActivity once
 * both have arrived, and subclasses supply both navigation targets.
 */
package com.eldevik.library.login.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runDataInit.SqliteInitiator;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sync.GetCursorSync;
import com.eldevik.runsdk.sync.GetUserInfoSync;
import com.igexin.sdk.PushManager;

public abstract class WelcomeActivity extends Activity implements GetUserInfoSync.GetUserInfoInterface, GetCursorSync.GetCursorInterface {

    private static final int WELCOME_TO_GUIDE = 1001;           // 欢迎页到引导页
    private static final int SHOW_DIALOG = 1002;
    private static final int DISMISS_DIALOG = 1003;

    /**
     * Counts finished requests for the current startSync; startSync resets it to 0 and
     * finishOneDownload compares it against 2.
     */
    private int downloadFinishNum;
    private ProgressDialog initDataDialog;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread, so DISMISS_DIALOG sent from the database thread is handled there.
     */
    private final Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_DIALOG:{
                    // initDataDialog must already exist here; onCreate assigns it before
                    // initDatabase sends SHOW_DIALOG.
                    initDataDialog.setMessage(getString(R.string.initializing_data));
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;
                }
                case DISMISS_DIALOG:{
                    initDataDialog.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        // When the launch intent only brings an existing task to the front, this instance finishes
        // at once and none of the setup below runs, push initialization included.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }else {

            initDataDialog = new ProgressDialog(this);
            // 初始化WeCoach必要的数据
            initDatabase();

            // 如果已经登录，拉取数据
            if (PreferencesManager.isLogin()) {
                // The sync starts as soon as initDatabase returns, while the database thread may
                // still be running; the two are not ordered against each other.
                startSync();
            } else {         // 启动引导页
                toGuideActivity();
            }

            // 初始化推送SDK
            PushManager.getInstance().initialize(this.getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The login flag is set for any result code from the guide, even one that matches neither
        // branch below.
        if (requestCode == WELCOME_TO_GUIDE) {
            PreferencesManager.setIsLogin(true);            // 已登录
            if (resultCode == GuideActivity.WELCOME_TO_MAIN) {
                startSync();                                // 拉取服务器数据
            }else if (resultCode == GuideActivity.WELCOME_TO_SET_INFORMATION) {
                toSetInformationActivity();
            }
        }
    }

    @Override
    public void onGetCursorFinished(int code, String warnInfo) {
        // The code and warning text are ignored, so a failed request counts as finished just like
        // a successful one.
        finishOneDownload();
    }

    @Override
    public void onGetUserInfoFinished(int code, String warnInfo) {
        finishOneDownload();
    }

    /**
     * 获取用户信息请求
     */
    private void syncGetUserInfo() {
        GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
        CookieRequest request = getUserInfoSync.getGetUserInfoModel();
        // This activity is passed in as the GetUserInfoInterface, and its onGetUserInfoFinished
        // counts the completion.
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    /**
     * 拉取数据，游标请求
     */
    private void syncGetCursor(){
        GetCursorSync getCursorSync = new GetCursorSync(this);
        CookieRequest request = getCursorSync.getGetCursorRequest();
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    /**
     * 确保多线程同时完成下载后，调用 {@link WelcomeActivity#toMainActivity()} 切换页面
     * 只会调用一次
     */
    private synchronized void finishOneDownload() {
        // It is synchronized so that two callbacks on different threads cannot both read the old
        // count. With the == test, the second completion (count 2) navigates, and any later call
        // (count 3) does not.
        this.downloadFinishNum += 1;
        // 同时下载完成时才切换到主页
        if (this.downloadFinishNum == 2) {
            toMainActivity();
        }
    }

    private void initDatabase(){
        // 显示dialog
        dialogHandler.sendEmptyMessage(SHOW_DIALOG);
        new Thread(){
            @Override
            public void run() {
                // 初始化数据库
                SqliteInitiator.initWecoachData(WelcomeActivity.this);
                // 取消dialog
                dialogHandler.sendEmptyMessage(DISMISS_DIALOG);
            }
        }.start();
    }

    /**
     * 切换到引导页
     */
    private void toGuideActivity() {
        // This Handler is created in onCreate on the main thread, so startActivityForResult runs
        // there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                startActivityForResult(intent, WELCOME_TO_GUIDE);
            }
        }, 1000);
    }

    /**
     * 开始拉取数据，修改必要的状态
     */
    private void startSync() {
        // 下载前，初始化下载数据
        downloadFinishNum = 0;
        // 拉取数据
        syncGetUserInfo();
        syncGetCursor();
    }

    /**
     * 跳转到主界面
     */
    protected abstract void toMainActivity();

    /**
     * 跳转到设置用户信息界面
     */
    protected abstract void toSetInformationActivity();
}
