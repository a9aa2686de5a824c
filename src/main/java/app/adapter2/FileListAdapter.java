/*
 * Lists applied files with name, applicant, date, a readable size, an icon chosen from the file
 * extension and an optional selection checkbox. getView binds one record to a row, reusing rows
 * through a holder stored in the view's tag. It also attaches a checkbox listener that writes the
 * row's position into the shared selectedPositions list, which selectAll and clearSelection also
 * edit. selectionMode decides on each bind whether the checkbox is shown and restored. setItems
 * only copies and does not sort, so rows keep the caller's order.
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

import app.approval.file.ApplyFileDetail;
import app.files.SecureFileHelper;

import com.jalbero.DlpMobileplatform.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private List<ApplyFileDetail> items;
	/**
	 * Indices of selected rows, each held once because every add checks contains first. They refer
	 * to positions, not records, so replacing the items does not move them.
	 */
	private List<Integer> selectedPositions;
	private Context context;
	private LayoutInflater inflater;
	private FileHolder currentHolder;
	/**
	 * When false, each row bound hides and unchecks its checkbox. The change shows only as rows
	 * are rebound.
	 */
	private Boolean selectionMode = false;

	public List<ApplyFileDetail> getItems() {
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

	public class FileHolder {
		public ImageView fileIconView;
		public TextView applyUserNameView;
		public TextView applyDateView;
		public TextView fileNameView;
		public TextView fileSizeView;
		public CheckBox selectBox;
	}

	/**
	 * The given list is kept by reference until setItems replaces it with a copy.
	 */
	public FileListAdapter(Context context, List<ApplyFileDetail> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPositions = new ArrayList<Integer>();

	}

	/**
	 * Copies the list without sorting. A null list throws NullPointerException from addAll.
	 * Observers are not notified and selectedPositions is not cleared.
	 */
	public void setItems(List<ApplyFileDetail> items) {

		// 复制到新列表
		List<ApplyFileDetail> newList = new ArrayList<ApplyFileDetail>();
		newList.addAll(items);
		this.items = newList;

	}

	/**
	 * Adds each index from 0 to size-1 that is missing. For example, 4 items with {2} selected
	 * gives {2, 0, 1, 3}.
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
		// The position doubles as the id, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView = null;
		if (convertView != null) {
			rootView = convertView;
			currentHolder = (FileHolder) rootView.getTag();
		} else {
			rootView = inflater.inflate(R.layout.file_list_item, null);
			currentHolder = new FileHolder();
			currentHolder.fileIconView = (ImageView) rootView
					.findViewById(R.id.file_ico);
			currentHolder.fileNameView = (TextView) rootView
					.findViewById(R.id.file_name);
			currentHolder.applyUserNameView = (TextView) rootView
					.findViewById(R.id.apply_user_name);
			currentHolder.applyDateView = (TextView) rootView
					.findViewById(R.id.apply_date);
			currentHolder.fileSizeView = (TextView) rootView
					.findViewById(R.id.file_size);
			currentHolder.selectBox = (CheckBox) rootView
					.findViewById(R.id.cb_is_select);
			rootView.setTag(currentHolder);
		}

		ApplyFileDetail current = items.get(position);
		if (current != null) {
			String fileName = current.getFileName();
			currentHolder.fileNameView.setText(fileName);
			currentHolder.applyUserNameView.setText(current.getApplyUserName());
			currentHolder.applyDateView.setText(current.getApplyDate());
			long fileSize = current.getFileSize();
			String strFileSize = "";

			// Sizes are truncated by integer division. 1024 stays "1024B". 5000 becomes 4 and
			// "4KB". 2,500,000 becomes 2441, then 2, and "2MB". No unit above MB is used.
			if (fileSize > 1024) {
				fileSize = fileSize / 1024;
				if (fileSize > 1024) {
					fileSize = fileSize / 1024;
					strFileSize = fileSize + "MB";

				} else {
					strFileSize = fileSize + "KB";
				}

			} else {
				strFileSize = fileSize + "B";
			}

			currentHolder.fileSizeView.setText(strFileSize);
			/** 文件类型設定 */
			int pos = fileName.lastIndexOf(".");
			// The extension is the text after the last dot, upper-cased, so "a.docx" gives "DOCX".
			// A name with no dot, or whose only dot is its first character, gives an empty suffix.
			String suffixName = "";
			if (pos > 0) {
				suffixName = fileName.substring(pos + 1).toUpperCase();
			}
			int resIcon = SecureFileHelper.getFileIconRes(suffixName);
			currentHolder.fileIconView.setImageResource(resIcon);

			// Set before setChecked below, so the change that call may report is stored under this
			// position rather than the one the reused row held.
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
			// In selection mode the box shows whether this position is selected. The listener
			// fires only if the state changes, and the contains guard prevents duplicates.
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
				// This call runs through the new listener. A reused box that was checked therefore
				// removes this position from selectedPositions.
				currentHolder.selectBox.setChecked(false);
				currentHolder.selectBox.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

}
