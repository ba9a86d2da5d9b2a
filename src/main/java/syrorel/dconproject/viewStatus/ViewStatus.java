package syrorel.dconproject.viewStatus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import syrorel.dconproject.JavaBean;
import syrorel.dconproject.R;

/**
 * Status of the unit in three tabs: unit details, alert settings and protection/mode settings.
 * The tabs read the packets cached in JavaBean themselves; this screen only hosts them and
 * repaints a tab from JavaBean when it is selected, so a tab shows packets that came in while
 * another tab was open.
 */
public class ViewStatus extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabOneStatusView tabOne;
    private TabTwoStatusView tabTwo;
    private TabThreeStatusView tabThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);

        viewPager = findViewById(R.id.viewStatusPagerID);
        tabLayout = findViewById(R.id.viewStatusTabLayoutID);
        setTitle(JavaBean.getFieldName());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tabOne = new TabOneStatusView();
        tabTwo = new TabTwoStatusView();
        tabThree = new TabThreeStatusView();

        viewPager.setAdapter(new StatusPagerAdapter(getSupportFragmentManager()));
        // All three pages stay alive, so switching tabs never rebuilds a page.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        pageChange();
    }

    private void pageChange() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                repaintTab(position);
            }
        });
    }

    /**
     * A tab is repainted only once its view exists. After the activity is recreated the pager
     * restores its own fragment instances, and the adapter points the fields above at them.
     */
    private void repaintTab(int position) {
        switch (position) {
            case 0:
                if (tabOne.getView() != null) {
                    tabOne.repaintAll();
                }
                break;
            case 1:
                if (tabTwo.getView() != null) {
                    tabTwo.setData();
                    tabTwo.setPacketLiveData();
                }
                break;
            case 2:
                if (tabThree.getView() != null) {
                    tabThree.setPacketLiveData();
                    tabThree.setPacket1Data();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class StatusPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"Unit", "Alert", "Settings"};

        StatusPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return tabOne;
                case 1:
                    return tabTwo;
                default:
                    return tabThree;
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    tabOne = (TabOneStatusView) item;
                    break;
                case 1:
                    tabTwo = (TabTwoStatusView) item;
                    break;
                default:
                    tabThree = (TabThreeStatusView) item;
                    break;
            }
            return item;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
