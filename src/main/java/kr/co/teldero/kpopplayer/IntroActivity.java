/*
 * Shows a swipeable intro whose pages depend on two flags stored through CommonAPI: eight pages
 * when the first-run flag is set, three what's-new pages when only the what's-new flag is set, and
 * none otherwise. Each page change moves the highlighted dot in the indicator rows and reveals the
 * start button on the last page. Start, or back on the first page, clears both flags. On Android M
 * and later without overlay permission it then opens the system overlay settings and continues in
 * onActivityResult. Otherwise it goes straight to SplashActivity and finishes.
 */
package kr.co.teldero.kpopplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class IntroActivity extends AppCompatActivity {
    private static final String TAG = "IntroActivity";
    /**
     * Identifies the result coming back from the overlay permission settings screen in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 3333;
    private Handler mHandler = new Handler();
    private CommonAPI mCommonAPICls;

    private LinearLayout mPageLayout;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;
    private ImageView mPage5;
    private ImageView mPage6;
    private ImageView mPage7;
    private ImageView mPage8;
    private LinearLayout mLayoutFirstRun;
    private LinearLayout mLayoutWhatsNew;
    private Button mStartBtn;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mCommonAPICls = new CommonAPI(this);

        mPageLayout = (LinearLayout) findViewById(R.id.layout_page);
        mPage1 = (ImageView) findViewById(R.id.iv_first_page);
        mPage2 = (ImageView) findViewById(R.id.iv_second_page);
        mPage3 = (ImageView) findViewById(R.id.iv_third_page);
        mPage4 = (ImageView) findViewById(R.id.iv_fourth_page);
        mPage5 = (ImageView) findViewById(R.id.iv_fifth_page);
        mPage6 = (ImageView) findViewById(R.id.iv_six_page);
        mPage7 = (ImageView) findViewById(R.id.iv_seven_page);
        mPage8 = (ImageView) findViewById(R.id.iv_eight_page);
        mLayoutFirstRun = (LinearLayout) findViewById(R.id.layout_intro);
        mLayoutWhatsNew = (LinearLayout)findViewById(R.id.layout_whats_new);

        // When only the what's-new flag is set, the first-run row is hidden and the sixth dot is
        // lit, because onPageSelected is not called for the page shown at start.
        if (mCommonAPICls.getIsFirstRun()) {
            mLayoutFirstRun.setVisibility(View.VISIBLE);
            mLayoutWhatsNew.setVisibility(View.VISIBLE);
        } else {
            mLayoutFirstRun.setVisibility(View.GONE);
            if (mCommonAPICls.getIsFirstWhatsNew()) {
                mLayoutWhatsNew.setVisibility(View.VISIBLE);
                mPage6.setImageResource(R.drawable.round_cur_page);
            } else {
                mLayoutWhatsNew.setVisibility(View.GONE);
            }
        }
        Log.d(TAG, "+++ mCommonAPICls.getIsFirstWhatsNew() : " + mCommonAPICls.getIsFirstWhatsNew() + " +++");

        mStartBtn = (Button) findViewById(R.id.bt_start);
        mStartBtn.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNGoMain();
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter reads the same flags, so the page count matches the branch taken above.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The true argument makes the pager draw pages in reverse order while the transformer
        // scales and fades them.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // The button is hidden on every selection without animation; only the last page in
                // each mode shows it again.
                mStartBtn.setVisibility(View.INVISIBLE);

                // First-run positions 0 to 7 map to dots mPage1 to mPage8. What's-new positions 0
                // to 2 map to mPage6 to mPage8, so those pages reuse the last three dots; for
                // example, what's-new position 2 lights mPage8 and shows the start button.
                if (mCommonAPICls.getIsFirstRun()) {
                    switch (pos) {
                        case 0:
                            resetPageUI();
                            mPage1.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 1:
                            resetPageUI();
                            mPage2.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 2:
                            resetPageUI();
                            mPage3.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 3:
                            resetPageUI();
                            mPage4.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 4:
                            resetPageUI();
                            mPage5.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 5:
                            resetPageUI();
                            mPage6.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 6:
                            resetPageUI();
                            mPage7.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 7:
                            resetPageUI();
                            mPage8.setImageResource(R.drawable.round_cur_page);
                            // Position 7 is the last of the eight first-run pages, so this is
                            // where the start button appears.
                            showStartBtn();
                            break;
                    }
                } else if (mCommonAPICls.getIsFirstWhatsNew()){
                    switch (pos) {
                        case 0:
                            resetPageUI();
                            mPage6.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 1:
                            resetPageUI();
                            mPage7.setImageResource(R.drawable.round_cur_page);
                            break;
                        case 2:
                            resetPageUI();
                            mPage8.setImageResource(R.drawable.round_cur_page);
                            showStartBtn();
                            break;

                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+++ onDestroy +++");
        // Marks the intro as seen even when the activity is closed without pressing start, so it
        // is not shown again on the next launch. A rotation builds it again and keeps it unseen.
        if (!isChangingConfigurations()) {
            mCommonAPICls.setIsFirstRun();
            mCommonAPICls.setIsFirstWhatsNew();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pressing back button on the first page is same as pressed start button.
        if (mPager.getCurrentItem() == 0) {
            // Start goes through checkNGoMain, so this route also clears the flags and may open
            // the permission screen.
            checkNGoMain();
        } else {
            // On any later page, back moves one page left instead of leaving the activity.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; the permission is tested again directly instead.
        if (requestCode == REQUEST_CODE) {
            Log.d(TAG, "+++ after set permission +++");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Without the permission the user only gets a warning toast, and the app still
                // goes on to SplashActivity.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, getString(R.string.floating_player_not_work), Toast.LENGTH_LONG).show();
                }
            }

            goMainActivity();
        }
    }

    /**
     * Clears both flags first so the intro is not shown again, then goes to SplashActivity either
     * at once or after the overlay settings screen returns.
     */
    private void checkNGoMain() {
        mCommonAPICls.setIsFirstRun();
        mCommonAPICls.setIsFirstWhatsNew();

        // If you don't have to set permission, SplashActivity start directly
        // else IntroActivity start permission setting activity
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getBaseContext())) {
                // The package URI points the settings screen at this app's own overlay entry.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                goMainActivity();
            }
        } else {
            goMainActivity();
        }
    }

    private void goMainActivity() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // With CLEAR_TOP, an existing SplashActivity in the task has the activities above it
        // cleared; finish() then removes this intro from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Zooms out and fades pages as they scroll away from the center.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        /**
         * position is the page's offset from the center: 0 is centered, -1 is one full page to the
         * left and 1 is one full page to the right.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);
            } else if (position <= 1) { // [-1,1]
                // The scale shrinks linearly with distance but never below 0.85, which it reaches
                // once the offset is 0.15 or more.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The translation pulls a shrunken page back toward the center. For example, with
                // a 1000x2000 page at position 0.1, the scale is 0.9, horzMargin is 50 and
                // vertMargin is 100, so the translation is -50 + 50 = 0.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else {
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }

    /**
     * Sets the button invisible, then plays a 300 ms slide down by its own height with a fade out
     * on top of that.
     */
    private void hideStartBtn() {
        mStartBtn.setVisibility(View.INVISIBLE);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(300);
        TranslateAnimation transAni = new TranslateAnimation(0F,0F, 0F, mStartBtn.getHeight());
        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        animSet.addAnimation(transAni);
        animSet.addAnimation(alphaAni);
        mStartBtn.startAnimation(animSet);
    }

    /**
     * Makes the button visible, then slides it up from one button-height below while fading it in
     * over 300 ms.
     */
    private void showStartBtn() {
        mStartBtn.setVisibility(View.VISIBLE);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(300);
        TranslateAnimation transAni = new TranslateAnimation(0F,0F, mStartBtn.getHeight(), 0F);
        AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
        animSet.addAnimation(transAni);
        animSet.addAnimation(alphaAni);
        mStartBtn.startAnimation(animSet);
    }

    /**
     * Sets every dot back to the normal image before the caller lights one. The casts require that
     * both indicator rows hold only ImageView children.
     */
    private void resetPageUI() {
        for (int i = 0; i <mLayoutFirstRun.getChildCount(); i++) {
            ((ImageView)mLayoutFirstRun.getChildAt(i)).setImageResource(R.drawable.round_nor_page);
        }

        // The what's-new row is reset only while it is shown.
        if (mLayoutWhatsNew != null && mLayoutWhatsNew.getVisibility() == View.VISIBLE) {
            for (int i = 0; i <mLayoutWhatsNew.getChildCount(); i++) {
                ((ImageView) mLayoutWhatsNew.getChildAt(i)).setImageResource(R.drawable.round_nor_page);
            }
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "+++ getItem:position : " + position +" +++" );
            // Each call builds a new fragment from the position alone; the fragment reads the
            // flags itself to choose its image.
            return IntroSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            // For example, first run gives 8 pages, what's-new only gives 3, and with both flags
            // cleared the pager is empty.
            return (mCommonAPICls.getIsFirstRun()) ? 8 :((mCommonAPICls.getIsFirstWhatsNew()) ? 3 : 0);
        }
    }

}
