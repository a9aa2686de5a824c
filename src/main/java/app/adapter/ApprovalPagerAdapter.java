/*
 * Shows a fixed list of fragments in a ViewPager and tells the hosting activity which page became
 * current so it can update its own tabs. The constructor registers the adapter as the pager's
 * page-change listener, sets how many pages stay loaded and copies the fragment list. On each page
 * selection, onPageSelected tests the activity against seven known activity types and calls the
 * matching tab method with the new index. getCount and getItem both read the copied list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jalbero.mobileplatform.aloneApproval.AloneApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.aloneApproval.EntrustApprovalActivity;
import com.jalbero.mobileplatform.approval.ApprovalMainActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendFileDetailActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendManageActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendRecordManageActivity;

import java.util.ArrayList;

/**
 * ViewPager页面适配器
 */
public class ApprovalPagerAdapter extends FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener {

    private AppCompatActivity activity;
    /**
     * Holds copies of the references from the caller's list, so adding to or removing from that
     * list later does not change getCount; the fragment objects themselves are shared.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    public ApprovalPagerAdapter(AppCompatActivity activity, ViewPager viewPager, ArrayList<Fragment> fragments) {
        // The activity passes its own getSupportFragmentManager() result to the superclass.
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.viewPager = viewPager;
        // setOnPageChangeListener keeps a single listener, so this replaces any listener set on
        // the pager before.
        this.viewPager.setOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive; with four or fewer
        // fragments, every page stays loaded from any position.
        this.viewPager.setOffscreenPageLimit(3);

        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @SuppressLint("InflateParams")
    @Override
    public void onPageSelected(int i) {
        // The index is passed unchanged, and each activity type has its own method name for it; an
        // activity of any other type gets no notification.
        if (activity instanceof AloneApprovalActivity) {
            ((AloneApprovalActivity) activity).selectTab(i);
        }

        if (activity instanceof DecodeDetailActivity) {
            ((DecodeDetailActivity) activity).switchTab(i);
        }

        if (activity instanceof EntrustApprovalActivity) {
            ((EntrustApprovalActivity) activity).updateTabColors(i);
        }

        if (activity instanceof ApprovalMainActivity) {
            ((ApprovalMainActivity) activity).selectTab(i);
        }

        if (activity instanceof OutSendManageActivity) {
            ((OutSendManageActivity) activity).switchTab(i);
        }

        if (activity instanceof OutSendRecordManageActivity) {
            ((OutSendRecordManageActivity) activity).updateTabs(i);
        }

        if (activity instanceof OutSendFileDetailActivity) {
            ((OutSendFileDetailActivity) activity).switchTab(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public int getCount() {
        // The count is fixed at construction because no method replaces or edits the list
        // afterwards.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
