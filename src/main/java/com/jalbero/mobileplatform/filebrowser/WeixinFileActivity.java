/*
 * Lists files from a set of folders chosen by the "type" extra, newest first, in a pull-to-refresh
 * list. Type "Decompress" scans the single folder given by the "path" extra and keeps its
 * subfolders too. Any other type scans one of two fixed sets of three external-storage folders and
 * keeps plain files only. onCreate runs parseIntent, setupActionBar and initViews in that order
 * because the later two use searchDirs, title and fileExtension. A tap opens a file through
 * PlatformApp or a folder in a new Decompress instance, and a long press deletes a file after
 * confirmation.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.files.ErrorMessages;
import app.files.FileListAdapter;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WeixinFileActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Filled only by parseIntent and scanned in order by loadFiles.
	 */
	private ArrayList<String> searchDirs = new ArrayList<String>();
	private String sourceType;

	private String path;
	private String fileExtension = "";

	/**
	 * loadFiles clears and refills this same list and then notifies the adapter; the click
	 * handlers index it by row position.
	 */
	private ArrayList<File> files = new ArrayList<File>();

	private FileListAdapter adapter;

	private String title;
	private TextView emptyView;

	/**
	 * Runs on the calling thread between showLoading and hideLoading. In Decompress mode every
	 * child is kept, folders included, and a null listing is skipped; in other modes missing or
	 * non-folder paths and subfolders are skipped.
	 */
	private void loadFiles() {
		showLoading(getString(R.string.loading), false);
		files.clear();
		for (String dir : searchDirs) {
			File f = new File(dir);
			if (sourceType.equals("Decompress")) {
				File[] children = f.listFiles();
				if (children != null)
					for (File ff : children)
						files.add(ff);
				continue;
			}
			if (!f.isDirectory())
				continue;
			File[] children = f.listFiles();
			if (children == null)
				continue;
			for (File ff : children) {
				if (ff.isDirectory())
					continue;
				files.add(ff);
			}
		}
		if (files.size() > 0) {
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					long l = lhs.lastModified();
					long r = rhs.lastModified();
					// Newest first: lhs modified at 100 and rhs at 200 gives 1, which places rhs
					// first. Comparing instead of subtracting avoids narrowing a long difference
					// to int.
					return r > l ? 1 : (r < l ? -1 : 0);
				}
			});
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
		hideLoading();
	}

	/**
	 * The "type" extra must be present, since equals is called on it; in Decompress mode "path"
	 * and "filetype" must be present too.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		sourceType = intent.getStringExtra("type");
		if (sourceType.equals("QQ")) {
			title = getString(R.string.qqTitle);
			searchDirs.add(Environment.getExternalStorageDirectory().toString()
					+ "/tencent/QQfile_recv");
			searchDirs
					.add(Environment.getExternalStorageDirectory().toString()
							+ "/tencent/TIMfile_recv");
			searchDirs.add(Environment.getExternalStorageDirectory().toString()
					+ "/Android/data/com.tencent.mobileqq/tencent/QQfile_recv");
		} else if (sourceType.equals("Decompress")) {
			path = intent.getStringExtra("path");
			fileExtension = intent.getStringExtra("filetype");
			File f = new File(path);
			title = f.getName();
			// With path "x/abc" and filetype "ZIP" the title becomes "abc.zip"; an empty filetype
			// leaves just "abc".
			if (!fileExtension.equals(""))
				title = f.getName() + "." + fileExtension.toLowerCase();
			searchDirs.add(path);
		} else {
			title = getString(R.string.weixTitle);
			searchDirs.add(Environment.getExternalStorageDirectory().toString()
					+ "/tencent/MicroMsg/Weixin");
			searchDirs.add(Environment.getExternalStorageDirectory().toString()
					+ "/tencent/MicroMsg/Download");
			searchDirs.add(Environment.getExternalStorageDirectory().toString()
					+ "/Android/data/com.tencent.mm/MicroMsg/Download");
		}
	}

	private void setupActionBar() {
		// The first call sets the title text; the second attaches a listener that finishes the
		// activity.
		setTitleAction(0, -11, title, null);
		setTitleAction(-1, -11, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * adapter and emptyView are assigned before loadFiles runs, because it notifies the adapter
	 * and sets the view's visibility.
	 */
	private void initViews() {
		emptyView = (TextView) findViewById(R.id.viewEempty);
		emptyView.setText(getString(R.string.notScanned) + title);

		// For the exact extension "RAR" this message replaces the generic empty text.
		if (fileExtension.equals("RAR"))
			emptyView.setText(getString(R.string.notOpenRar5));
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new FileListAdapter(this);
		listView.setAdapter(adapter);
		adapter.setFiles(files);
		loadFiles();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Stops the swipe spinner at once; loadFiles shows its own loading indicator while
				// it rescans.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				loadFiles();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_refreshlistview);
		parseIntent();
		setupActionBar();
		initViews();
	}

	/**
	 * The loading indicator stays on when an activity is started; onResume hides it when the user
	 * returns.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		File f = files.get(position);
		showLoading(getString(R.string.loading), false);
		if (f.isDirectory()) {
			Intent intent = new Intent();
			intent.setClass(WeixinFileActivity.this,
					WeixinFileActivity.class);
			// An empty "filetype" keeps the new instance's title to the folder name alone.
			intent.putExtra("type", "Decompress");
			intent.putExtra("filetype","");
			intent.putExtra("path", f.getPath());
			startActivity(intent);
		} else {
			showLoading(getString(R.string.loading), false);
			int code = PlatformApp.getInstance().openLdFile(f.getPath());
			// Codes 0 and -3 both lead to starting PlatformApp's lastIntent; any other code is
			// shown as a message from ErrorMessages.
			if (code == 0 || code == -3) {
				if (PlatformApp.getInstance().lastIntent != null)
					try {
						startActivity(PlatformApp.getInstance().lastIntent);

						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					} catch (ActivityNotFoundException e) {
						// If no activity can take the Intent, a toast and AppUtils.showShareNote
						// are shown and the indicator is hidden.
						ToastUtils.showToastText(this, -1,
								getString(R.string.openFail));
						AppUtils.showShareNote(this);

						hideLoading();
					}
			} else {
				hideLoading();
				ToastUtils.showErrorToast(this, ErrorMessages.getErrorMessage(
						this, code));

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes the long press, so no item click follows; the file at position
		// is deleted only after confirmation.
		final ConfirmDialog d = new ConfirmDialog(this);
		d.setTitleText(getString(R.string.note));
		d.setMessageText(getString(R.string.delLocalFileNote));
		d.setOnConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismissDialog();
				if (!files.get(position).delete()) {
					ToastUtils.showErrorToast(WeixinFileActivity.this,
							getString(R.string.actionFail));
				} else {
					ToastUtils.showInfoToast(WeixinFileActivity.this,
							getString(R.string.actionSuc));
					// The entry leaves the list only when delete succeeds, so the list keeps
					// showing files that could not be removed.
					files.remove(position);
					emptyView
							.setVisibility(files.size() > 0 ? View.GONE
									: View.VISIBLE);
					adapter.notifyDataSetChanged();
				}

			}
		});

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the indicator that onItemClick left on after the opened activity returns.
		hideLoading();
	}
}
