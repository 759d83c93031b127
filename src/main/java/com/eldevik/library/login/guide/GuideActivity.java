/*
 * Entry screen that shows a paged set of guide images with dot indicators, plus login and register
 * buttons. Each button opens its screen for a result. When that screen returns WELCOME_TO_MAIN or
 * WELCOME_TO_SET_INFORMATION, this activity passes the same code on to its own caller and closes.
 * Page changes move the highlighted dot, and the pager's start-button callback hides both the
 * pager and the dots.
 */
package com.eldevik.library.login.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.runsdk.activity.DoubleClickToExitActivity;
import com.eldevik.runsdk.ui.PagerDots;

@SuppressLint({"unused", "Registered"})
public class GuideActivity extends DoubleClickToExitActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, GuidePagerAdapter.GuiderPagerInterface {

    // Result codes that LoginActivity and RegisterActivity set on success; they are public so
    // those activities can reference them.
    public static final int WELCOME_TO_MAIN = 42;
    public static final int WELCOME_TO_SET_INFORMATION = 43;
    // Request codes only tag the launches; onActivityResult looks at resultCode alone and ignores
    // which screen answered.
    private static final int GUIDE_TO_LOGIN = 44;
    private static final int GUIDE_TO_REGISTER = 45;

    private ViewPager vp;
    private PagerDots pagerDots;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        Button loginButton = (Button) findViewById(R.id.loginButton);
        Button registerButton = (Button) findViewById(R.id.registerButton);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        vp = (ViewPager) findViewById(R.id.viewpager);
        GuidePagerAdapter vpAdapter = new GuidePagerAdapter(this, this);
        vp.setAdapter(vpAdapter);
        vp.addOnPageChangeListener(this);
        // The dot count comes from the adapter after it is built, so there is one dot per page.
        pagerDots = new PagerDots(this, vpAdapter.getCount());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {
            startActivityForResult(new Intent(GuideActivity.this, LoginActivity.class), GUIDE_TO_LOGIN);
        } else if (v.getId() == R.id.registerButton) {
            startActivityForResult(new Intent(GuideActivity.this, RegisterActivity.class), GUIDE_TO_REGISTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of login, leaves the guide open and sets
        // no result.
        if (resultCode == WELCOME_TO_MAIN || resultCode == WELCOME_TO_SET_INFORMATION) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        pagerDots.setCurrentDot(arg0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onViewPagerStartButtonClick() {
        // INVISIBLE hides both views but keeps their layout space.
        vp.setVisibility(View.INVISIBLE);
        pagerDots.setVisibility(View.INVISIBLE);
    }
}
