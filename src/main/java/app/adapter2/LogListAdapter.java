/*
 * Shows approval log records, one row each, with a bracketed type label, a content line, the
 * applicant, the apply date and a result icon. setItems sorts the incoming records with
 * LogComparator and keeps a copy. getView binds one record per row, reusing rows through a holder
 * kept in the view's tag. The content line depends on the approval type. The icon depends on the
 * result code together with the global PlatformApp.languageCode, which is read anew on every bind.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import app.approval.file.CompactRecord;
import app.util.ApprovalTypeLabels;
import app.comparator.LogComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogListAdapter extends BaseAdapter {

	/**
	 * 日志记录
	 */
	private List<CompactRecord> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently. It is reassigned on every getView call.
	 */
	private LogHolder currentHolder;

	private LogComparator comparator = new LogComparator();

	public class LogHolder {
		// 审批类型
		public TextView typeView;
		// 申请内容
		public TextView contentView;
		// 申请人员姓名
		public TextView userView;
		// 申请日期
		public TextView dateView;
		// 审批结果
		private ImageView resultIconView;

	}

	public LogListAdapter(Context context) {
		// Starts empty, so the list shows no rows until setItems is called.
		this(context, new ArrayList<CompactRecord>());
	}

	public LogListAdapter(Context context, List<CompactRecord> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Sorts the caller's list in place, then keeps a copy, so the caller's own list is reordered
	 * too. A null list throws NullPointerException, and observers are not notified here.
	 */
	public void setItems(List<CompactRecord> items) {
		// 排序后复制到新列表
		Collections.sort(items, comparator);
		List<CompactRecord> newList = new ArrayList<CompactRecord>();
		newList.addAll(items);
		this.items = newList;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id and does not follow a record across a re-sort.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView = null;
		if (convertView != null) {
			rootView = convertView;
			currentHolder = (LogHolder) rootView.getTag();
		} else {
			rootView = inflater.inflate(R.layout.log_list_item, null);
			currentHolder = new LogHolder();
			currentHolder.typeView = (TextView) rootView
					.findViewById(R.id.approval_type);
			currentHolder.contentView = (TextView) rootView
					.findViewById(R.id.apply_content);
			currentHolder.userView = (TextView) rootView
					.findViewById(R.id.apply_user_name);
			currentHolder.dateView = (TextView) rootView
					.findViewById(R.id.apply_date);
			currentHolder.resultIconView = (ImageView) rootView
					.findViewById(R.id.approval_result);
			rootView.setTag(currentHolder);
		}

		CompactRecord current = items.get(position);
		// A null record returns the row as it is, so a recycled view keeps the previous record's
		// text and icon.
		if (current == null) {
			return rootView;
		}
		// 设定申请类型
		int approvalType = current.getApprovalType();
		// The label is looked up for this context and type and wrapped in brackets, so a label "X"
		// shows as "[X]".
		String applyType = ApprovalTypeLabels.getTypeName(context, approvalType);
		currentHolder.typeView.setText("[" + applyType + "]");

		// 设定申请内容
		if (3 == approvalType) {
			// Type 3 shows the use period as "start - end" from the record's use times. Every
			// other type shows the file name.
			String content = "";
			content = current.getUseStartTime() + " - "
					+ current.getUseEndTime();
			currentHolder.contentView.setText(content);
		} else {

			currentHolder.contentView.setText(current.getFileName());
		}
		// 设定申请人
		currentHolder.userView.setText(current.getApplyUserName());

		// 设定申请日期
		String dtstr = current.getApplyDate();
		currentHolder.dateView.setText(dtstr);

		// 设定处理结果
		byte approvalResult = current.getApprovalResult();

		// An approvalResult of 1 picks a pass icon and 2 a not-pass icon. languageCode values 1, 2 and 3
		// each pick their own variant, and any other languageCode falls back to the variant for 1.
		// Any other approvalResult shows refuse_hint.
		switch (approvalResult) {

			// Because languageCode is read here on each bind, a language change shows once the
			// rows are redrawn.
			case 1:
				if (PlatformApp.languageCode == 1) {
					currentHolder.resultIconView.setImageResource(R.drawable.pass);

				} else if (PlatformApp.languageCode == 2) {
					currentHolder.resultIconView.setImageResource(R.drawable.pass_tw);

				} else if (PlatformApp.languageCode == 3) {
					currentHolder.resultIconView.setImageResource(R.drawable.pass_en);

				} else {
					currentHolder.resultIconView.setImageResource(R.drawable.pass);

				}
				break;
			// For result 2, language code 1 and unlisted codes both use refuse_hint, the same icon
			// as the default branch.
			case 2:
				if (PlatformApp.languageCode == 1) {
					currentHolder.resultIconView.setImageResource(R.drawable.refuse_hint);

				} else if (PlatformApp.languageCode == 2) {
					currentHolder.resultIconView.setImageResource(R.drawable.not_pass_tw);

				} else if (PlatformApp.languageCode == 3) {
					currentHolder.resultIconView.setImageResource(R.drawable.not_pass_en);

				} else {
					currentHolder.resultIconView.setImageResource(R.drawable.refuse_hint);

				}
				break;
			default:
				currentHolder.resultIconView.setImageResource(R.drawable.refuse_hint);


				break;
		}

		return rootView;
	}
}
