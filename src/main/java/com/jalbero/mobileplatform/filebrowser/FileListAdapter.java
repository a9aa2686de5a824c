/*
 * Binds each item map to a row view and keeps the multi-selection that drives the action bar.
 * Ticking a checkbox updates the position maps, starts or finishes the action mode through
 * FileBrowser, and enables menu items by count and item type. FileBrowserActionCallback reads the
 * selection back through getSelectedItems and getSelectedPositions. Both selection maps are
 * static, so all adapter instances share them, and each constructor call replaces them with empty
 * maps.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * Keys are list positions of selected rows, and only the keys are read.
	 */
	private static HashMap<Integer, Boolean> selectedPositions;
	/**
	 * Holds the selected positions whose fileType is 0; any entry disables copy, move and export.
	 */
	private static HashMap<Integer, Boolean> selectedFiles;
	FileBrowserActionCallback actionCallback = null;

	private Activity activity;

	public FileListAdapter(ArrayList<HashMap<String, Object>> items, Activity activity) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
		selectedPositions = new HashMap<Integer, Boolean>();
		selectedFiles = new HashMap<Integer, Boolean>();
	}

	/**
	 * Returns a new list in the HashMap's key order, which need not match list order. Every key
	 * must be a valid index into items.
	 */
	public ArrayList<HashMap<String, Object>> getSelectedItems() {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		for (Iterator it = selectedPositions.keySet().iterator(); it.hasNext();) {
			int position = Integer.parseInt(it.next().toString());
			ret.add(items.get(position));
		}
		return ret;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;

		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.filelist_item, null);
			holder.nameView = (TextView) view.findViewById(R.id.explorer_filenme);
			holder.metaView = (TextView) view.findViewById(R.id.explorer_resMeta);
			holder.iconView = (ImageView) view.findViewById(R.id.explorer_resIcon);
			holder.checkBox = (CheckBox) view.findViewById(R.id.explore_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		final FileBrowser parent2 = (FileBrowser) activity;
		holder.nameView.setText((String) items.get(position).get("fileItem"));
		holder.iconView.setImageResource(Integer.parseInt(items.get(position).get("itemImge")
				.toString()));
		holder.metaView.setText((String) items.get(position).get("file_attr"));
		// 判断是目录还是文件
		final int fileType = Integer.parseInt(items.get(position).get("fileType").toString());
		// In modes 5 and 7 the checkbox is hidden and gets no listener, so rows cannot be
		// selected.
		if (parent2.getMode() == 5
				|| parent2.getMode() == 7) {
			holder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					FileBrowser parent = (FileBrowser) activity;
					if (isChecked) {
						selectedPositions.put(position, isChecked);
						if (fileType == 0) {
							selectedFiles.put(position, isChecked);
						}
					} else {
						if (fileType == 0) {
							selectedFiles.remove(position);
						}
						selectedPositions.remove(position);
					}

					// Removing the last selection finishes the action mode, and the first
					// selection starts one with a new callback bound to this adapter. For two
					// selected rows, one of fileType 0, the title shows 2, rename is disabled
					// because the count is not 1, and copy, move and export are disabled.
					if (selectedPositions.size() == 0) {
						// 关闭ActionMode
						if (parent.getActionMode() != null) {
							parent.getActionMode().finish();
							parent.setActionMode(null);
						}
					} else {
						if (parent.getActionMode() == null) {
							// show the contextmenu
							actionCallback = new FileBrowserActionCallback(activity, FileListAdapter.this);
							parent.setActionMode(activity.startActionMode(actionCallback));
						}
						parent.getActionMode().setTitle(
								String.format(activity.getString(R.string.selectedNum),
										selectedPositions.size()));
						// 多选下禁止重命名
						if (selectedPositions.size() != 1)
							parent.getActionMode().getMenu().findItem(R.id.menu_rename)
									.setEnabled(false);
						else
							parent.getActionMode().getMenu().findItem(R.id.menu_rename)
									.setEnabled(true);

						if (selectedFiles.size() > 0) {
							Menu menu = parent.getActionMode().getMenu();
							menu.findItem(R.id.menu_copy).setEnabled(false);
							menu.findItem(R.id.menu_move).setEnabled(false);
							menu.findItem(R.id.menu_export).setEnabled(false);
						} else {
							Menu menu = parent.getActionMode().getMenu();
							menu.findItem(R.id.menu_copy).setEnabled(true);
							menu.findItem(R.id.menu_move).setEnabled(true);
							menu.findItem(R.id.menu_export).setEnabled(true);
						}
					}

				}
			});

			// Restores the box from selectedPositions because views are recycled. The listener is
			// already attached, so a change here also fires it for this position.
			if (selectedPositions.get(position) == null)
				holder.checkBox.setChecked(false);
			else
				holder.checkBox.setChecked(true);
		}

		return view;
	}

	public static class ViewHolder {
		TextView nameView;
		TextView metaView;
		ImageView iconView;
		CheckBox checkBox;
	}

	public HashMap<Integer, Boolean> getSelectedPositions() {
		return selectedPositions;
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	/**
	 * Replaces the shared static map for every instance.
	 */
	public void setSelectedPositions(HashMap<Integer, Boolean> selectedPositions) {
		FileListAdapter.selectedPositions = selectedPositions;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, the same values used as keys in the selection maps.
		return position;
	}

}
