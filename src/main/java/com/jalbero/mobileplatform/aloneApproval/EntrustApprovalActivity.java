/*
 * Shows two paged delegation lists: the user's own delegations and those delegated to the user.
 * They sit in a shared three-slot tab layout whose middle slot is hidden. initTabs connects the
 * tab clicks to switchTab and fills the pager. currentTab, set by both switchTab and
 * updateTabColors, decides which fragment the actions of the "more" menu go to. The menu offers
 * adding a delegation, deleting (on the first tab only) and a filter submenu. A local
 * UpdateReceiver is registered in onCreate and unregistered in onDestroy, and while the
 * BottomMenuWindow is showing, tab switches and recoloring are ignored.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.viewer.CustomViewPager;

import java.util.ArrayList;

import app.adapter.ApprovalPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import app.manager.BottomMenuWindow;
import app.manager.PopupMenu;
import outsend.ui.EntrustApprovalListFragment;
import outsend.ui.MyApprovalListFragment;

/**
 * 委托列表页面，包含“我的委托”和“委托给我”界面，可翻页
 */
public class EntrustApprovalActivity extends BaseActivity {
    /**
     * The layout has three tab slots; initTabs hides the ctrl slot, so only base and flow are
     * visible.
     */
    private TextView baseTab, ctrlTab, flowTab;
    private LinearLayout baseIndicator, ctrlIndicator, flowIndicator;
    private CustomViewPager viewPager;
    /**
     * Page that the menu actions target: 0 for own delegations, 1 for delegations to me.
     */
    private int currentTab;
    /**
     * When true, switchTab swaps positions 1 and 2, and updateTabColors colors all three slots
     * instead of two.
     */
    private boolean splitMode;
    /**
     * Built on the first press of "more" and reused on every later press.
     */
    private PopupMenu moreMenu;
    // fragment界面
    private final MyApprovalListFragment myCommissionFragment = new MyApprovalListFragment();
    private final EntrustApprovalListFragment entrustToMeFragment = new EntrustApprovalListFragment();
    /**
     * Page order matters: index 0 is myCommissionFragment and index 1 is entrustToMeFragment,
     * matching the values of currentTab.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    // 更新广播接收器
    private UpdateReceiver updateReceiver;

    /**
     * 注册广播监听者
     */
    private void registerUpdateReceiver() {
        // Registered with LocalBroadcastManager, the same channel EntrustAddActivity uses to
        // announce a saved delegation; onDestroy removes it.
        updateReceiver = new UpdateReceiver(this);
        IntentFilter filter = updateReceiver.createFilter();
        LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(this);
        broadcastHelper.registerReceiver(updateReceiver, filter);
    }

