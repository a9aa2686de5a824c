/*
 * Runs the contextual action bar for the file list. The adapter starts it once a checkbox is
 * ticked, and each menu item reads the current selection from FileListAdapter and acts on the
 * stored paths. Delete and rename go through PrivacyZone with AppSession.fsHandle and then refresh
 * FileBrowser. Copy and move hand the paths to FileBrowser and switch its mode, while export
 * passes them to a FileSelectDialog. Selections are copied into new lists before the action mode
 * finishes, because onDestroyActionMode clears the adapter's selection map.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.command.AppSession;
import app.command.CommonUtils;

/**
 * Context Menu
 * 
 */
public class FileBrowserActionCallback implements ActionMode.Callback {
	Activity activity;
	FileListAdapter adapter;
	int count = 0;
	Handler handler;

	public FileBrowserActionCallback(Activity activity, FileListAdapter mAdapter) {
		this.activity = activity;
		this.adapter = mAdapter;
		handler = new Handler();
	}

	/**
	 * Shows the dialog and returns true at once, so deletion happens later in the positive
	 * button's handler. The selection is copied here because onActionItemClicked finishes the
	 * action mode right after this call, which clears the adapter's positions before the user
	 * answers.
	 */
	private boolean confirmDelete() {
		final ArrayList selected = adapter.getSelectedItems();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.delNote))
				.setPositiveButton(activity.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Items are deleted one at a time, and the loop stops at the first
								// failure with actionFail. Items already deleted stay deleted, and
								// the list is not refreshed in that case.
								for (int i = 0; i < selected.size(); i++) {
									String apath = ((HashMap) selected.get(i)).get("path")
											.toString();
									// deletePath gets the path as returned by jniEncode for the
									// session handle, not the raw path from the item map.
									String strPath = PrivacyZone.jniEncode(AppSession.fsHandle,
											apath);
									new File(apath);
									if (!CommonUtils.deletePath(strPath)) {
										Toast.makeText(activity,
												activity.getString(R.string.actionFail),
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
								Toast.makeText(activity, activity.getString(R.string.actionSuc), 0)
										.show();
								// The list is reloaded and FileBrowser's action mode reference
								// cleared only after every deletion succeeded.
								FileBrowser parent = (FileBrowser) activity;
								parent.refreshList();
								parent.setActionMode(null);
							}
						}).setNegativeButton(activity.getString(R.string.action_cancel), null);
		alertDialog.show();
		return true;
	}

	/**
	 * Hands the selected paths to FileBrowser in mode 1 and invalidates the options menu so it is
	 * rebuilt for that mode. FileBrowser carries out the operation itself.
	 */
	public boolean copySelected() {
		ArrayList<String> selectedFiles = new ArrayList<String>();
		ArrayList selected = adapter.getSelectedItems();
		for (int i = 0; i < selected.size(); i++) {
			selectedFiles.add(((HashMap) selected.get(i)).get("path").toString());
		}
		FileBrowser parent = (FileBrowser) activity;
		parent.setSelectedFiles(selectedFiles);
		parent.setMode(1);
		parent.invalidateOptionsMenu();
		return true;
	}

	// 导出选中的文件
	public boolean exportSelected() {
		ArrayList<String> selectedFiles = new ArrayList<String>();
		ArrayList selected = adapter.getSelectedItems();
		for (int i = 0; i < selected.size(); i++) {
			selectedFiles.add(((HashMap) selected.get(i)).get("path").toString());
		}
		// Unlike copy and move, export leaves the action mode open and opens a FileSelectDialog in
		// mode 4 with the selected paths.
		FileSelectDialog exportDialog = new FileSelectDialog(activity);
		exportDialog.setMode(4);
		exportDialog.setSelectedPaths(selectedFiles);
		// 设置标题

		exportDialog.setTitle(activity.getString(R.string.chooseExportPath));
		exportDialog.show();
		return true;
	}

	public boolean moveSelected() {
		ArrayList<String> selectedFiles = new ArrayList<String>();
		ArrayList selected = adapter.getSelectedItems();
		for (int i = 0; i < selected.size(); i++) {
			selectedFiles.add(((HashMap) selected.get(i)).get("path").toString());
		}
		FileBrowser parent = (FileBrowser) activity;
		parent.setSelectedFiles(selectedFiles);
		parent.setMode(2);
		parent.invalidateOptionsMenu();
		return true;
	}

	/**
	 * Works only with exactly one selected item and returns false otherwise. The path is read now
	 * because the action mode, and with it the selection, ends right after this returns.
	 */
	public boolean rename() {
		if (adapter.getSelectedItems().size() != 1)
			return false;
		String path = ((HashMap) adapter.getSelectedItems().get(0)).get("path").toString();
		String strPath = PrivacyZone.jniEncode(AppSession.fsHandle, path);
		View mView = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
		final EditText input = (EditText) mView.findViewById(R.id.edtInput);
		input.setHint(activity.getString(R.string.inputFileName));
		input.setOnEditorActionListener(new EnterKeyListener());
		File file = new File(strPath);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.action_rename));
		builder.setView(mView);

		String fileName = path.substring(path.lastIndexOf("/") + 1);
		int sufLength = fileName.lastIndexOf(".");
		input.setText(fileName);

		if (file.isDirectory()) {
			input.setHint(activity.getString(R.string.inputFileName));
		}

		// For a file, only the base name is preselected, so typing keeps the extension:
		// "notes.txt" gives sufLength 5 and selects "notes". ".rc" gives 0, so the whole name is
		// selected, as it is for a directory.
		if (sufLength > 0 && !file.isDirectory())
			input.setSelection(0, sufLength);
		else
			input.setSelection(0, fileName.length());
		// 实现自动显示键盘
		builder.setPositiveButton(activity.getString(R.string.sure), null);
		builder.setNegativeButton(activity.getString(R.string.action_cancel), null);
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new AlertDialog.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				if (input.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(input, 0);
				}
			}
		});
		dialog.show();
		// The listener is set after show(), replacing the builder's null one, so tapping the
		// button does not close the dialog on its own. RenameClickListener dismisses it only after
		// a successful rename.
		Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positive.setOnClickListener(new RenameClickListener(dialog, input, path));
		return true;
	}

	/**
	 * If every item is selected, the selection is cleared; otherwise each position is marked. With
	 * 3 items and 1 selected, positions 0, 1 and 2 are put.
	 */
	public boolean toggleSelectAll() {
		ArrayList<HashMap<String, Object>> items = adapter.getItems();
		HashMap<Integer, Boolean> selected = adapter.getSelectedPositions();
		if (selected.size() == items.size()) {
			selected.clear();
			adapter.setSelectedPositions(selected);

			adapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < items.size(); ++i) {
				selected.put(Integer.valueOf(i), true);
			}
			adapter.setSelectedPositions(selected);

			adapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Delete, rename, copy and move finish the action mode after starting their work, while
		// export and select all keep it open with the selection.
		if (item.getItemId() == R.id.action_settings) {
			mode.finish(); // Action picked, so close the CAB
		} else if (item.getItemId() == R.id.menu_delete) {
			confirmDelete();
			mode.finish(); // Action picked, so close the CAB
		} else if (item.getItemId() == R.id.menu_rename) {
			rename();
			mode.finish(); // Action picked, so close the CAB
		} else if (item.getItemId() == R.id.menu_copy) {
			copySelected();
			mode.finish(); // Action picked, so close the CAB
		} else if (item.getItemId() == R.id.menu_move) {
			moveSelected();
			mode.finish(); // Action picked, so close the CAB
		} else if (item.getItemId() == R.id.menu_export) {
			exportSelected();
		} else if (item.getItemId() == R.id.menu_select_all) {
			toggleSelectAll();
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Inflate a menu resource providing context menu items
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		// Hides the export item when export is disabled for the session.
		if (!AppSession.exportFileEnabled) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getItemId() == R.id.menu_export) {
					menu.getItem(i).setVisible(false);
					break;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false; // Return false if nothing is done
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Empties the map that getView reads, drops FileBrowser's reference and redraws so the
		// checkboxes show unchecked.
		if (adapter.getSelectedPositions().size() != 0) {
			adapter.getSelectedPositions().clear();
			((FileBrowser) activity).setActionMode(null);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Validates the name typed in the rename dialog and renames the item, leaving the dialog open
	 * on any rejection.
	 */
	class RenameClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private String path;
		private EditText input;

		public RenameClickListener(Dialog dialog, EditText input, String path) {
			this.dialog = dialog;
			this.path = path;
			this.input = input;
		}

		@Override
		public void onClick(View v) {
			String src = PrivacyZone.jniEncode(AppSession.fsHandle, path);
			File file = new File(src);
			String suf = null;
			String newName = input.getText().toString();
			String oldPath = path;
			String newPath = oldPath.substring(0, oldPath.lastIndexOf("/"));

			// 空名字
			if (newName.trim().equals("")) {
				if (file.isDirectory())
					Toast.makeText(activity, activity.getString(R.string.inputFileName),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(activity, activity.getString(R.string.inputFileName),
							Toast.LENGTH_SHORT).show();
				return;
			}

			// Files get an extra check that rejects a name whose part before the last dot is empty
			// or blank. ".txt" gives sufnLength 0 and "  .txt" gives suf "  ", so both are
			// refused, while "a.txt" and names without a dot pass.
			int sufnLength = newName.lastIndexOf(".");
			if (file.isFile()) {
				if (sufnLength > 0)
					suf = newName.substring(0, sufnLength);
				// 为空或者 .xxx 都是非法的。
				if (newName.trim().equals("") || sufnLength == 0
						|| (suf != null && suf.trim().equals(""))) {
					Toast.makeText(activity, activity.getString(R.string.inputFileName),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			newPath = newPath + "/" + newName;
			String strNewCath = PrivacyZone.jniEncode(AppSession.fsHandle, newPath);
			// The existence check uses the encoded target path, but jniRename is given the raw old
			// and new paths.
			if (new File(strNewCath).exists()) {
				Toast.makeText(activity, activity.getString(R.string.renameNewFail), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			int result = PrivacyZone.jniRename(AppSession.fsHandle, path, newPath);

			// Only a result of 0 counts as success; any other value keeps the dialog open and
			// shows renameFail.
			if (result == 0) {
				Toast.makeText(activity, activity.getString(R.string.renameSuc), Toast.LENGTH_SHORT)
						.show();
				((FileBrowser) activity).refreshList();
				dialog.dismiss();
			} else {
				Toast.makeText(activity, activity.getString(R.string.renameFail), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
