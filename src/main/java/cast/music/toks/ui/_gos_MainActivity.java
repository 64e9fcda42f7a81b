/*
 * Main screen with three pages in a ViewPager2 (load, track list, settings), tied to a bottom
 * navigation bar and a toolbar. Tapping a nav item only moves the pager. The pager's page callback
 * then checks the matching nav item and sets the toolbar title, so the selected state has one
 * path. Each resume counts toward an interstitial ad, and back needs two presses within the
 * interval to close.
 */
package cast.music.toks.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cast.music.toks.R;
import cast.music.toks.ui.fragment._gos_LoadMediaFragment;
import cast.music.toks.ui.fragment._gos_SettingsFragment;
import cast.music.toks.ui.fragment._gos_TracksListFragment;
import cast.music.toks.utils._gos_CommonUtils;

import com.appodeal.ads.Appodeal;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class _gos_MainActivity extends _gos_BaseActivity {

    private ViewPager2 viewPager;

    /**
     * Window in milliseconds in which a second back press closes the activity.
     */
    private static final int CONFIRM_TIME_INTERVAL = 3010;
    private long oldMillis;
    private Toolbar toolbar;
    private BottomNavigationView navView;

    /**
     * Counts resumes since the last ad shown. onCreate sets it to 0 before the first onResume, so
     * counting starts from 0.
     */
    private int adsCounter = 12;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._gos_activity_main);
        adsCounter = 0;
        initView();
        initViewPager(_gos_MainActivity.this);
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        toolbar = findViewById(R.id._gos_toolbar);
        toolbar.setTitle(getString(R.string._gos_load_title));
        toolbar.inflateMenu(R.menu._gos_toolbar_menu);
        // Only the instructions item is handled here; any other item goes to the activity's
        // default options handling.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id._gos_inst_act) {
                startInstructionActivity();
                return true;
            }
            return super.onOptionsItemSelected(item);
        });
        navView = findViewById(R.id._gos_bottom_nav_view);
        navView.setOnNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id._gos_navigation_load) {
                viewPager.setCurrentItem(0);
            } else if (itemId == R.id._gos_navigation_tracks) {
                viewPager.setCurrentItem(1);
            } else if (itemId == R.id._gos_navigation_settings) {
                viewPager.setCurrentItem(2);
            }
            // Returning false leaves the item unchecked at this point. onPageSelected checks it
            // once the pager has moved.
            return false;
        });
    }

    private void initViewPager(FragmentActivity context) {
        viewPager = context.findViewById(R.id._gos_pager);
        viewPager.setAdapter(new ViewPagerAdapter(context));
        // With 3 pages, a limit of 5 keeps all of them created while another is shown, so their
        // views and state survive swipes.
        viewPager.setOffscreenPageLimit(5);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) {
                super.onPageSelected(position);
                // position indexes the menu directly, so the menu items must be in the same order
                // as the pages 0, 1 and 2.
                navView.getMenu().getItem(position).setChecked(true);
                if (position == 0) {
                    toolbar.setTitle(getString(R.string._gos_load_title));
                } else if (position == 1) {
                    toolbar.setTitle(getString(R.string._gos_player_title));
                } else if (position == 2) {
                    toolbar.setTitle(getString(R.string._gos_settings_title));
                }
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        checkAds();
    }

    private void startInstructionActivity() {
        startActivity(new Intent(_gos_MainActivity.this, _gos_InstructionActivity.class));
    }

    // Shows an interstitial on every third resume when one is ready.
    private void checkAds() {
        // Any exception from the ad SDK is swallowed, so an ad problem can't break onResume.
        try {
            adsCounter++;
            // Example: the 1st and 2nd resumes only count. On the 3rd, a loaded interstitial is
            // shown and the count drops to 0. If none is loaded, each later resume tries again.
            if (adsCounter > 2) {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(_gos_MainActivity.this, Appodeal.INTERSTITIAL);
                    adsCounter = 0;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * FragmentStateAdapter creates and restores the page fragments itself, by position.
     */
    private class ViewPagerAdapter extends FragmentStateAdapter {

        private static final int PAGES_COUNT = 3;

        ViewPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull @Override public Fragment createFragment(int position) {
            if (position == 0) {
                return new _gos_LoadMediaFragment();
            } else if (position == 1) {
                return new _gos_TracksListFragment();
            } else if (position == 2) {
                return new _gos_SettingsFragment();
            } else {
                // Not reached while getItemCount returns 3; falls back to the load page.
                return new _gos_LoadMediaFragment();
            }
        }

        @Override public int getItemCount() {
            return PAGES_COUNT;
        }
    }

    /**
     * super is not called, so back closes the screen only through checkExit.
     */
    @Override public void onBackPressed() {
        checkExit();
    }

    // A second back press within the interval closes the activity.
    private void checkExit() {
        // oldMillis starts at 0, so the first press always shows the toast.
        if (oldMillis + CONFIRM_TIME_INTERVAL > System.currentTimeMillis()) {
            finish();
        } else {
            _gos_CommonUtils._gos_showToast(R.string._gos_exit_tap_msg, Toast.LENGTH_SHORT, _gos_MainActivity.this);
        }
        // Updated on every press. Example: presses at 0 ms and 2000 ms close (2000 < 3010).
        // Presses at 0 ms and 4000 ms show the toast again and restart the window.
        oldMillis = System.currentTimeMillis();
    }
}
