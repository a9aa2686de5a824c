/*
 * Binds approval records to list rows that show the file name, applicant, apply date and a
 * file-type icon, with an optional checkbox for multi-selection. setItems sorts and copies the
 * incoming list. getView fills either a recycled row or a newly inflated one through a holder
 * stored in the row's tag. Each row's checkbox listener writes that row's position into the shared
 * selectedPositions list, which selectAll and clearSelection also edit. Selections are row
 * indices, not records, so after setItems they point at whatever records now sit at those indices.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.approval.file.ApprovalInfoDetail;
import app.files.SecureFileHelper;
import app.comparator.ApprovalComparator;

import com.jalbero.DlpMobileplatform.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApprovalListAdapter extends BaseAdapter {
	private List<ApprovalInfoDetail> items;
	/**
	 * Indices of the rows the user has chosen. Each index appears at most once, because every add
	 * is guarded by contains.
	 */
	private List<Integer> selectedPositions;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently. It is reassigned at the start of every getView call
	 * and read only within that call.
	 */
	private ApprovalHolder currentHolder;
	/**
	 * When false, getView hides and unchecks each checkbox it binds. A change takes effect only as
	 * rows are rebound.
	 */
	private Boolean selectionMode = false;

	private ApprovalComparator comparator = new ApprovalComparator();

	public List<ApprovalInfoDetail> getItems() {
		return items;
	}

	public Boolean getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(Boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	public class ApprovalHolder {
		public TextView applyUserNameView;
		public TextView applyDateView;
		public TextView fileNameView;
		public CheckBox selectBox;
	}

	public ApprovalListAdapter(Context context) {
		this(context, new ArrayList<ApprovalInfoDetail>());
	}

	public ApprovalListAdapter(Context context, List<ApprovalInfoDetail> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPositions = new ArrayList<Integer>();

	}

	/**
	 * Sorts the caller's list in place with ApprovalComparator, then keeps a copy, so later edits
	 * to the caller's list do not reach the adapter. A null list throws NullPointerException.
	 * Observers are not notified here, so the ListView refreshes only after notifyDataSetChanged,
	 * and selectedPositions is left as it was.
	 */
	public void setItems(List<ApprovalInfoDetail> items) {
		// 排序后复制到新列表
		Collections.sort(items, comparator);
		List<ApprovalInfoDetail> newList = new ArrayList<ApprovalInfoDetail>();
		newList.addAll(items);
		this.items = newList;
	}

	/**
	 * Adds every index from 0 to size-1 that is not already present. With 3 items and {1}
	 * selected, the result is {1, 0, 2}. Visible checkboxes change only when rows are rebound.
	 */
	public void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			if (!selectedPositions.contains(i))
				selectedPositions.add(i);
		}
	}

	public void clearSelection() {
		selectedPositions.clear();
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
		// The id is just the position, so it does not follow a record when setItems reorders the
		// list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView = null;
		// A recycled row already carries its holder in its tag, so its child views are not
		// searched again.
		if (convertView != null) {
			rootView = convertView;
			currentHolder = (ApprovalHolder) rootView.getTag();
		} else {
			rootView = inflater.inflate(R.layout.approval_list_item, null);
			currentHolder = new ApprovalHolder();
			currentHolder.fileNameView = (TextView) rootView
					.findViewById(R.id.file_name);
			currentHolder.applyUserNameView = (TextView) rootView
					.findViewById(R.id.apply_user_name);
			currentHolder.applyDateView = (TextView) rootView
					.findViewById(R.id.apply_date);
			currentHolder.selectBox = (CheckBox) rootView
					.findViewById(R.id.cb_is_select);
			rootView.setTag(currentHolder);
		}

		ApprovalInfoDetail current = items.get(position);
		if (current != null) {
			String fileName = current.getFileName();
			String applyUserName = current.getApplyUserName();
			String applyDate = current.getApplyDate();

			currentHolder.fileNameView.setText(fileName);
			currentHolder.applyUserNameView.setText(applyUserName);
			currentHolder.applyDateView.setText(applyDate);

			/** 文件类型设定 */
			int pos = fileName.lastIndexOf(".");
			// The suffix is the text after the last dot, upper-cased. "report.pdf" gives pos 6 and
			// "PDF". "notes" (pos -1) and ".profile" (pos 0) both leave the suffix empty.
			String suffixName = "";
			if (pos > 0) {
				suffixName = fileName.substring(pos + 1).toUpperCase();
			}
			int resIcon = SecureFileHelper.getFileIconRes(suffixName);
			// The icon view has no field in the holder, so it is looked up on every bind.
			ImageView imageic_fileIco = (ImageView) rootView
					.findViewById(R.id.file_ico);
			imageic_fileIco.setImageResource(resIcon);
			// The listener is replaced before setChecked runs below, so any state change that call
			// reports is recorded for this position, not for the row the recycled view showed
			// before.
			currentHolder.selectBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) { // SELECTED
								if (!selectedPositions.contains(position))
									selectedPositions.add(position);
							} else { // NOT SELECTED
								selectedPositions.remove(Integer.valueOf(position));
							}
						}

					});
			// In selection mode the box mirrors whether this position is in selectedPositions.
			// CompoundButton fires the listener only on an actual change, and the contains guard
			// stops a re-add from duplicating the index.
			if (selectionMode) {
				currentHolder.selectBox.setVisibility(View.VISIBLE);
				Boolean selected = selectedPositions.contains(position);
				if (selected == null)
					currentHolder.selectBox.setChecked(false);
				else if (selected) {
					currentHolder.selectBox.setChecked(true);
				} else {
					currentHolder.selectBox.setChecked(false);
				}
			} else {
				// Unchecking goes through the new listener. If the reused box was checked, this
				// removes this row's position from selectedPositions.
				currentHolder.selectBox.setChecked(false);
				currentHolder.selectBox.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

}
