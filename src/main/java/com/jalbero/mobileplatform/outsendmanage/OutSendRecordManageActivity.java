/*
 * Shows outgoing-send records in a single-page pager that hosts one record fragment, with a filter
 * action in the title bar. Intent extras seed the fragment's three filters before the adapter is
 * attached. The filter action opens the filter screen with request code 13. The values it returns
 * are kept in this activity's fields and pushed into the fragment through reloadWith, with "no
 * limit" times widened to fixed outer bounds. A result for request 1003 with code 0 only reloads
 * the fragment.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.adapter.ApprovalPagerAdapter;
import app.command.AppSession;
import app.manager.BottomMenuWindow;
import app.outsend.OutSendFileFragment3;

/**
 * @ClassName: 外发记录管理界面
 * @Description: 显示外发记录界面
 */
public class OutSendRecordManageActivity extends BaseActivity {
	private CustomViewPager viewPager;
	private LinearLayout  bottomLayout,logLayout, myApprovalLayout;
	private ImageView logImage, myApprovalImage;
	private TextView outsendFileText, logText;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String fileName,uuid,staffAccount;

	private OutSendFileFragment3 recordFragment = OutSendFileFragment3.newInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
	/**
	 * The last accepted filter values, kept so the next filter screen opens with the current time
	 * range; an empty value means no limit.
	 */
	String startTime="";
	String endTime="";
	String filterFileName="";
	String filterDepartment="";
	String filterFabricator="";
	/**
	 * 初始化标题栏样式
	 *
	 */
	private void initTitleStyle() {
		// Maps the font index as follows: 0 and any unknown value give medium, 1 gives extra
		// large, 2 gives large and 3 gives small.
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
			break;
		}

	}

	/**
	 * 小号字体
	 */
	private void setTitleSizeSmall() {
	}

	private void setTitleSizeMedium() {
	}

	private void setTitleSizeLarge() {
	}

	private void setTitleSizeXLarge() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_outsend_manage);
		// readIntent must run before initViews, because initViews hands fileName, uuid and
		// staffAccount to the fragment.
		readIntent();
		initViews();
		initTitleStyle();
		initTitleBar();

	}

	private void readIntent() {
		Intent intent = getIntent();
		// A missing FileName or Uuid extra leaves null, while a missing staffAccount becomes an
		// empty string.
		this.fileName=intent.hasExtra("FileName") ? intent.getStringExtra("FileName") : null;
		this.uuid=intent.hasExtra("Uuid") ? intent.getStringExtra("Uuid") : null;
		this.staffAccount =intent.hasExtra("staffAccount") ? intent.getStringExtra("staffAccount") : "";
	}
	/**
	 * 初始化标题栏内容
	 */
	private void initTitleBar() {

		setTitleAction(0, -11,
				getString(R.string.outsend_record_title), null);
		setTitleAction(-1, -11, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();

					}
				});

		setTitleAction(1, -11,
				getString(R.string.filter_title),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(OutSendRecordManageActivity.this,
								OutSendFileFilterActivity.class);
						// Null and empty times are both sent as the noLimit text, so the filter
						// screen always receives a value it can display.
						if(startTime!=null)
							intent.putExtra("startTime",
									startTime.equals("") ? getString(R.string.noLimit) : startTime);
						else
							intent.putExtra("startTime",getString(R.string.noLimit));
						if(endTime!=null){
							intent.putExtra("endTime",
									endTime.equals("") ? getString(R.string.noLimit) : endTime);
						}
						else
							intent.putExtra("endTime",getString(R.string.noLimit));
						intent.putExtra("FilterMode","Record");
						// Request code 13 is matched in onActivityResult to apply the returned
						// filter.
						startActivityForResult(intent,13);
					}
				});
	}

	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.lay_bottom);
		// The bottom tab bar is hidden, and the pager holds only the record fragment.
		bottomLayout.setVisibility(View.GONE);
		myApprovalLayout = (LinearLayout) findViewById(R.id.lay_my_approval);
		logLayout = (LinearLayout) findViewById(R.id.lay_log);
		myApprovalImage = (ImageView) findViewById(R.id.img_my_approval);
		logImage = (ImageView) findViewById(R.id.img_log);
		outsendFileText = (TextView) findViewById(R.id.tv_outsend_file);
		logText = (TextView) findViewById(R.id.tv_log);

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

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		viewPager.setCanScroll(true);
		// The filters are set before the fragment is added to the adapter, so they are already in
		// place when the pager first shows it.
		recordFragment.setFilterOne(fileName);
		recordFragment.setFilterTwo(uuid);
		recordFragment.setFilterThree(staffAccount);
		fragments.add(recordFragment);

		ApprovalPagerAdapter mPageAdapter = new ApprovalPagerAdapter(this,
				viewPager, fragments);
		viewPager.setAdapter(mPageAdapter);
		updateTabs(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1003) {
			if (resultCode == 0) {
				recordFragment.reload();
			}
		}else if(requestCode==13){
			// -1 is the value of Activity.RESULT_OK. The five extras are dereferenced without null
			// checks, so the filter screen must return all of them.
			if (resultCode == -1) {
				String start=data.getStringExtra("startTime");
				String end=data.getStringExtra("endTime");
				String filename=data.getStringExtra("filename");
				String department=data.getStringExtra("department");
				String fabricator=data.getStringExtra("fabricator");
				startTime=start;
				endTime=end;
				filterFileName=filename;
				filterDepartment=department;
				filterFabricator=fabricator;
				// A time equal to the noLimit text becomes an outer bound: for example, a noLimit
				// end is sent as 9999-12-31 23:59:59, while a chosen end passes unchanged. The
				// text filters are trimmed before sending, but the stored fields keep the
				// untrimmed values.
				recordFragment.reloadWith(start.equals(getString(R.string.noLimit))?"0001-01-01 00:00:00":start, end.equals(getString(R.string.noLimit))?"9999-12-31 23:59:59":end,filename.trim(),department.trim(),fabricator.trim());
			}
		}
	}

	public void updateTabs(int newState) {
		// While the bottom menu window is showing, the tab styling is left unchanged.
		if (BottomMenuWindow.getInstance(this).isShowing())
			return;
		// Only state 0 is styled; it also resets the centre title and hides the right-hand title
		// text.
		if (newState == 0) {
			myApprovalImage
					.setImageResource(R.drawable.my_approval_no_select);
			outsendFileText.setTextColor(getResources().getColor(
					R.color.app_gray));
			logImage.setImageResource(R.drawable.spjl_30);
			logText.setTextColor(getResources().getColor(R.color.seek_thumb));
			this.centerText.setText(getString(R.string.outsend_record_title));
			rightText.setVisibility(View.GONE);
		}
	}

}
