/*
 * Searches the folder tree below a start path for files and folders whose names contain a keyword,
 * ignoring case, and lists the hits with their full paths. The search and the file opening run on
 * worker threads. Each worker posts one of three Runnables back through the shared Handler, and
 * that Runnable dismisses the dialog and updates the views on the main thread. Result maps keep
 * decoded paths, and a path goes through PrivacyZone.jniEncode only where the disk itself is
 * checked. A tapped file goes through SecureFileHelper to an Intent, a tapped folder opens
 * FileBrowser, and each search term is saved to a '#'-separated history that fills the input's
 * drop-down.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;

import app.command.AppSession;
import app.command.CommonUtils;
import app.files.SecureFileHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileSearch extends Activity {
	private InputMethodManager imm;

	/**
	 * Built while the activity is constructed on the main thread, so Runnables posted to it from
	 * worker threads run on the main thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Assigned by the search thread in startSearch and read by showResultsTask after the post;
	 * each search replaces it.
	 */
	ArrayList<HashMap<String, Object>> results;
	AutoCompleteTextView searchInput;
	SearchResultAdapter adapter;
	ListView listView;
	ProgressDialog progressDialog;
	String path = "/";
	ImageButton clearButton = null;

	/**
	 * Posted when SecureFileHelper.getOpenResult returns 4; it closes the opening dialog and shows
	 * a short toast instead of starting anything.
	 */
	Runnable notOpenTypeTask = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			Toast.makeText(getBaseContext(), getString(R.string.notOpenType),
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Handoff from the open thread to openFileTask: openDecrypted sets it just before the post,
	 * and null there means no Intent was produced.
	 */
	Intent pendingIntent = null;
	Runnable openFileTask = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			if (pendingIntent != null) {
				// If no activity can take the Intent, startActivity throws and
				// AppUtils.showShareNote is shown in its place.
				try {
					startActivity(pendingIntent);
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showShareNote(FileSearch.this);
				}

				// The Intent is cleared after use unless PlatformApp.offlineMode is set; in that
				// case it stays in the field until the next open overwrites it.
				if (!PlatformApp.offlineMode)
					pendingIntent = null;
			} else {
				CommonUtils.showAlert(FileSearch.this,
						getString(R.string.openFilefail));
			}
		}
	};
	/**
	 * Runs after every search. startSearch hid both the hint and the list, so exactly one of them
	 * is made visible again here, and a fresh adapter wraps the new results.
	 */
	Runnable showResultsTask = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			if (results.size() == 0) {
				TextView v = (TextView) findViewById(R.id.txtHintNoFile);
				v.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				adapter = new SearchResultAdapter(results, FileSearch.this);
				listView.setAdapter(adapter);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentView(R.layout.activity_file_search);
		path = getIntent().getStringExtra("PATH");
		if (path == null)
			path = "/";

		// Shown and dismissed at once, which leaves one dialog that startSearch and the file click
		// later re-show with their own message; every Runnable dismisses this same instance.
		progressDialog = ProgressDialog.show(FileSearch.this, null,
				getString(R.string.searching));
		progressDialog.dismiss();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new FileItemClickListener());
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = inflator.inflate(R.layout.search_view_demo_title,
				new LinearLayout(this), false);
		actionBar.setCustomView(mCustomView);

		// The search field sits in the custom action-bar view, so it is looked up in mCustomView
		// and not in the activity's content.
		searchInput = (AutoCompleteTextView) mCustomView
				.findViewById(R.id.editText1);
		// setupHistory raises this to 1 when a saved history exists.
		searchInput.setThreshold(0);
		setupHistory("history", searchInput);
		// Picking a history entry from the drop-down starts that search at once.
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String text = parent.getItemAtPosition(position).toString();
				startSearch(text);
			}
		});
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the keyboard's search action starts a search and consumes the
						// event; any other action returns false and gets default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String text = v.getText().toString();
							startSearch(text);
							return true;
						}
						return false;
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu; the up arrow enabled in onCreate still arrives in
		// onOptionsItemSelected.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs each time the window regains focus, including after the user returns from an opened
		// file, so the history list reopens then.
		if (hasFocus) {
			searchInput.showDropDown();
		}
	}

	/**
	 * Binds result maps to rows by reading the keys "fileItem", "path" and "itemImge" that
	 * searchFiles writes.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		public SearchResultAdapter(ArrayList<HashMap<String, Object>> data,
				Context context) {
			super();
			this.context = context;
			this.items = data;
			inflater = LayoutInflater.from(context);
			checkedStates = new HashMap<Integer, Boolean>();
		}

		public class ViewHolder {
			TextView nameView;
			TextView metaView;
			ImageView iconView;
			CheckBox checkBox;
		}

		private Context context;

		private LayoutInflater inflater = null;
		private HashMap<Integer, Boolean> checkedStates;
		private ArrayList<HashMap<String, Object>> items;
		private int selectedPosition = 0;
		private int lastSelectedId = 0;

		FileBrowserActionCallback callback = null;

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
			return position;
		}

		/**
		 * Reuses a recycled row through the ViewHolder kept in its tag, so findViewById runs only
		 * for newly inflated rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.filelist_item, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.explorer_filenme);
				holder.metaView = (TextView) view
						.findViewById(R.id.explorer_resMeta);
				holder.iconView = (ImageView) view
						.findViewById(R.id.explorer_resIcon);
				holder.checkBox = (CheckBox) view
						.findViewById(R.id.explore_check);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			holder.nameView.setText((String) items.get(position).get("fileItem"));
			// "itemImge" holds a drawable resource id stored as an Integer, read back through
			// toString and parseInt.
			holder.iconView.setImageResource(Integer.parseInt(items.get(
					position).get("itemImge").toString()));
			holder.metaView.setText((String) items.get(position).get("path"));
			// INVISIBLE rather than GONE keeps the check box's space in the row layout.
			holder.checkBox.setVisibility(View.INVISIBLE);
			return view;
		}

	}

	class FileItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			HashMap<String, Object> map = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			if (map == null)
				return;
			final String fileName = (String) map.get("fileItem");
			final String path = map.get("path").toString();
			if (path == null)
				return;
			// The map holds the decoded path, so it is encoded here before the disk is asked
			// whether it is a folder; SecureFileHelper and FileBrowser receive the decoded path.
			String tmp = PrivacyZone.jniEncode(AppSession.fsHandle, path);
			if (!new File(tmp).isDirectory()) {

				// Checks whether the file can be opened and builds the Intent off the main thread.
				// Both outcomes post back through handler, and whichever task runs dismisses the
				// dialog shown below.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						int result = SecureFileHelper.getOpenResult(path);
						// 4: the file type cannot be opened
						if (4 == result) {
							handler.post(notOpenTypeTask);
							return;
						}

						try {
							// Fixed 700 ms pause before openDecrypted; an interrupt only prints
							// the trace, and the open goes ahead.
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pendingIntent = SecureFileHelper.openDecrypted(
								FileSearch.this, path);
						handler.post(openFileTask);

					}
				});
				progressDialog.setMessage(getString(R.string.openingFile));
				progressDialog.show();
				thread.start();

			} else {
				// A folder hit opens FileBrowser at that folder, the path shown in the result's meta line.
				Intent intent = new Intent();
				intent.setClass(FileSearch.this, FileBrowser.class);
				// FileBrowser receives the decoded path together with OPT_TYPE "PICK_DIR".
				intent.putExtra("OPT_TYPE", "PICK_DIR");
				intent.putExtra("PATH", path);
				startActivity(intent);

			}
		}

	}

	/**
	 * Needs a focused view, because hideSoftInputFromWindow takes that view's window token; with
	 * nothing focused it does nothing.
	 */
	private void hideKeyboard() {
		if (imm != null) {
			View view = getCurrentFocus();
			if (view == null) {
				return;
			}

			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Loads the '#'-separated history, newest first, from the "history" preference into the
	 * input's drop-down. It runs only from onCreate, so terms saved later show up only once the
	 * activity is created again.
	 */
	private void setupHistory(String key, AutoCompleteTextView searchInput) {
		SharedPreferences prefs = getSharedPreferences("histroy_filesearch", 0);
		String str = prefs.getString("history", "");
		String[] arrays = str.split("#");
		// Nothing is set up for an empty history or one made only of separators, because
		// "#".split("#") drops the trailing empty strings and has length 0.
		if (str.equals("") || arrays.length == 0)
			return;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_dropdown, arrays);
		// Only the 50 newest entries are offered. With 60 saved, indices 0 to 49 are copied, and
		// this longer list uses the platform one-line drop-down layout instead of
		// spinner_dropdown.
		if (arrays.length > 50) {
			String[] arrays1 = new String[50];
			System.arraycopy(arrays, 0, arrays1, 0, 50);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, arrays1);

		}
		searchInput.setAdapter(adapter);
		searchInput.setThreshold(1);
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点时，额外显示历史输入框
				AutoCompleteTextView ed = (AutoCompleteTextView) v;
				if (hasFocus)
					ed.showDropDown();
			}
		});

	}

	/**
	 * Prepends the term and a '#' so the newest comes first. '#' is stripped from the term because
	 * it is the separator, and blank terms are skipped.
	 */
	private void saveHistory(String key, String value) {
		value = value.replace("#", "");
		if (value.trim().equals(""))
			return;
		SharedPreferences preferences = getSharedPreferences(
				"histroy_filesearch", 0);
		String str = preferences.getString(key, "");

		// Duplicates are found by substring: with "report#" stored, "port" is not added because
		// "port#" occurs inside it. The stored string is never trimmed; only setupHistory limits
		// what is shown.
		if (!str.contains(value + "#")) {
			StringBuilder sb = new StringBuilder(str);
			sb.insert(0, value + "#");
			preferences.edit().putString("history", sb.toString()).commit();
		}
	}

	/**
	 * Walks the tree depth first and returns decoded paths. A folder's own hit comes before the
	 * hits inside it, and order within a folder is whatever listFiles returns. Returns an empty
	 * list when the encoded path is not a folder or cannot be listed.
	 */
	private ArrayList<HashMap<String, Object>> searchFiles(String path,
			final String keyword) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		String tmp = PrivacyZone.jniEncode(AppSession.fsHandle, path);
		File file = new File(tmp);
		if (!file.isDirectory())
			return result;
		File[] files = file.listFiles();
		if (files == null)
			return result;

		for (File f : files) {
			if (f.isDirectory()) {
				// listFiles returns encoded child paths, so each one is decoded before its name is
				// tested and before it is searched in turn.
				tmp = PrivacyZone.jniDecode(AppSession.fsHandle, f.getPath());
				File innerFile = new File(tmp);
				// lastIndexOf > -1 works as a case-insensitive contains test: keyword "Rep" in
				// "report.pdf" gives index 0, which is a hit.
				int index = innerFile.getName().toLowerCase()
						.lastIndexOf(keyword.toLowerCase());
				if (index > -1) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("fileItem", innerFile.getName());
					map.put("path", innerFile.getPath());
					map.put("itemImge", R.drawable.ic_folder_default);
					result.add(map);
				}
				// Every subfolder is searched whether or not its own name matched.
				result.addAll(searchFiles(innerFile.getPath(), keyword));
			} else {
				tmp = PrivacyZone.jniDecode(AppSession.fsHandle, f.getPath());
				File innerFile = new File(tmp);
				int index = innerFile.getName().toLowerCase()
						.lastIndexOf(keyword.toLowerCase());
				if (index > -1) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("fileItem", innerFile.getName());
					map.put("path", innerFile.getPath());
					// The icon is chosen by the upper-cased text after the last dot. With no dot,
					// dotPosition is -1 and the whole name is passed, so "README" looks up
					// "README".
					int dotPosition = innerFile.getName().lastIndexOf(".");
					int resource = SecureFileHelper.getFileIconRes(innerFile
							.getName().substring(dotPosition + 1)
							.toUpperCase());
					map.put("itemImge", resource);
					result.add(map);
				}
			}
		}
		return result;
	}

	/**
	 * Each call hides the hint and the list, shows the searching dialog and starts a new worker
	 * that assigns results and posts showResultsTask.
	 */
	private void startSearch(final String keyword) {
		if (keyword.trim().equals(""))
			return;
		hideKeyboard();
		// The search uses the same '#'-free term that goes into the history.
		final String value = keyword.replace("#", "");
		saveHistory("history", value);
		TextView v = (TextView) findViewById(R.id.txtHintNoFile);
		v.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		progressDialog.setMessage(getString(R.string.searching));
		progressDialog.show();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				results = searchFiles(path, value);

				try {
					// A further fixed 700 ms pause between the end of the search and the display
					// of results.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.post(showResultsTask);
			}
		});
		t.start();

	}

}
