/*
 * Shows one approval in two tabs, one holding an OfflineApplyFragment and the other an
 * ApprovalFlowFragment, and lets the user agree to it or refuse it. Tab clicks go through
 * switchTab, which builds a single fragment transaction: it picks a slide animation from
 * currentIndex, hides both fragments, greys both tabs, then highlights the chosen tab and adds or
 * shows its fragment. Agree and refuse show the loading dialog and call doApproval, whose worker
 * thread submits the reply text and posts the result code to the static messageHandler. The
 * handler runs on the main thread and hides the dialog. Depending on the code it then closes with
 * RESULT_OK, restarts at Launcher, or shows a toast.
 */
package com.jalbero.mobileplatform.approval;

import app.util.ProgressDialogs;
import approval.ui.ApprovalFlowFragment;
import approval.ui.OfflineApplyFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.CloudServerClient;
import app.command.ErrorMessages;

import app.util.LocaleWrapper;

public class OfflineDetailActivity extends FragmentActivity {

    /**
     * Assigned in initViews and used by the worker in doApproval to post its result; because it is
     * static, each new instance of this screen replaces the previous handler.
     */
    public static Handler messageHandler;

    private LinearLayout backButton;
    private Button agreeButton, refuseButton;
    private RelativeLayout baseLayout, flowLayout;
    private LinearLayout baseIndicator, flowIndicator;
    private TextView baseText, flowText;

    private Dialog loadingDialog;

