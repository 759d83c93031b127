/*
 * About screen that shows the current app version and a terms of use link. Tapping the link opens
 * the in-app web view with the terms page address and a title passed as Bundle extras, and a top
 * bar gets the screen title.
 */
package com.eldevik.library.setting.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.sdk.activity.WebViewActivity;
import com.eldevik.library.sdk.utils.VersionUtils;
import com.eldevik.library.setting.R;
import com.eldevik.runsdk.ui.TopBar;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

        // 设置版本号
        TextView versionNumber = (TextView) findViewById(R.id.versionTextView);
        versionNumber.setText(getString(R.string.current_version) + " " + VersionUtils.getVersion());

        // 使用协议
        findViewById(R.id.termOfUseTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // WebViewActivity is given the web_view_url and web_view_title keys, the same keys
                // the resting heart rate screen uses for its help page.
                bundle.putString("web_view_url", "http://company.example/protocol/terms.html");
                bundle.putString("web_view_title", getString(R.string.term_of_use));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 标题栏
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.about));
    }

}