    /**
     * 初始化“更多”按钮菜单
     */
    private void initMoreMenu() {
        setTitleAction(0, -11, getString(R.string.entrustManage), null);
        setTitleAction(-1, -11, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleAction(1, -11, getString(R.string.more), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built only once. Its button listeners read currentTab when they are
                // clicked, so they follow tab changes made after the popup was built.
                if (moreMenu == null) {
                    moreMenu = new PopupMenu(EntrustApprovalActivity.this);
                    moreMenu.hideFourthText();
                    moreMenu.hideFifthText();
                    moreMenu.hideSixthText();
                    moreMenu.hideFourthDivider();
                    moreMenu.hideFifthDivider();
                    moreMenu.hideSixthDivider();
                    if (currentTab == 0) {
                        moreMenu.showSecondText();
                    } else {
                        moreMenu.hideSecondText();
                    }
                    moreMenu.setFirstButton(getString(R.string.addCommission),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(EntrustApprovalActivity.this,
                                            EntrustAddActivity.class));
                                    moreMenu.dismiss();
                                }
                            });
                    moreMenu.setSecondButton(getString(R.string.deleteCommission),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (currentTab == 0) {
                                        myCommissionFragment.showEditActions();
                                    } else {
                                        entrustToMeFragment.showEditActions();
                                    }
                                    moreMenu.dismiss();
                                }
                            });
                    moreMenu.setThirdButton(getString(R.string.filter_title),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Turns the same popup into the filter submenu in place,
                                    // hiding the first three items and showing items four to six.
                                    moreMenu.showFourthText();
                                    moreMenu.showFifthText();
                                    moreMenu.showSixthText();
                                    moreMenu.hideFirstText();
                                    moreMenu.hideSecondText();
                                    moreMenu.hideThirdText();
                                    moreMenu.hideSecondDivider();
                                    moreMenu.hideThirdDivider();
                                    moreMenu.hideFourthDivider();
                                    moreMenu.showFifthDivider();
                                    moreMenu.showSixthDivider();
                                }
                            });
                    moreMenu.setFourthButton(getString(R.string.show_effective),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The filter strings "true", "false" and "AllMsg" go with the
                                    // show_effective, show_over and show_all labels.
                                    if (currentTab == 0) {
                                        myCommissionFragment.searchApprovals("true");
                                    } else {
                                        entrustToMeFragment.searchApprovals("true");
                                    }
                                    moreMenu.dismiss();
                                }
                            });
                    moreMenu.setFifthButton(getString(R.string.show_over),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (currentTab == 0) {
                                        myCommissionFragment.searchApprovals("false");
                                    } else {
                                        entrustToMeFragment.searchApprovals("false");
                                    }
                                    moreMenu.dismiss();
                                }
                            });
                    moreMenu.setSixthButton(getString(R.string.show_all),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (currentTab == 0) {
                                        myCommissionFragment.searchApprovals("AllMsg");
                                    } else {
                                        entrustToMeFragment.searchApprovals("AllMsg");
                                    }
                                    moreMenu.dismiss();
                                }
                            });
                }
                // Restores the main view each time the menu opens, because the filter button may
                // have left the popup showing only the filter items.
                moreMenu.showFirstText();
                moreMenu.showThirdText();
                moreMenu.hideFourthText();
                moreMenu.hideFifthText();
                moreMenu.hideSixthText();
                moreMenu.showSecondDivider();
                moreMenu.showThirdDivider();
                moreMenu.hideFourthDivider();
                moreMenu.hideFifthDivider();
                moreMenu.hideSixthDivider();
                // Delete is offered only on the first tab.
                if (currentTab == 0) {
                    moreMenu.showSecondText();
                } else {
                    moreMenu.hideSecondText();
                }
                moreMenu.showAtLocation(v);
            }
        });
    }

    /**
     * 初始化标签页
     */
    private void initTabs() {
        baseIndicator = findViewById(R.id.lay_base_indicate);
        ctrlIndicator = findViewById(R.id.lay_ctrl_indicate);
        flowIndicator = findViewById(R.id.lay_flow_indicate);
        baseTab = findViewById(R.id.tv_base);
        ctrlTab = findViewById(R.id.tv_ctrl);
        flowTab = findViewById(R.id.tv_flow);
        baseTab.setText(getString(R.string.myCommission));
        flowTab.setText(getString(R.string.entrustToMe));

        // Hides the bottom bar and the middle tab, which leaves two tabs for the two fragments.
        findViewById(R.id.linearLayout_bottom).setVisibility(View.GONE);
        View ctrlTabLyt = findViewById(R.id.lay_ctrl);
        ctrlTabLyt.setVisibility(View.GONE);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        };
        findViewById(R.id.lay_base).setOnClickListener(listener);
        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        };
        findViewById(R.id.lay_flow).setOnClickListener(listener);
        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        };
        ctrlTabLyt.setOnClickListener(listener);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setCanScroll(true);
        fragments.add(myCommissionFragment);
        fragments.add(entrustToMeFragment);
        ApprovalPagerAdapter adapter = new ApprovalPagerAdapter(this, viewPager, fragments);
        viewPager.setAdapter(adapter);
        // Starts with the first tab highlighted; the OPEN_TYPE check below may then move to the
        // second tab.
        updateTabColors(0);
        // 用于获取开启界面的类型参数（1：委托给我）
        String openType = getIntent().getStringExtra("OPEN_TYPE");
        // Runs after the adapter is set, so setCurrentItem has pages to move to.
        if (openType != null && openType.equals("1")) {
            switchTab(1);
        }
    }

    /**
     * 切换显示的Tab页面
     * @param position 页面索引
     */
    private void switchTab(int position) {
        // Taps are ignored while the bottom menu window is open, so the page and currentTab stay
        // as they are.
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            return;
        }
        if (splitMode) {
            // In split mode the visible tab order differs from the page order: tab 1 shows page 2
            // and tab 2 shows page 1.
            if (position == 1) position = 2;
            else if (position == 2) position = 1;
        }
        currentTab = position;
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_decode_detail);
        initTabs();
        initMoreMenu();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; an exception here is only logged, so the rest
        // of the teardown still runs.
        if (this.updateReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // If the bottom menu window is still open when the screen is destroyed, it is reset.
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            BottomMenuWindow.getInstance(this).reset();
        }
    }

    /**
     * 更新Tab标签页的颜色
     * @param position tab索引
     */
    public void updateTabColors(int position) {
        // Same guard as in switchTab: while the bottom menu window is open, the colors and
        // currentTab keep their values.
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            return;
        }
        // Also sets currentTab, so a tab highlighted through this method becomes the target of the
        // menu actions as well.
        currentTab = position;
        if (splitMode) {
            if (position == 0) {
                // The highlighted tab gets blue text and a blue indicator; the other tabs get grey
                // text and a white indicator.
                baseIndicator.setBackgroundColor(0xff2fb4f2);
                baseTab.setTextColor(0xff2fb4f2);
                ctrlIndicator.setBackgroundColor(0xffffffff);
                ctrlTab.setTextColor(0xff858585);
                flowIndicator.setBackgroundColor(0xffffffff);
                flowTab.setTextColor(0xff858585);
            } else if (position == 1) {
                baseIndicator.setBackgroundColor(0xffffffff);
                baseTab.setTextColor(0xff858585);
                ctrlIndicator.setBackgroundColor(0xff2fb4f2);
                ctrlTab.setTextColor(0xff2fb4f2);
                flowIndicator.setBackgroundColor(0xffffffff);
                flowTab.setTextColor(0xff858585);
            } else {
                baseIndicator.setBackgroundColor(0xffffffff);
                baseTab.setTextColor(0xff858585);
                ctrlIndicator.setBackgroundColor(0xffffffff);
                ctrlTab.setTextColor(0xff858585);
                flowIndicator.setBackgroundColor(0xff2fb4f2);
                flowTab.setTextColor(0xff2fb4f2);
            }
        } else {
            // With two tabs, any position other than 0 highlights the second tab.
            if (position == 0) {
                baseIndicator.setBackgroundColor(0xff2fb4f2);
                baseTab.setTextColor(0xff2fb4f2);
                flowIndicator.setBackgroundColor(0xffffffff);
                flowTab.setTextColor(0xff858585);
            } else {
                baseIndicator.setBackgroundColor(0xffffffff);
                baseTab.setTextColor(0xff858585);
                flowIndicator.setBackgroundColor(0xff2fb4f2);
                flowTab.setTextColor(0xff2fb4f2);
            }

        }
    }

    /**
     * 刷新“我的委托”页面
     */
    public void refreshCurrentFragment() {
        // Reloads only the first tab's list, whichever tab is current.
        myCommissionFragment.loadApprovals();
    }
}