    private PlatformApp app;
    private FragmentManager fragmentManager;
    /**
     * Index of the tab last shown, -1 until the first switchTab; setTransitionAnimation reads it
     * to choose the animation direction and then updates it.
     */
    private int currentIndex = -1;
    /**
     * Both fragments stay null until switchTab adds them or onAttachFragment captures them, so
     * every use in hideFragments and switchTab checks for null first.
     */
    private OfflineApplyFragment baseFragment;
    private ApprovalFlowFragment flowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offline_detail);
        // initViews must run before switchTab(0) because it sets fragmentManager and the tab views
        // that switchTab uses.
        initViews();
        switchTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog created in initViews; the handler only hides it, so the dialog
        // object is kept for repeated submits until the screen is destroyed.
        loadingDialog.dismiss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the first attached instance of each fragment type, including ones the fragment
        // manager attaches itself, so switchTab shows them instead of adding a second copy.
        if (baseFragment == null && fragment instanceof OfflineApplyFragment) {
            baseFragment = (OfflineApplyFragment) fragment;
        } else if (flowFragment == null && fragment instanceof ApprovalFlowFragment) {
            flowFragment = (ApprovalFlowFragment) fragment;
        }
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        baseLayout = (RelativeLayout) findViewById(R.id.lay_base);
        flowLayout = (RelativeLayout) findViewById(R.id.lay_flow);
        baseIndicator = (LinearLayout) findViewById(R.id.lay_base_indicate);
        flowIndicator = (LinearLayout) findViewById(R.id.lay_flow_indicate);
        baseText = (TextView) findViewById(R.id.tv_base);
        flowText = (TextView) findViewById(R.id.tv_flow);

        //标题含有"Details of"时改为简短的"Details"
        if (getString(R.string.offline_detail).contains("Details of")){
            TextView textView = (TextView) findViewById(R.id.tv_offline_detail);
            textView.setText("Details");
        }

        loadingDialog = ProgressDialogs.create(this);

        fragmentManager = this.getSupportFragmentManager();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineDetailActivity.this.finish();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Agree passes action 1 and refuse passes action 2; the loading dialog stays up
                // until the handler receives the result.
                doApproval((byte) 1);
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                doApproval((byte) 2);
            }
        });

        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });

        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        // Built with the no-argument constructor on the main thread, so it binds to the main
        // looper and handleMessage can touch views and finish the activity. It only acts on
        // messages whose what is 134, the code doApproval posts; the submit result is in arg1.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 134:

                        if (loadingDialog.isShowing()) {
                            // Hidden rather than dismissed so the same dialog can be shown again
                            // if a failed submit leaves the screen open.
                            loadingDialog.hide();
                        }
                        switch (msg.arg1) {
                            // Codes 1, 9 and 10 all lower the pending count by one when the approval counts
                            // exist, return RESULT_OK and close this screen.
                            case 1:
                                if (app.getApprovalCounts() != null) {
                                    app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount() - 1L);
                                }

                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            // Codes 3, 4 and 8 are handled the same way as 6 and 7. Each shows the
                            // localized error, calls checkLockState(true), finishes every activity
                            // registered with PlatformApp and starts Launcher.
                            case 3:
                            case 4:
                            case 8:
                                Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(OfflineDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                intent = new Intent();
                                intent.setClass(OfflineDetailActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            case 9:
                                Toast.makeText(getBaseContext(), getString(R.string.ApprovalBackout), Toast.LENGTH_SHORT).show();
                                if (app.getApprovalCounts() != null) {
                                    app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount() - 1L);
                                }

                                Intent intent6 = new Intent();
                                setResult(RESULT_OK, intent6);
                                finish();
                                break;
                            case 10:
                                Toast.makeText(getBaseContext(), getString(R.string.areadyApprovaled), Toast.LENGTH_SHORT).show();
                                if (app.getApprovalCounts() != null) {
                                    app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount() - 1L);
                                }

                                Intent intent4 = new Intent();
                                setResult(RESULT_OK, intent4);
                                finish();
                                break;
                            case 6:
                            case 7:
                                Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(OfflineDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                intent = new Intent();
                                intent.setClass(OfflineDetailActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            // Any other code only shows its localized message, so the screen stays
                            // open with the reply text intact and the user can press agree or
                            // refuse again.
                            default:
                                Toast.makeText(getBaseContext(),
                                        ErrorMessages.localizeErrorCode(OfflineDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                        }
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Sets both tabs to the unselected look: white indicator and grey text. switchTab then paints
     * only the chosen tab in the highlight colour 0xff2fb4f2.
     */
    private void resetTabColors() {
        baseIndicator.setBackgroundColor(0xffffffff);
        baseText.setTextColor(0xff858585);

        flowIndicator.setBackgroundColor(0xffffffff);
        flowText.setTextColor(0xff858585);
    }

    /**
     * Skips fragments that do not exist yet, so hiding is safe on the first switchTab when neither
     * fragment has been added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (baseFragment != null) {
            transaction.hide(baseFragment);
        }
        if (flowFragment != null) {
            transaction.hide(flowFragment);
        }
    }


    /**
     * Runs the submit on a new thread so the network call stays off the main thread; the result
     * comes back only through messageHandler, which is why the UI changes happen in the handler
     * and not here.
     */
    private void doApproval(final byte action) {
        //开线程执行审批动作
        new Thread(new Runnable() {
            @Override
            public void run() {
                //进行审批操作时，取消该条通知
                app.cancelNotification(app.getCurrentApproval().getApplyGuid());

                // Reads the reply text from baseFragment's replyEdit on this worker thread. The
                // returned code becomes msg.arg1 and selects the handler branch, for example 1
                // ends the screen with RESULT_OK.
                int r = CloudServerClient.submitEntry2(
                        app, action,
                        baseFragment.replyEdit.getText().toString(),
                        app.getCurrentApproval());

                Message msg = new Message();
                msg.what = 134;
                msg.arg1 = r;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Moving to a higher index, or the first call while currentIndex is -1, uses the push-left
     * animations; a lower index uses the back animations. Going from tab 0 to 1 pushes, going from
     * 1 to 0 goes back, and reselecting the same tab sets no animation.
     */
    private void setTransitionAnimation(FragmentTransaction transaction, int index) {
        if (currentIndex < index || currentIndex == -1) {
            transaction.setCustomAnimations(
                    R.anim.fragment_push_left_in, R.anim.fragment_push_left_out);
        } else if (currentIndex > index) {
            transaction.setCustomAnimations(
                    R.anim.fragment_back_left_in, R.anim.fragment_back_right_out);
        }
        currentIndex = index;
    }

    /**
     * The animation is set before the add, show and hide calls so that it applies to them in this
     * transaction. Hiding both fragments first leaves only the chosen one visible.
     */
    private void switchTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setTransitionAnimation(transaction, index);
        hideFragments(transaction);
        resetTabColors();
        switch (index) {
            case 0:
                baseIndicator.setBackgroundColor(0xff2fb4f2);
                baseText.setTextColor(0xff2fb4f2);
                if (baseFragment == null) {
                    baseFragment = new OfflineApplyFragment();
                    transaction.add(R.id.content, baseFragment);
                } else {
                    transaction.show(baseFragment);
                }
                break;

            case 1:
                flowIndicator.setBackgroundColor(0xff2fb4f2);
                flowText.setTextColor(0xff2fb4f2);
                if (flowFragment == null) {
                    flowFragment = new ApprovalFlowFragment();
                    transaction.add(R.id.content, flowFragment);
                } else {
                    transaction.show(flowFragment);
                    // Only a flow fragment being re-shown is reloaded; a newly added one is not
                    // reloaded here.
                    flowFragment.reload();
                }
                break;
            // An index other than 0 or 1 still commits the transaction, which leaves both
            // fragments hidden and both tabs grey.
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 为了实现界面的国际化，需要调用此方法
     *
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the getString calls in initViews resolve
        // their resources through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
