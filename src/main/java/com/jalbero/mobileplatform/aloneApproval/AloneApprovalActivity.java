/*
 * Hosts three swipeable tabs (my approval, log and file) in one CustomViewPager, each backed by a
 * fragment built with newInstance(true). onCreate builds the views, sizes the tab labels from
 * AppSession.fontSizeIndex, sets up the title bar and then sets PlatformApp.workflowMode.
 * selectTab restyles the tab strip and the centre title for a page, and shows the Edit action only
 * on the file tab, where that action switches the file fragment's select mode. updateBadge shows a
 * count on the first tab's icon and passes the same count to BadgeIntentService.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.ui.BadgeView;
import com.jalbero.mobileplatform.util.BadgeIntentService;
import com.jalbero.mobileplatform.viewer.CustomViewPager;

import java.util.ArrayList;

import app.adapter.ApprovalPagerAdapter;
import app.command.AppSession;
import approval.ui.ApprovalHomeFragment;
import approval.ui.ApprovalLogFragment;
import approval.ui.FileLogFragment;
import app.manager.BottomMenuWindow;

public class AloneApprovalActivity extends BaseActivity {

	private LinearLayout myApprovalLayout;
	private LinearLayout logLayout;
	private LinearLayout fileLayout;
	private ImageView myApprovalImage;
	private ImageView logImage;
	private ImageView fileImage;
	private TextView myApprovalText;
	private TextView logText;
	private TextView fileText;
	private CustomViewPager viewPager;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Each fragment is created once with the activity and reused across page switches;
	 * fileFragment is also driven directly by the Edit action and by selectTab.
	 */
	private final ApprovalHomeFragment myApprovalFragment = ApprovalHomeFragment.newInstance(true);
	private final ApprovalLogFragment logFragment = ApprovalLogFragment.newInstance(true);
	private final FileLogFragment fileFragment = FileLogFragment.newInstance(true);
	private BadgeView badgeView;

	private void setTitleSizeXLarge() {
		myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
	}

	private void setTitleSizeMedium() {
		myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	}

	private void setTitleSizeLarge() {
		myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	private void setTitleSizeSmall() {
		myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	}

	// Picks the tab label size from the configured size level.
	private void initTitleStyle() {
		// Index to size in sp: 0 gives 12, 1 gives 17, 2 gives 14, 3 gives 10, and any other value
		// falls back to 12, the same as index 0.
		switch (AppSession.fontSizeIndex) {
		case 0:
			setTitleSizeMedium();
			break;
		case 1:
			setTitleSizeXLarge();
			break;
		case 2:
			setTitleSizeLarge();
			break;
		case 3:
			setTitleSizeSmall();
			break;
		default:
			setTitleSizeMedium();
		}
	}

	private void initTitleBar() {
		// Slot 0 holds the centre title, slot -1 an action that closes the activity, and slot 1
		// the right-hand action whose label the handler reads back from rightText.
		setTitleAction(0, -11,
				getString(R.string.my_approval_title), null);
		setTitleAction(-1, -11, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		setTitleAction(1, -11,
				getString(R.string.action_edit), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Because && binds tighter than ||, the toggle runs when the fragment
						// exists and the finished list is non-empty, or whenever the download list
						// is non-empty; with both lists empty a tap does nothing.
						if (fileFragment != null
								&& PlatformApp.getInstance().getFinishedList()
										.size() > 0
								|| PlatformApp.getInstance().getDownloadList()
										.size() > 0) {
							// The current label acts as the mode flag: Edit means select mode is
							// off, so a tap turns it on and relabels the action Cancel, and a tap
							// on Cancel does the reverse.
							if (getString(R.string.action_edit).equals(
									rightText.getText().toString())) {
								rightText.setText(getString(R.string.action_cancel));
								fileFragment.setSelectMode(true);
							} else {
								rightText.setText(getString(R.string.action_edit));
								fileFragment.setSelectMode(false);
							}
						}
					}
				});
		// Kept hidden until selectTab shows it for the file tab.
		rightText.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_alone_approval);
		// initViews must run first, because initTitleStyle sets sizes on the label views it finds.
		initViews();
		initTitleStyle();
		initTitleBar();
		PlatformApp.workflowMode = true;
	}

	private void initViews() {
		myApprovalLayout = (LinearLayout) findViewById(R.id.lay_my_approval);
		logLayout = (LinearLayout) findViewById(R.id.lay_log);
		fileLayout = (LinearLayout) findViewById(R.id.lay_file);
		myApprovalImage = (ImageView) findViewById(R.id.img_my_approval);
		logImage = (ImageView) findViewById(R.id.img_log);
		fileImage = (ImageView) findViewById(R.id.img_file);
		myApprovalText = (TextView) findViewById(R.id.tv_my_approval);
		logText = (TextView) findViewById(R.id.tv_log);
		fileText = (TextView) findViewById(R.id.tv_file);

		// The listeners read viewPager only when clicked, so assigning it further down in this
		// method still works.
		myApprovalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		logLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		fileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});

		// The badge is anchored to the first tab's icon.
		badgeView = new BadgeView(getBaseContext(), myApprovalImage);
		badgeView.setBadgePosition(2);

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		viewPager.setCanScroll(true);
		// The position of each fragment in this list is the page index used by the tab click
		// listeners and by selectTab.
		fragments.add(myApprovalFragment);
		fragments.add(logFragment);
		fragments.add(fileFragment);
		ApprovalPagerAdapter pagerAdapter = new ApprovalPagerAdapter(this,
				viewPager, fragments);
		viewPager.setAdapter(pagerAdapter);
		// Styles the strip for page 0 at start-up; in onCreate the title bar is set up after this.
		selectTab(0);
	}

	public void selectTab(int position) {
		// While the bottom menu is open, the call is ignored and the strip keeps its current
		// styling.
		if (BottomMenuWindow.getInstance(this).isShowing()) {
			return;
		}
		// Each branch colours the chosen tab with seek_thumb and the others with app_gray; any
		// position other than 0 or 1 is treated as the file tab.
		if (position == 0) {
			myApprovalImage.setImageResource(R.drawable.wdsp_30);
			myApprovalText.setTextColor(getResources().getColor(
					R.color.seek_thumb));
			logImage.setImageResource(R.drawable.approval_log_no_select);
			logText.setTextColor(getResources().getColor(R.color.app_gray));
			fileImage.setImageResource(R.drawable.file_list_no_select);
			fileText.setTextColor(getResources().getColor(R.color.app_gray));
			centerText.setText(getString(R.string.my_approval_title));
			rightText.setVisibility(View.GONE);
		} else if (position == 1) {
			myApprovalImage.setImageResource(R.drawable.my_approval_no_select);
			myApprovalText.setTextColor(getResources()
					.getColor(R.color.app_gray));
			logImage.setImageResource(R.drawable.spjl_30);
			logText.setTextColor(getResources().getColor(R.color.seek_thumb));
			fileImage.setImageResource(R.drawable.file_list_no_select);
			fileText.setTextColor(getResources().getColor(R.color.app_gray));
			centerText.setText(getString(R.string.approval_log_title));
			rightText.setVisibility(View.GONE);
		} else {
			myApprovalImage.setImageResource(R.drawable.my_approval_no_select);
			myApprovalText.setTextColor(getResources()
					.getColor(R.color.app_gray));
			logImage.setImageResource(R.drawable.approval_log_no_select);
			logText.setTextColor(getResources().getColor(R.color.app_gray));
			fileImage.setImageResource(R.drawable.trans_30);
			fileText.setTextColor(getResources().getColor(R.color.seek_thumb));
			centerText.setText(getString(R.string.download_task_title));
			rightText.setVisibility(View.VISIBLE);
			// Selecting the file tab always resets the action to Edit and turns select mode off,
			// so a selection started earlier is dropped.
			rightText.setText(getString(R.string.action_edit));
			if (fileFragment != null) {
				fileFragment.setSelectMode(false);
			}
		}
	}

	public void updateBadge(int count) {
		// Zero hides the badge only if it is visible. Any other count is shown, capped as text, so
		// 150 displays as 99+.
		if (count == 0) {
			if (badgeView.isShown()) {
				badgeView.hide();
			}
		} else {
			badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
			badgeView.show();
		}
		// The service receives the raw count rather than the capped text, and it is started for
		// zero as well.
		Intent intent = new Intent(this, BadgeIntentService.class);
		intent.putExtra("badgeCount", count);
		startService(intent);
	}

	/**
	 * Called by the home tab when all pending counts have arrived: ends the loading overlay that
	 * its requestCounts showed.
	 */
	public void refreshView() {
		hideLoading();
	}
}
