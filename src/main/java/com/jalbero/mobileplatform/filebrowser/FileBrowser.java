package com.jalbero.mobileplatform.filebrowser;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.command.AppSession;
import app.command.CommonUtils;
import app.files.ErrorMessages;
import app.files.SecureFileHelper;
import app.util.AppUtils;
import app.util.LocaleWrapper;
import app.util.StatusBarUtil;

/**
 * Implements the scroll listener interface with empty methods; the list view gets its own
 * anonymous listener in onCreate.
 */
public class FileBrowser extends Activity implements
		AbsListView.OnScrollListener {
	/**
	 * Chooses the navigation UI: at 17 and above breadcrumb buttons in rlLocal, below it the text
	 * path and a header row that goes up one level.
	 */
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	private ListView listView = null;
	private TextView pathText; // 绝对路径
	private TextView countText;
	/**
	 * Created and dismissed at once in onCreate, so later code only calls setMessage and show on
	 * this one instance.
	 */
	ProgressDialog progressDialog;

	/**
	 * Replaced on every loadDirectory call, so selection state held by the adapter does not
	 * survive a reload.
	 */
	FileListAdapter adapter;

	ActionMode actionMode = null;
	private Handler handler;

	HorizontalScrollView pathScroll = null;
	/**
	 * Plain path as the user sees it; it goes through jniEncode before any File operation.
	 */
	String currentPath = "/";// 当前绝对路径
	String importPath = "";
	String importFileName = "";
	
	/**
	 * True while headView is detached from the list, so loadDirectory adds the header once instead
	 * of stacking duplicates.
	 */
	boolean headAdded = false;

	/**
	 * Set by the mode 7 worker from decryptForUri; finishRunnable returns it to the caller or
	 * cancels when it is null.
	 */
	Uri resultUri = null;

	/**
	 * Running start margin in pixels for the next breadcrumb button. Each button is bytes*10+60 dp
	 * wide but advances the margin by only bytes*10+40 dp, so neighbours overlap: "Docs" has 4
	 * bytes, giving a 100 dp button and an 80 dp advance.
	 */
	int pathButtonsWidth = 0;
	/**
	 * One entry per breadcrumb level, from the root at index 0 down to the shown folder; goUp and
	 * PathButtomClickListener treat the last entry as the current level.
	 */
	List<PathEntry> pathStack = new LinkedList<PathEntry>();
	int sortType = 0;// 排序类型,{0:文件名, 1:最后修改日期}

	/**
	 * Id given to the next breadcrumb button; it is kept equal to pathStack.size(), so a button's
	 * id is its index in pathStack.
	 */
	int nextButtonId = 0;

	// 粘贴所需参数
	ArrayList<String> selectedFiles = null;
	int mode = 0; // 模式,{0:正常,1:复制,2:移动,5:下载,6:打开文档,7:选择文件,8:选择路径,9:导入}

	private View headView;

	/**
	 * Offsets recorded when scrolling stops and passed to listView.scrollTo in loadDirectory.
	 */
	int savedScrollX = 0;
	int savedScrollY = 0;
	private View footerView;
	/**
	 * Both come from the DOWNLOAD intent; DownloadNameClickListener passes them to
	 * DownloadService.
	 */
	String downloadFileName = null;
	String downloadUrl = null;

	@Override
	@TargetApi(16)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentView(R.layout.activity_file_browser);
		StatusBarUtil.setStatusBarTint(this, getResources().getColor(R.color.blue),0);
		setupActionBar();
		Intent intent = getIntent();
		final String openType = intent.getStringExtra("OPT_TYPE");// 下载，选择文件，打开，选择路径，导入类型
		handler = new Handler();
		// Showing and then dismissing builds the dialog instance that the worker threads reuse.
		progressDialog = ProgressDialog
				.show(this, null, getString(R.string.openingFile));
		progressDialog.dismiss();

		// Defaults to the root; PICK_DIR or IMPORT_PATH may replace it below.
		String path = "/";
		String requestedPath = "/";
		if (openType != null) {
			if (openType.equals("DOWNLOAD")) {// 下载
				setMode(5);
				downloadFileName = intent.getStringExtra("DownloadFileName");
				downloadUrl = intent.getStringExtra("DownloadURL");
				setTitle(getString(R.string.chooseDownPath));
			} else if (openType.equals("CHOOSE_FILE")) {// 上传
				setMode(7);
				setTitle(getString(R.string.chooseUpPath));
			} else if(openType.equals("OPEN")){//打开文档
				// The extra key is read exactly as spelled. The worker first rejects files whose
				// getOpenResult is 4, otherwise shows progress, waits 700 ms, builds openIntent
				// with openDecrypted and posts openRunnable, which launches it and finishes
				// because mode is 6.
				final String openPath = intent.getStringExtra("OPENT_PATH");
				mode = 6;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						if(4==SecureFileHelper.getOpenResult(openPath)){
							handler.post(notOpenRunnable);
							return;
						}
						handler.post(new Runnable() {					
							@Override
							public void run() {
								progressDialog.show();	
							}
						});
						try {// 强制延迟
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						openIntent = SecureFileHelper.openDecrypted(FileBrowser.this, openPath);
						
						handler.post(openRunnable);
					}
				});
				// Posted rather than called so the message is set on the main thread before the
				// worker can post show().
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.setMessage(getString(R.string.openingFile));
					}
				});
				thread.start();
				// Returning here skips the list and breadcrumb setup; this launch only opens the
				// file and then closes.
				return;
			} else if(openType.equals("PICK_DIR")){//选择路径
				  // PICK_DIR starts browsing at the PATH extra when present; otherwise the root
				  // stays.
				  String currentDirectory = getIntent().getStringExtra("PATH");
				  setMode(8);
				  if (currentDirectory != null) {
					  path = currentDirectory;
				  }
			}else if(openType.equals("IMPORT")){//导入
				setMode(9);
				// Both keys are read exactly as spelled; importRunnable encrypts importPath into
				// the folder chosen later.
				importFileName = intent.getStringExtra("ImportFileName");
				importPath = intent.getStringExtra("ImportFliePath");
				setTitle(getString(R.string.chooseImportPath));
			}
		}

		 // Any extras, including OPT_TYPE itself, take this branch, so path is IMPORT_PATH when
		 // present and otherwise stays "/" or the PICK_DIR path. requestedPath is used only when the
		 // intent carries no extras at all.
		 Bundle bundle = intent.getExtras();
		 if (bundle != null) {
		     String currentDirectory = bundle.getString("IMPORT_PATH");
		     Log.i("dev", "path-->"+currentDirectory);
		     if (bundle.getString("IMPORT_PATH") != null) {
		   	  path = currentDirectory;
		    }
		 } else {
			 path = requestedPath;
		 }

		// On API 17 and above buildPathButtons rewrites currentPath from the split segments with a
		// trailing slash, so "/a/b" becomes "/a/b/".
		currentPath = path;

		pathScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		pathText = (TextView) findViewById(R.id.txtPath);
		// Both stay hidden unless the API branch below or buildPathButtons shows them.
		pathScroll.setVisibility(View.GONE);
		pathText.setVisibility(View.GONE);

		// The footer row carries the folder and file counts written to countText by loadDirectory.
		footerView = getLayoutInflater().inflate(R.layout.file_count, null);// 底部文件计数布局加载
		listView = (ListView) findViewById(R.id.listView);
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		// Records scroll offsets only once scrolling is idle; the adapter check skips the time
		// before the first directory load.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (adapter == null) return;
					 savedScrollX = listView.getScrollX();
					 savedScrollY = listView.getScrollY();
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		countText = (TextView) findViewById(R.id.txtVCount);

		if (sdkVersion < 17) {
			pathText.setVisibility(View.VISIBLE);
			// The header row goes up one level; any open action mode is finished so a selection
			// does not carry into the parent folder.
			headView = getLayoutInflater().inflate(R.layout.head_go_up, null);// 顶部list布局加载
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goUp();
					loadDirectory(listView, currentPath, sortType);
					if (actionMode != null) {
						actionMode.finish();
						actionMode = null;
					}
				}
			});
		}

		// Seeds pathStack and the breadcrumb buttons from the starting path before the first load.
		if (sdkVersion >= 17)
			buildPathButtons(path);

		loadDirectory(listView, currentPath, sortType);
	}
	/**
	 * name is one path segment (or "/" for a bare root); button stays null below API 17.
	 */
	class PathEntry {
		public String name;
		public Button button;
	}
	
	/**
	 * Picks a menu by mode, but onPrepareOptionsMenu clears and re-inflates the menu by mode each
	 * time it is prepared.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		if(mode==5||mode==9){
			menuInflater.inflate(R.menu.sava_file_menu, menu);
		}else{
			menuInflater.inflate(R.menu.menu_file_browser2, menu);
		}
		return true;
	}
	/**
	 * Drops references to the breadcrumb views, stack, selection and list once the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pathScroll != null) {
			pathScroll.removeAllViews();
			pathScroll.destroyDrawingCache();
			pathScroll = null;
		}
		pathStack = null;
		selectedFiles = null;
		listView = null;
	}
	/**
	 * Sets a cancelled result before the default back handling finishes the activity, so a caller
	 * waiting for a result sees RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, new Intent());
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(16)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			File dir = new File(currentPath);
			// With at most the root entry on the stack, "up" closes the browser instead of
			// navigating.
			if(pathStack.size()<=1){
				finish();
			}else{
				// Leaves one level and reloads; the stack size check above keeps goUp from running
				// at the root.
				goUp();
				loadDirectory(listView, currentPath, sortType);
			}
		}
		if (id == R.id.action_settings) {
			return true;
		}
		if (id == R.id.action_sort_by_name) {
			sortType = 0;
			loadDirectory(listView, currentPath, sortType);
			return true;
		}
		if (id == R.id.action_sort_by_date) {
			sortType = 1;
			loadDirectory(listView, currentPath, sortType);
			return true;
		}
		// Branches below that do not return true fall through to the superclass result at the end.
		if (id == R.id.file_new_folder) {
			showCreateFolderDialog();
		} else if (id == R.id.action_copy_OK) {
			// startFileOperation copies mode into operation before setMode(0) runs, so this order
			// keeps the operation type; swapping the calls would start an operation of type 0.
			startFileOperation();
			setMode(0);
			// invalidateOptionsMenu makes onPrepareOptionsMenu rebuild the menu for normal mode.
			invalidateOptionsMenu();
			// Reloads at once; the worker posts a second refresh when it ends, which shows the
			// copied or moved entries.
			refreshList();
		} else if (id == R.id.action_copy_Cancel
				|| id == R.id.action_move_Cancel) {
			setMode(0);
			invalidateOptionsMenu();
		} else if (id == R.id.action_move_OK) {
			startFileOperation();
			setMode(0);
			invalidateOptionsMenu();
			refreshList();
		} else if (id ==R.id.file_import) {
			showImportDialog();
		} else if(id == R.id.action_save_file_OK){
			if(mode==5){	
				// Prefills the save dialog with downloadFileName and selects the part before the
				// last dot: for "report.pdf" the dot is at 6, so "report" is selected. A leading
				// dot such as ".bashrc" gives index 0 and nothing is selected.
				View dialogView = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
				final EditText nameInput = (EditText) dialogView .findViewById(R.id.edtInput);
				nameInput.setOnEditorActionListener(new EnterKeyListener());
				if(downloadFileName!=null){
					int suffixIndex = downloadFileName.lastIndexOf(".");
					nameInput.setText(downloadFileName);
					if (suffixIndex > 0 && suffixIndex < nameInput.length())nameInput.setSelection(0, suffixIndex);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("保存文件");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(dialogView);
				// Both buttons are created without listeners; the positive listener is attached
				// after show(), when getButton returns the button, so an invalid name keeps the
				// dialog open.
				builder.setPositiveButton(getString(R.string.sure), null); // 指定下按钮位置
				builder.setNegativeButton(getString(R.string.action_cancel), null); // 指定下按钮位置
				final AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						if (nameInput.hasFocus()) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(nameInput, 0);
						}
					}
				});
				dialog.show();
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new DownloadNameClickListener(dialog,nameInput));
			}else if(mode==9){
				// The worker only waits 700 ms and posts importRunnable, so the encryption itself
				// runs on the main thread through handler.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i("dev", "Thread-->start");
						try {// 强制延迟
							Thread.sleep(700);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
						handler.post(importRunnable);
					}
				});
				handler.post(new Runnable() {
				
					@Override
					public void run() {
						progressDialog.setMessage(getString(R.string.dealing));
						progressDialog.show();
				
					}
				});
				thread.start();
			}
		}else if (id ==R.id.action_save_file_Cancel) {
			 // Both branches finish the activity.
			 if(mode==9){
				 finish();
			 }else{
				 finish();
			 }
		}else if (id ==R.id.file_search) {
			// Opens FileSearch rooted at the current folder, with the search action set on the
			// intent.
			Intent searchIntent = new Intent();
			searchIntent.setClass(this, FileSearch.class);
			searchIntent.putExtra("PATH", currentPath);
			searchIntent.setAction("android.intent.action.SEARCH");
			startActivity(searchIntent);
		}
		return super.onOptionsItemSelected(item);
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clears and re-inflates on every preparation so the menu follows mode changes made with
		// invalidateOptionsMenu; modes 0, 6 and 8 share the default menu.
		if (mode == 1) {// 拷贝
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.copy_menu, menu);
		} else if (mode == 2) {// 移动
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.move_menu, menu);
		}else if (mode == 5) {// 下载
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.sava_file_menu, menu);
		}else if (mode == 7) {// 选择文件上传
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.choose_file_menu, menu);
		}else if (mode == 9) {// 导入
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.sava_file_menu, menu);
		} else {
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_file_browser2, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Writes the field only; a menu that must follow the new mode needs invalidateOptionsMenu.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Does nothing when the activity has no action bar; the up arrow arrives in
	 * onOptionsItemSelected as android.R.id.home.
	 */
	private void setupActionBar() {// 设置title栏为返回
		ActionBar actionBar = getActionBar();
		if (actionBar == null)
			return;
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.action_back));
	}
	/**
	 * Posted when the worker stops at a name conflict at pendingIndex. Replace resumes from the
	 * same index and overwrites that file, with replaceAll taken from the checkbox. Skip advances
	 * past it. Cancel ends the operation.
	 */
	Runnable fileExistsRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			// pendingIndex was set by the worker to the conflicting entry just before it posted
			// this Runnable.
			final String path = selectedFiles.get(pendingIndex);
			File file = new File(path);
			AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowser.this);
			builder.setMessage(file.getName() + " "
					+ getString(R.string.fileAlreadyExists));
			final CheckBox applyAllCheck = new CheckBox(FileBrowser.this);
			applyAllCheck.setChecked(false);
			applyAllCheck.setText(getString(R.string.appliesAll));
			// The apply-to-all checkbox and the Skip button appear only when more than one file is
			// selected.
			if (selectedFiles.size() != 1) {
				builder.setView(applyAllCheck);
			}
			builder.setPositiveButton(getString(R.string.action_replace),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							replaceAll = applyAllCheck.isChecked();
							File selectedExist = new File(PrivacyZone.jniEncode(AppSession.fsHandle, path));
							File src = new File(path);
							File dest = new File(PrivacyZone.jniEncode(AppSession.fsHandle, currentPath + "/"
									+ src.getName()));
							// replaced lets the resumed worker pass the conflict check once at
							// pendingIndex; the worker clears it right after.
							replaced = true;
							startFileOperation();
						}
					});
			if (selectedFiles.size() != 1) {
				builder.setNeutralButton(getString(R.string.action_skip),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Advancing first makes the resumed loop start after the skipped
								// file.
								pendingIndex++;
								skipAll = applyAllCheck.isChecked();
								startFileOperation();
							}
						});
			}
			builder.setNegativeButton(getString(R.string.action_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Cancel leaves selectedFiles as they are; resetting operation lets
							// the next startFileOperation take its type from mode again.
							pendingIndex = 0;
							operation = 0;
						}
					});
			builder.show();
		}
	};
	Runnable successRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			Toast.makeText(getBaseContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
		}
	};
	Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
		}
	};
	Runnable notOpenRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			Toast.makeText(getBaseContext(), getString(R.string.notOpenType), Toast.LENGTH_SHORT).show();
			// Only a mode 6 launch, which exists solely to open one file, finishes here; in normal
			// browsing the list stays.
			if(mode==6){
				mode = 0;
				FileBrowser.this.finish();
			}			
		}
	};

	/**
	 * Built by the worker thread from a prefix plus a success or failure suffix;
	 * showMessageRunnable shows it and then clears it.
	 */
	String resultMessage = "";
	Runnable showMessageRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			Toast.makeText(getBaseContext(), resultMessage, Toast.LENGTH_SHORT)
					.show();
			resultMessage = "";
		}
	};
	/**
	 * Returns resultUri in the result intent with RESULT_OK, or RESULT_CANCELED when decryption
	 * gave null; the activity finishes either way.
	 */
	Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			if (null == resultUri) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				Intent result = new Intent();
				result.setData(resultUri);
				setResult(RESULT_OK, result);
				finish();
			}
		}
	};
	/**
	 * Written by the open workers and read by openRunnable on the main thread.
	 */
	Intent openIntent = null;
	Runnable openRunnable = new Runnable() {
		
		@Override
		public void run() {
			progressDialog.dismiss();
			if(openIntent!=null){
				try {
					startActivity(openIntent);
				} catch (Exception e) {	
					e.printStackTrace();
					AppUtils.showShareNote(FileBrowser.this);
				}
				// In offline mode the intent is kept after launching; otherwise it is cleared.
				if(!PlatformApp.offlineMode){
						openIntent = null;
				}				
			}else{		
				CommonUtils.showAlert(FileBrowser.this, getString(R.string.openFilefail));
			}
			
			// After a mode 6 open attempt, success or failure, the activity closes.
			if(mode==6){
				mode = 0;
				FileBrowser.this.finish();
			}			
		}
	};
	/**
	 * Runs on the main thread. The target is currentPath plus the source file name, passed through
	 * nextAvailableEncodedPath with an empty second argument, and encryptFile writes to it.
	 */
	Runnable importRunnable = new Runnable() {
		
		@Override
		public void run() {
			Log.i("dev", "desc-->"+currentPath);
			String dest = currentPath;
			String src =importPath; 
			Log.i("dev", "src-->"+src);
			File importFile = new File(src);
			Log.i("dev", "dest-->"+importFile.getName());
		    dest =SecureFileHelper.nextAvailableEncodedPath(
					dest + "/" + importFile.getName(), "");
		    Log.i("dev", "dest-->"+dest);
			int res = SecureFileHelper.encryptFile(importFile.toString(), dest, false);
			// Result codes -3 and -4 are retried through PrivacyZone.jniEncryptFile; any other
			// non-zero result fails at once with ErrorMessages text.
			if(res == -3 || res == -4){
				res = PrivacyZone.jniEncryptFile(AppSession.fsHandle, src, dest);
				
				if(res!=PrivacyZone.jniSuccess()){
					// Posted, so the dialog is dismissed after this Runnable returns and the toast
					// is shown.
					handler.post(dismissRunnable);
					Toast.makeText(getBaseContext(), getString(R.string.importFileFail)+"，"+ErrorMessages.getErrorMessage(FileBrowser.this, res)+"！", Toast.LENGTH_SHORT).show();
					return;
				}			
			}else if(res!=0){
				handler.post(dismissRunnable);
				Toast.makeText(getBaseContext(), getString(R.string.importFileFail)+"，"+ErrorMessages.getErrorMessage(FileBrowser.this, res)+"！", Toast.LENGTH_SHORT).show();				
				return;
			}			
			progressDialog.dismiss();
			Toast.makeText(getBaseContext(), getString(R.string.importFileSuc), Toast.LENGTH_SHORT).show();
			// On success the activity restarts itself with IMPORT_PATH set and no OPT_TYPE, so the
			// new instance browses the target folder in mode 0.
			FileBrowser.this.finish();		
			Intent intent = new Intent();
			intent.setClass(FileBrowser.this, FileBrowser.class);
			Bundle bundle=new Bundle();
			bundle.putString("IMPORT_PATH", currentPath);
			intent.putExtras(bundle);
			FileBrowser.this.startActivity(intent);	
		}
	};
	
	/**
	 * Type of the running batch, taken from mode (1 copy, 2 move); 0 means idle and lets the next
	 * call read mode again.
	 */
	int operation = 0;
	/**
	 * Index in selectedFiles where the next worker starts; it moves past skipped entries and
	 * returns to 0 when a batch ends.
	 */
	int pendingIndex = 0;
	/**
	 * These flags come from the conflict dialog: skipAll and replaceAll cover later conflicts,
	 * replaced covers only the current one; the worker clears skipAll and replaceAll at the end.
	 */
	boolean skipAll = false;
	boolean replaceAll = false;
	boolean replaced = false;

	/**
	 * Copies or moves selectedFiles into currentPath on a worker thread, starting at pendingIndex.
	 * operation is taken from mode only when it is 0, so a run resumed from the conflict dialog
	 * keeps its type. It returns to 0 when the loop completes or the conflict is cancelled.
	 */
	private boolean startFileOperation() {
		if (operation == 0)
			operation = mode;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Prefix of the final toast; the loop adds a success or failure suffix.
				if (operation == 2) {
					resultMessage = getString(R.string.action_move) + ": ";
				} else if (operation == 1) {
					resultMessage = getString(R.string.copy) + ": ";
				} else {
					resultMessage = "";
				}
				try {// 强制延迟
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean result = true;
				// Each source and target goes through jniEncode; the target is the source's plain
				// name under currentPath.
				for (int i = pendingIndex; i < selectedFiles.size(); i++) {
					String path = selectedFiles.get(i);
					File src = new File(PrivacyZone.jniEncode(AppSession.fsHandle, path));
					File srcOrignal = new File(path);
					File dest = new File(PrivacyZone.jniEncode(AppSession.fsHandle, currentPath + "/"
							+ srcOrignal.getName()));
					// Source already in the current folder: a move is skipped, while a copy gets a
					// fresh name from nextAvailableEncodedPath with the suffix literal, so nothing
					// is overwritten.
					if (src.getParentFile().equals(dest.getParentFile())) {
						if (operation == 2) {
							continue;
						} else {
							String destEncodePath = SecureFileHelper
									.nextAvailableEncodedPath(
											currentPath + "/" + srcOrignal.getName(), "复制");
							dest = new File(PrivacyZone.jniEncode(AppSession.fsHandle, destEncodePath));
						}
					} else if (dest.exists()) {
						if (skipAll)
							continue;
						if (!replaceAll && !skipAll && !replaced) {
							pendingIndex = i;
							handler.post(fileExistsRunnable);
							return;
						}
						replaced = false;
					}
					if (operation == 1) {
						result = CommonUtils.copyFile(src, dest);
					} else if (operation == 2) {
						// renameTo reports failure as false, which counts as a failed move like
						// any failed copy.
						result = src.renameTo(dest);
					} else {
						result = false;
					}
					// The first failure ends the batch; later files are left untouched and no
					// success suffix is added.
					if (!result) {
						resultMessage = resultMessage
								+ getString(R.string.actionFail);
						break;
					}
				}
				if (result) {
					resultMessage = resultMessage
							+ getString(R.string.actionSuc);
				}
				replaceAll = false;
				skipAll = false;
				pendingIndex = 0;
				handler.post(showMessageRunnable);
				// Cleared after the message is posted; a later call to startFileOperation takes
				// its type from mode again.
				operation = 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
		});
		if(operation==1){
			progressDialog.setMessage(getString(R.string.dealing));
		}else if(operation==2){
			progressDialog.setMessage(getString(R.string.dealing));
		}
		
		// The progress dialog is shown again for runs resumed from the conflict dialog, which
		// dismissed it.
		progressDialog.show();		
		thread.start();

		return true;
	}

	/**
	 * Returns false at a single-entry stack. Rebuilds currentPath from every entry but the last: a
	 * name beginning with "/" replaces the path, other names are appended after "/". An entry "/"
	 * is skipped unless the stack has two entries, so stack ["/", "x", "y"] gives "/x" and ["/",
	 * "x"] gives "/".
	 */
	private boolean goUp() {
		if (pathStack.size() == 1)
			return false;
		currentPath = "";
		for (int i = 0; i < pathStack.size() - 1; i++) {
			if (!pathStack.get(i).name.equals("/")
					|| pathStack.size() == 2) {
				if (pathStack.get(i).name.startsWith("/")) {
					currentPath = pathStack.get(i).name;
				} else {
					currentPath = currentPath + "/" + pathStack.get(i).name;
				}
			}
		}
		if (sdkVersion >= 17) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlLocal);
			// Takes back the same bytes*10+40 dp advance that was added when the button was
			// created, so the next button starts where the removed one did.
			pathButtonsWidth = pathButtonsWidth
					- CommonUtils.dpToPx(
							this,
							(pathStack.get(pathStack.size() - 1).name.getBytes().length * 10 + 40));
			layout.removeView(pathStack.get(pathStack.size() - 1).button);
		}
		pathStack.remove(pathStack.size() - 1);
		// Kept equal to the stack size after the removal.
		nextButtonId--;
		return true;
	}

	private boolean showImportDialog() {
		// Opens FileSelectDialog in its mode 3 with the current folder as the only destination.
		FileSelectDialog fileDiaLog = new FileSelectDialog(this);
		fileDiaLog.setMode(3);
		fileDiaLog.setTitle(getString(R.string.chooseImportFile));// 选择要导入的文件
		ArrayList<String> destPaths = new ArrayList<String>();
		destPaths.add(currentPath);
		fileDiaLog.setDestPaths(destPaths);
		fileDiaLog.show();
		return true;
	}

	private boolean showCreateFolderDialog() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout inputLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.input_dialog, null);
		final EditText nameInput = (EditText) inputLayout
				.findViewById(R.id.edtInput);
		// Focus is requested first so the show listener below can open the soft keyboard for this
		// field.
		nameInput.requestFocus();
		nameInput.setHint(getString(R.string.inputFileName));
		nameInput.setOnEditorActionListener(new EnterKeyListener());
		AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowser.this);
		builder.setIcon(R.drawable.ic_folder_default);
		builder.setTitle(getString(R.string.createNewFolder));
		// 将布局添加到对话框中
		builder.setView(inputLayout);
		builder.setPositiveButton(getString(R.string.sure), null); // 指定下按钮位置
		builder.setNegativeButton(getString(R.string.action_cancel), null); // 指定下按钮位置
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (nameInput.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(nameInput, 0);
				}
			}
		});
		dialog.show();
		// As in the save dialog, the listener is attached after show() so a rejected name keeps
		// the dialog open.
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new CreateFolderClickListener(dialog,
				nameInput));
		return true;
	}

	public void loadDirectory(final ListView listView, String path, int sortType) {
		// Returns without changing the list when no file-system handle is open or the folder
		// cannot be listed.
		if (AppSession.fsHandle == 0)
			return;

		String desc = new String(PrivacyZone.jniEncode(AppSession.fsHandle, path));
		ArrayList images = new ArrayList();
		HashMap<String, Object> item1;
		File root = new File(desc);
		String[] files = root.list();
		if (files == null)
			return;
		// Strips the encoded root prefix, so srcPath below is each raw entry's path relative to
		// that root, which jniDecode turns into a plain path.
		String dirPath = desc
				.substring(PrivacyZone.jniEncode(AppSession.fsHandle, "/").length());
		int dcount = 0, fcount = 0;
		for (String file : files) {
			// This entry is skipped and never listed; so is any entry whose decoded name is empty.
			if (file.equals(".encfs6.xml")) {
				continue;
			}
			item1 = new HashMap<String, Object>();
			File temp = new File(desc + "/" + file);
			String srcPath = dirPath + "/" + file;
			String descfileName = PrivacyZone.jniDecode(
					AppSession.fsHandle, srcPath);
			if (descfileName.length() == 0)
				continue;
			// Keeps only the text after the last "/", so the decoded path "/a/b.txt" becomes
			// "b.txt".
			if (descfileName.lastIndexOf("/") >= 0) {
				descfileName = descfileName.substring(descfileName
						.lastIndexOf("/") + 1);
			}
			long srcHandle = PrivacyZone.jniGetNode(AppSession.fsHandle,
					PrivacyZone.jniDecode(AppSession.fsHandle, srcPath));
			// Size in KB from the node handle; above 1024 KB it is shown in MB with up to three
			// decimals, so 2,621,440 bytes gives 2560 KB and then "2.5MB".
			double fsize = PrivacyZone.jniGetsize(AppSession.fsHandle,
					srcHandle) / 1024.0;
			String fileTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(temp.lastModified());
			item1.put("fileItem", descfileName);
			// Built from the currentPath field, not the path argument.
			item1.put("path", currentPath + "/" + descfileName);
			item1.put("lastModified", temp.lastModified());
			DecimalFormat dcmFmt = new DecimalFormat("0.###");
			if (fsize > 1024) {
				fsize = fsize / 1024.0;
				item1.put("file_attr", dcmFmt.format(fsize) + "MB " + fileTime);
			} else
				item1.put("file_attr", dcmFmt.format(fsize) + "KB " + fileTime);
			// Frees the handle from jniGetNode; each entry gets one get and one free.
			PrivacyZone.freeNode(srcHandle);
			if (temp.isDirectory()) {
				item1.put("itemImge", R.drawable.ic_folder_default);
				item1.put("fileType", 0);
				images.add(item1);
				dcount++;
			} else {
				String fileNameSuffix = "";
				int typeIndex = descfileName.lastIndexOf(".");
				// A dot at index 0 gives no suffix, so ".hidden" gets the empty-suffix icon while
				// "photo.jpg" passes "JPG".
				if (typeIndex > 0)
					fileNameSuffix = descfileName.substring(typeIndex + 1)
							.toUpperCase();
				item1.put("itemImge",
						SecureFileHelper.getFileIconRes(fileNameSuffix));
				item1.put("fileType", 1);
				images.add(item1);
				fcount++;
			}
		}
		if (sortType == 0) {// 排序
			Collections.sort(images, new FileItemComparator());
		} else {
			Collections.sort(images, new LastModifiedComparator());
		}

		adapter = new FileListAdapter(images, this);
		// Restores the last recorded scroll offsets before the new adapter is set.
		listView.scrollTo(savedScrollX, savedScrollY);
		File srcDir = new File(currentPath);
		if (sdkVersion < 17) {
			pathText.setText("路径:" + currentPath);
			// Below API 17 the go-up header is shown only when the stack is deeper than one level;
			// headAdded keeps the add and remove calls paired.
			if(pathStack.size()>1){
				if(headAdded){
					this.listView.addHeaderView(headView);
					headAdded = false;
				}
			}else{
				this.listView.removeHeaderView(headView);
				headAdded = true;
			}
		}
		listView.setAdapter(adapter);
		final String fcountStr = String.format(getString(R.string.folderDocNumber), dcount, fcount);		
		// The count text is set 50 ms later.
		handler.postDelayed(new Runnable() {// 延迟更新文件计数
			
			@Override
			public void run() {
				countText.setText(fcountStr);
			}
		}, 50);	
	}
	/**
	 * Validates the name typed in the save dialog and hands the download to DownloadService.
	 */
	class DownloadNameClickListener implements View.OnClickListener{
		AlertDialog dialog;
		private EditText editText;

		public DownloadNameClickListener(AlertDialog dialog,EditText editText){
			this.dialog=dialog;
			this.editText=editText;
		}
		@Override
		public void onClick(View v) {
			
			String tempStr = editText.getText().toString();
			int suffixIndex = tempStr.lastIndexOf('.');
			String prefixName = null;
			if(suffixIndex > 0){
				prefixName = tempStr.substring(0,suffixIndex);
			}
			// Rejects blank names, a leading dot (index 0) and a blank base such as " .txt". "."
			// also fails here, while ".." has its last dot at 1 and base ".", so the check below
			// catches it.
			if(tempStr.trim().equals("")||
					suffixIndex==0||(prefixName!=null&&prefixName.trim().equals(""))){
				Toast.makeText(getApplicationContext(), getString(R.string.inputFileName),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (tempStr.equals(".") || tempStr.equals("..") ) {
				Toast.makeText(getApplicationContext(), getString(R.string.invalidFileName),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent intent=new Intent();
				intent.putExtra("URL", downloadUrl);
				// The destination is the plain path with the text as typed, not trimmed.
				intent.putExtra("DestPath", currentPath + "/"+ editText.getText().toString());
				intent.setClass(FileBrowser.this.getApplication(), DownloadService.class);
				FileBrowser.this.startService(intent);
				dialog.dismiss();
				// The service is started and the activity closes.
				FileBrowser.this.finish();
			}
		}
		
	}
	/**
	 * Creates a folder from the dialog text under the current folder.
	 */
	class CreateFolderClickListener implements View.OnClickListener {

		public EditText nameInput;
		AlertDialog dialog;

		public CreateFolderClickListener(AlertDialog dialog, EditText nameInput) {
			this.dialog = dialog;
			this.nameInput = nameInput;
		}

		@Override
		public void onClick(View v) {
			String tempStr = this.nameInput.getText().toString();
			if (tempStr.trim().equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.inputFileName),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (tempStr.equals(".") || tempStr.equals("..") ) {
				Toast.makeText(getApplicationContext(), getString(R.string.invalidFileName),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				File dir = new File(PrivacyZone.jniEncode(
						AppSession.fsHandle, currentPath
								+ "/" + tempStr));
				// mkdir returns false when the name already exists or the parent is missing; the
				// dialog then stays open with a failure toast.
				if (dir.mkdir()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.createFolderSuc),
							Toast.LENGTH_SHORT).show();
					loadDirectory(listView, currentPath, sortType);
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.createFolderFail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Jumps to the breadcrumb level whose button was clicked.
	 */
	class PathButtomClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlLocal);
			// Button ids equal stack indexes, so j is the depth of the chosen level.
			int j = ((Button) v).getId();
			currentPath = "";
			pathButtonsWidth = 0;
			// Joins names 0..j, each followed by "/": names ["", "a", "b"] with j = 1 give "/a/",
			// and the margin is summed again from the kept button texts.
			for (int i = 0; i <= j; i++) {
				currentPath = currentPath + pathStack.get(i).name + "/";
				pathButtonsWidth = pathButtonsWidth
						+ CommonUtils.dpToPx(
								FileBrowser.this,
								(pathStack.get(i).button.getText().toString()
										.getBytes().length * 10 + 40));
			}
			nextButtonId = j + 1;
			// Removes deeper entries from the end so the indexes still to be removed stay valid.
			for (int i = pathStack.size() - 1; i > j; i--) {
				layout.removeView(pathStack.get(i).button);
				pathStack.remove(i);
			}
			if (actionMode != null) {
				actionMode.finish();
				actionMode = null;
			}
			// The thread only posts to handler, so loadDirectory still runs on the main thread
			// after this click returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadDirectory(listView, currentPath, sortType);
						}
					});
				}
			}).start();
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@TargetApi(17)
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// While the adapter reports any selected position, a tap toggles the row's checkbox
			// instead of opening it.
			if (adapter.getSelectedPositions().size() != 0) {
				FileListAdapter.ViewHolder holder = (FileListAdapter.ViewHolder) view
						.getTag();
				if (holder != null)
					holder.checkBox.toggle();
			} else {
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// The footer was added with no data, so clicking it gives a null item and does
				// nothing.
				if (map == null)
					return;
				String fileName = (String) map.get("fileItem");
				String path;
				// At the root the name is appended without a second "/".
				if (currentPath.equals("/")) {
					path = currentPath + fileName;
				} else {
					path = currentPath + "/" + fileName;
				}
				
				// Paths that contain both resource strings open WeixinFileActivity instead; this
				// test comes before the directory check, so such folders are never pushed onto the
				// stack.
				if (path.contains(getString(R.string.path_com))&&path.contains(getString(R.string.path_weix))) {
					Intent WeixinDirectory = new Intent(FileBrowser.this,
							WeixinFileActivity.class)
							.putExtra("type", "weixin");
					startActivity(WeixinDirectory);
				} else if (path.contains(getString(R.string.path_com))&&path.contains(getString(R.string.path_qq))) {
					Intent QQDirectory = new Intent(FileBrowser.this,
							WeixinFileActivity.class).putExtra(
							"type", "QQ");// QQ文件夹
					startActivity(QQDirectory);
				} else if (new File(PrivacyZone.jniEncode(
						AppSession.fsHandle, path)).isDirectory()) {// 目录
					currentPath = path;
					PathEntry pathEntry = new PathEntry();
					pathEntry.name = fileName;
					// Appends a breadcrumb button at the running margin: "Docs" gives a 100 dp
					// button and moves the margin by 80 dp. The scroll to the right is delayed 100
					// ms.
					if (sdkVersion >= 17) {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlLocal);
						Button btn = new Button(FileBrowser.this);
						btn.setText(fileName);
						btn.setBackground(getResources().getDrawable(R.drawable.ic_local_btn));
						btn.setId(nextButtonId);
						btn.setOnClickListener(new PathButtomClickListener());
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								CommonUtils
										.dpToPx(FileBrowser.this,
												btn.getText().toString()
														.getBytes().length * 10 + 60),
								RelativeLayout.LayoutParams.WRAP_CONTENT);// 创建布局参数

						layoutParams.setMarginStart(pathButtonsWidth);
						pathButtonsWidth = pathButtonsWidth
								+ CommonUtils.dpToPx(FileBrowser.this, (fileName.getBytes().length * 10 + 40));
						layout.addView(btn, 0, layoutParams);
						pathEntry.button = btn;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								pathScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
							}
						}, 100);
					} else {
						pathEntry.button = null;
					}
					// The stack and nextButtonId grow together, so the new button's id is its
					// index.
					nextButtonId++;
					pathStack.add(pathEntry);
					loadDirectory(listView, currentPath, sortType);
				} else {// 文件
					// In mode 7 the file is decrypted on a worker after 700 ms and finishRunnable
					// returns the Uri; the file is never opened here.
					if (mode == 7) {// 选择上传文件
						final String openPath = path;
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {// 强制延迟
									Thread.sleep(700);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								resultUri = SecureFileHelper.decryptForUri(FileBrowser.this, openPath);
								handler.post(finishRunnable);
							}
						});
						progressDialog.setMessage(getString(R.string.dealing));
						progressDialog.show();
						thread.start();
						return;
					}
					// Same open flow as an OPEN launch, but mode is not 6 here, so openRunnable
					// leaves the browser open afterwards.
					final String openPath = path;
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							if(4==SecureFileHelper.getOpenResult(openPath)){
								handler.post(notOpenRunnable);
								return;
							}
							handler.post(new Runnable() {					
								@Override
								public void run() {
									progressDialog.show();	
								}
							});
							try {// 强制延迟
								Thread.sleep(700);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							openIntent = SecureFileHelper.openDecrypted(FileBrowser.this, openPath);
							
							handler.post(openRunnable);
						}
					});
					progressDialog.setMessage(getString(R.string.openingFile));
					thread.start();
				}
			}
		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> list, View view,
				int position, long id) {
			// Download-target and upload-pick modes do not allow selection.
			if (mode == 5 || mode == 7) {// 下载，上传禁止长按
				return false;
			}
			FileListAdapter.ViewHolder holder = (FileListAdapter.ViewHolder) view
					.getTag();
			if (holder != null)
				holder.checkBox.toggle();
			return true;
		}
	}

	/**
	 * Puts folders (fileType 0) before files, then orders each group by ascending lastModified,
	 * oldest first.
	 */
	class LastModifiedComparator implements Comparator<Object> {
		@Override
		public int compare(Object obj1, Object obj2) {
			Map<String, Object> o1 = (Map<String, Object>) obj1;
			Map<String, Object> o2 = (Map<String, Object>) obj2;
			int type1 = Integer.parseInt(o1.get("fileType").toString());
			int type2 = Integer.parseInt(o2.get("fileType").toString());
			if (type1 == 0 && type2 != 0)
				return -1;
			if (type1 != 0 && type2 == 0)
				return 1;
			long lastModified1 = Long.parseLong(o1.get("lastModified")
					.toString());
			long lastModified2 = Long.parseLong(o2.get("lastModified")
					.toString());
			// Compares instead of subtracting, so large millisecond gaps cannot overflow an int
			// result.
			return lastModified1 < lastModified2 ? -1 : (lastModified1 == lastModified2 ? 0 : 1);
		}
	}

	static int getSdkVersion() {
		return sdkVersion;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with LocaleWrapper before it is attached, so every getString in
		// this activity goes through the wrapped context.
		super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Reloads the current folder with the current sort order.
	 */
	public void refreshList() {
		loadDirectory(listView, currentPath, sortType);
	}

	public void setActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}

	public void setSelectedFiles(ArrayList<String> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}
	/**
	 * Splits the path and creates one stack entry and breadcrumb button per segment. "/a/b" gives
	 * ["", "a", "b"], where the empty first segment is labelled privateArea, and currentPath
	 * becomes "/a/b/".
	 */
	private void buildPathButtons(String path){
		String[] pathArray = path.split("/");

		currentPath = "";
		for(int i=0;i<pathArray.length;i++){
			Log.i("dev", "pathArray-->"+pathArray[i]);
			currentPath = currentPath + pathArray[i] + "/";
			PathEntry pathEntry = new PathEntry();
			pathEntry.button = null;
			pathEntry.name = pathArray[i];

			pathScroll.setVisibility(View.VISIBLE);	

			RelativeLayout	layout = (RelativeLayout) findViewById(R.id.rlLocal);
			Button btn = new Button(FileBrowser.this);
			if(pathArray[i].equals("")){
				btn.setText(getString(R.string.privateArea));
			}else{
				btn.setText(pathArray[i]);
			}
			btn.setBackground(getResources().getDrawable(R.drawable.ic_local_btn));
			btn.setId(nextButtonId);
			btn.setOnClickListener(new PathButtomClickListener());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					CommonUtils.dpToPx(FileBrowser.this, btn.getText().toString().getBytes().length * 10 + 60), RelativeLayout.LayoutParams.WRAP_CONTENT);// 创建布局参数
			layoutParams.setMarginStart(pathButtonsWidth);
			pathButtonsWidth = pathButtonsWidth
					+ CommonUtils.dpToPx(FileBrowser.this, (btn.getText().toString().getBytes().length * 10+ 40));
			layout.addView(btn, 0,layoutParams);	
			pathEntry.button = btn;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pathScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100);
			nextButtonId++;
			pathStack.add(pathEntry);
		}
		// String.split drops trailing empty strings, so "/" splits into no segments; this fallback
		// creates a single root entry named by the whole path.
		if(pathArray.length==0){
			PathEntry pathEntry = new PathEntry();
			pathEntry.button = null;
			pathEntry.name = path;
			pathScroll.setVisibility(View.VISIBLE);	

			RelativeLayout	layout = (RelativeLayout) findViewById(R.id.rlLocal);
			Button btn = new Button(FileBrowser.this);
			if(path.equals("/")){
				btn.setText(getString(R.string.privateArea));
			}else{
				btn.setText(path);
			}
			
			btn.setBackground(getResources().getDrawable(R.drawable.ic_local_btn));
			btn.setId(nextButtonId);
			btn.setOnClickListener(new PathButtomClickListener());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					CommonUtils.dpToPx(FileBrowser.this, btn.getText().toString().getBytes().length * 10 + 60), RelativeLayout.LayoutParams.WRAP_CONTENT);// 创建布局参数
			// The margin is set to this button's advance rather than added to, since it is the
			// first and only button.
			pathButtonsWidth = CommonUtils.dpToPx(FileBrowser.this, (btn.getText().toString().getBytes().length * 10 + 40));
			layout.addView(btn, 0,layoutParams);	
			pathEntry.button = btn;
			nextButtonId++;
			pathStack.add(pathEntry);
		}
	}
}
