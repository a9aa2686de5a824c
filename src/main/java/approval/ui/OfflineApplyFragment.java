/*
 * Shows one offline-use application taken from PlatformApp.getCurrentApproval(): the applicant,
 * the requested start and end of offline use, the application date and the reason, plus an
 * editable reply field. onCreateView only inflates the layout, and onActivityCreated then looks up
 * the views from getView() and fills them, so the current approval must be set in PlatformApp
 * before then. The reason text sits in its own ScrollView inside an outer one, and two touch
 * listeners decide which of them gets to scroll.
 */
package approval.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

/**
 * @description:离线申请
 * 
 */
public class OfflineApplyFragment extends Fragment {

    private Activity activity;

    private PlatformApp platformApp;

    private View rootView;

    private TextView offlineStartTimeView;

    private TextView offlineEndTimeView;

    private TextView applyUserNameView;

    private TextView applyDateView;

    private TextView applyReasonView;

    /**
     * Public, so code outside this fragment can reach the reply text.
     */
    public EditText replyEdit;

    private ScrollView parentScroll;

    private ScrollView applyReasonScroll;

    private void initViews() {
        activity = getActivity();
        platformApp = (PlatformApp) activity.getApplication();
        // getView() returns the view that onCreateView returned, so this only works once that has
        // run.
        rootView = getView();

        offlineStartTimeView = (TextView) rootView
                .findViewById(R.id.offline_start_time);
        offlineEndTimeView = (TextView) rootView
                .findViewById(R.id.offline_end_time);
        applyUserNameView = (TextView) rootView
                .findViewById(R.id.apply_user_name);
        applyDateView = (TextView) rootView.findViewById(R.id.apply_date);
        applyReasonView = (TextView) rootView.findViewById(R.id.apply_reason);
        replyEdit = (EditText) rootView.findViewById(R.id.approval_reply);
        parentScroll = (ScrollView) rootView.findViewById(R.id.slv_parent);
        applyReasonScroll = (ScrollView) rootView
                .findViewById(R.id.slv_apply_reason);

        parentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                applyReasonScroll.getParent().requestDisallowInterceptTouchEvent(
                        false);
                return false;
            }
        });

        applyReasonScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Asks the enclosing views not to intercept while the finger is on the reason box,
                // so a drag scrolls the reason text instead of the whole page; returning false
                // lets the ScrollView still handle the event itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

        });
        // 填充数据
        applyUserNameView.setText(platformApp.getCurrentApproval().getApplyUserName());
        offlineStartTimeView.setText(platformApp.getCurrentApproval()
                .getUseStartTime());
        offlineEndTimeView.setText(platformApp.getCurrentApproval()
                .getUseEndTime());
        applyDateView.setText(platformApp.getCurrentApproval().getApplyDate());
        applyReasonView.setText(platformApp.getCurrentApproval().getApplyReason());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_offline_base, container,
                false);
    }

}
