/*
 * A full-screen dialog that browses external storage and, on OK, either encrypts the ticked files
 * into a destination folder (mode 3) or decrypts preset paths into the folder being shown (mode
 * 4). The copy runs on a worker thread and reports back through handler, which shows toasts, an
 * error prompt, or finishTask, which closes the dialog. Navigation keeps pathStack, pathDepth and
 * currentPath in step: each folder entered pushes a PathEntry, and on API 17+ a breadcrumb button
 * whose id is its stack index. Older APIs use a text path and a "go up" list header instead.
 * Callers set mode, title and paths before showing, because onCreate and the click handlers read
 * them.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.command.AppSession;
import app.command.CommonUtils;
import app.files.ErrorMessages;
import app.files.SecureFileHelper;

public class FileSelectDialog extends Dialog {
	
	/**
	 * Cached API level that picks the layout: breadcrumb buttons at 17 and above, path text and
	 * header view below.
	 */
	private static final int SDK_LEVEL=Build.VERSION.SDK_INT;
	private ListView listView = null;
    private TextView pathText;
    Button okButton;
	Button cancelButton;
	private HorizontalScrollView pathScroll;
	/**
	 * Folder being listed; it starts at the external storage root and is where decryptTask writes
	 * its output.
	 */
	private String currentPath = Environment.getExternalStorageDirectory().toString();
	/**
	 * Held in pixels; PathButtonClickListener recomputes it as 67dp plus each kept segment's
	 * width.
	 */
	int pathWidth=120;//路径栏中下一个Button的起始偏移
	
	/**
	 * Index 0 is the storage root entry, and each entry's index equals its button id.
	 */
	List<PathEntry> pathStack = new LinkedList<PathEntry>();
	//路径层级，同时作为路径按钮的id
	int pathDepth=0;
	
	private View headerView;
	/**
	 * Set true after the header is removed and false after it is added; listFiles reads it to
	 * decide whether to add the header back.
	 */
	private boolean headerAdded=false;
	
	FileListAdapter adapter;
	/**
	 * 3 imports, meaning the ticked files are encrypted into destPaths; 4 exports, meaning
	 * selectedPaths are decrypted into currentPath. Any other value makes OK do nothing.
	 */
	int mode;
	ProgressDialog progressDialog;
	String title;//窗口标题
	/**
	 * Position in selectedPaths where encryptTask starts, so a run can resume after the error
	 * prompt.
	 */
	int currentIndex=0;
	ArrayList<String> selectedPaths;
	ArrayList<String> destPaths;
	private Handler handler;
	/**
	 * Written by encryptTask just before it posts showErrorTask, which reads it on the UI thread.
	 */
	String errorMessage=null;
	/**
	 * Runs on a worker thread and decrypts every selected path, from index 0, into currentPath. It
	 * stops at the first failure: files already written stay, the progress dialog closes but the
	 * selection dialog stays open. If every file succeeds, it posts finishTask and a success
	 * toast.
	 */
	Runnable decryptTask = new Runnable(){
    	public void run() {
    		for(int i=0;i<selectedPaths.size();i++){
    			File file = new File(selectedPaths.get(i));
    			// The output name comes from SecureFileHelper.nextAvailablePath, fed the file's
    			// own name under the current folder.
    			String destPath = SecureFileHelper.nextAvailablePath(currentPath+"/"+file.getName());
    			int result = PrivacyZone.jniDecryptFile(AppSession.fsHandle,selectedPaths.get(i), destPath);
    			if(result != PrivacyZone.jniSuccess()){
    				handler.post(dismissProgressTask);
    				// A Toast needs a Looper, and this runs off the UI thread, so the toast is
    				// posted to the UI thread.
    				postToast(activity.getString(R.string.actionFail));
    				return;
    			}
    		}
    		handler.post(finishTask);
    		postToast(activity.getString(R.string.actionSuc));
    	}
	};
	
	/**
	 * Runs on the UI thread after an encrypt failure. With one selected file it shows the error in
	 * a toast and finishes. Otherwise it names the failed file and asks whether to continue:
	 * confirm restarts encryptTask, and cancel closes both this dialog and the progress dialog.
	 */
	Runnable showErrorTask = new Runnable(){
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void run(){
			// finishTask is posted rather than run inline, so the toast below is created first and
			// the dialog closes on the next loop pass.
			if(selectedPaths.size()==1){
				handler.post(finishTask);
				Toast.makeText(getContext(), activity.getString(R.string.actionFail)+"，"+errorMessage,
						Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(activity.getString(R.string.title_error));
			builder.setMessage(new File(selectedPaths.get(currentIndex)).getName()+":"+errorMessage+"\n"+activity.getString(R.string.importContinue));
			// Moves past the failed file so that confirming resumes with the next one; for
			// example, a failure at index 2 of 5 resumes at index 3.
			currentIndex++;
			
			builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.show();
					new Thread(encryptTask).start();
				}
			});
			
			builder.setNegativeButton(activity.getString(R.string.action_cancel),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	progressDialog.dismiss();
		        	FileSelectDialog.this.dismiss();
		        }
			});
			
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					progressDialog.dismiss();
				}
			});
			
			builder.show();
		}
	};
	/**
	 * Incremented only in the native-fallback branch and never reset here; a nonzero count
	 * triggers the closing toast.
	 */
	int successCount=0;
    /**
     * Worker-thread loop that encrypts selectedPaths from currentIndex into the first destination
     * folder under encoded names. Each file first goes to SecureFileHelper.encryptFile. Result 0
     * is success, -3 or -4 retries with the native encrypter, and any other nonzero result records
     * the index and message and hands off to showErrorTask.
     */
    Runnable encryptTask = new Runnable(){
    	public void run() {
    		// Only the first destination is used, so destPaths must hold at least one entry in
    		// mode 3.
    		String targetPath = destPaths.get(0);
        	String targetName;
        	String randomizeName;
        	int result;
    		for(int i=currentIndex;i<selectedPaths.size();i++){
    			File file = new File(selectedPaths.get(i));
    			targetName=targetPath+"/"+file.getName();
    			// The encoded name comes from SecureFileHelper.nextAvailableEncodedPath, fed the
    			// plain target path and an empty second argument.
    			randomizeName=SecureFileHelper.nextAvailableEncodedPath(targetName,"");
        		result = SecureFileHelper.encryptFile(file.toString(),randomizeName,false);
        		// These two codes are not reported as errors; the file is retried through
        		// PrivacyZone, and only that retry's result can stop the loop.
        		if(result==-3 || result==-4){
        			result=PrivacyZone.jniEncryptFile(AppSession.fsHandle, selectedPaths.get(i), randomizeName);
        			if(result != PrivacyZone.jniSuccess()){
        				errorMessage=ErrorMessages.getErrorMessage(activity, result);
        				// Records the failing file's index; showErrorTask advances past it before
        				// any restart.
        				currentIndex = i;
        				handler.post(showErrorTask);
        				return;
        			}

					successCount++;

        		}else if(result!=0){
    				errorMessage=ErrorMessages.getErrorMessage(activity, result);
    				currentIndex = i;
    				handler.post(showErrorTask);
    				return;
    			}
    		}
    		// Reached only when no file stopped the loop, including after a resume from the error
    		// prompt.
    		handler.post(finishTask);

					if(successCount>0){
						postToast(activity.getString(R.string.importContinue));
					}

    	}
	};

	/**
	 * Used on the decrypt failure path to hide progress while leaving the file list open.
	 */
	Runnable dismissProgressTask = new Runnable(){
		public void run(){
			progressDialog.dismiss();
		}
	};

	/**
	 * Worker threads have no Looper for Toast, so the toast is built inside a runnable on handler,
	 * which onCreate creates on the UI thread.
	 */
	private void postToast(final String text){
		handler.post(new Runnable(){
			public void run(){
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Closes out a finished run on the UI thread. For import it refreshes the browser list;
	 * otherwise it ends the browser's action mode if one is active. Both cases cast activity to
	 * FileBrowser, so the owner must be one.
	 */
	Runnable finishTask = new Runnable(){
		public void run(){
			progressDialog.dismiss();
			if(mode==3){
				//刷新界面
				((FileBrowser)activity).refreshList();
			}else{
				//退出ActionBar模式
				FileBrowser fileBrowser = ((FileBrowser)activity);
				if(fileBrowser.getActionMode()!=null){
					fileBrowser.getActionMode().finish();
					fileBrowser.setActionMode(null);
				}
			}
			FileSelectDialog.this.dismiss();
		}
	};
	/**
	 * Owner used for string lookups and, in finishTask, for the FileBrowser cast.
	 */
	Activity activity;

	public FileSelectDialog(Activity activity) {
		super(activity,R.style.customDialog);
		this.activity=activity;
	}

	/**
	 * The first entry holds the full storage root path; later entries hold single folder names.
	 * button stays null below API 17.
	 */
	class PathEntry{
		public String path;
		public Button button;
	}

	/**
	 * Goes up one level for the pre-17 header. It rebuilds currentPath from every entry except the
	 * last: an absolute entry replaces the built path and a relative one is appended with "/". For
	 * example, the stack [/storage/emulated/0, DCIM, Camera] yields "/storage/emulated/0/DCIM". At
	 * the root it returns false and changes nothing.
	 */
	private boolean popPath(){
		if(pathStack.size()==1){
			return false;
		}
		currentPath="";
		for(int i=0;i<pathStack.size()-1;i++){
			// Entries equal to "/" are skipped unless the stack holds exactly two entries.
			if(!pathStack.get(i).path.equals("/") || pathStack.size()==2){
				if(pathStack.get(i).path.startsWith("/")){
					currentPath = pathStack.get(i).path;
				}else{
					currentPath = currentPath+"/"+pathStack.get(i).path;
				}
			}
		}
		pathStack.remove(pathStack.size()-1);
		pathDepth--;
		return true;
	}
	
	/**
	 * Builds one map per visible entry with keys path, lastModified, file_attr, itemImge, fileItem
	 * and fileType. It sorts them with FileItemComparator and installs a new adapter, so any ticks
	 * are lost on every relist. If list() returns null, the old list stays on screen.
	 */
	public void listFiles(ListView listView, String currentPath) {
		File f = new File(currentPath);
		double fileSize;
		int itemImge = R.drawable.ic_folder_default;
		String fileName="";
		String filePath="";
		String strFileAttr="";
		int fileType=0;
		ArrayList<HashMap<String, Object>> viewList = new ArrayList<HashMap<String, Object>>();
		// File.list returns null when the path is not a readable directory.
		String[] fileNames = f.list();
		if (null == fileNames)
			return;
		
		for (String fileItem:fileNames) {
			// Names starting with a dot are hidden.
			if (!fileItem.startsWith(".")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				File realFile = new File(currentPath + "/" + fileItem);
				fileName = fileItem;
				fileSize = realFile.length()/ (double)1024;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String str_file_date = sdf.format(realFile.lastModified());
				// 把文件路径和修改日期放到map里
				filePath = this.currentPath + "/" +realFile.getName();
				map.put("path", filePath);// 当前文件的路径信息
				map.put("lastModified", realFile.lastModified());// 当前文件的修改日期
				DecimalFormat df = new DecimalFormat("0.##");
				
				// Sizes above 1024 KB are shown in MB with at most two decimals. For example,
				// 3,000,000 bytes is 2929.69 KB, which shows as "2.86MB", and 500 bytes shows as
				// "0.49KB".
				if (fileSize > 1024) {
					strFileAttr = df.format(fileSize/ (double)1024) + "MB " + str_file_date;
				} else {
					strFileAttr = df.format(fileSize) + "KB " + str_file_date;
				}
				map.put("file_attr", strFileAttr);
				// 0 marks a folder and 1 a file; the adapter offers a checkbox only for 1.
				if (realFile.isDirectory()) {
					fileType = 0;
				} else {
					fileType = 1;
				}
				if (realFile.isDirectory()) {
					itemImge = R.drawable.ic_folder_default;
					map.put("itemImge", itemImge);
					map.put("fileItem", fileName);
					map.put("fileType", fileType);
					viewList.add(map);
				} else {
					//获取文件后缀名
					String str_name = fileItem;
					String fileExt="";
					// The extension is the text after the last dot, upper-cased: "a.tar.gz" gives
					// "GZ", and a name with no dot gives "".
					int idxPoint = str_name.lastIndexOf(".");
					if(idxPoint>0){
						fileExt=str_name.substring(idxPoint+1).toUpperCase();
					}
					itemImge = SecureFileHelper.getFileIconRes(fileExt);
					map.put("itemImge", itemImge);
					map.put("fileItem", fileName);
					map.put("fileType", fileType);
					viewList.add(map);
				}
			}
		}
		// The adapter is detached before the header view is added or removed below.
		listView.setAdapter(null);
		if (SDK_LEVEL<Build.VERSION_CODES.JELLY_BEAN_MR1) {
			pathText.setText(this.currentPath);
			String strPath="路径:"+this.currentPath;
			pathText.setText(strPath);
			// Below the root the header is added so the user can go up; at the root it is removed.
			if (pathStack.size() > 1) {
				if (headerAdded) {
	                this.listView.addHeaderView(headerView);
	                headerAdded=false;
	            }
			}
			else {
				this.listView.removeHeaderView(headerView);
				headerAdded=true;
			}
		}
		
		Collections.sort(viewList, new FileItemComparator());
		adapter = new FileListAdapter(viewList, getContext());
		listView.setAdapter(adapter);
	}


	
	/**
	 * Handles a tap on a breadcrumb button: id i is its stack index. It rebuilds currentPath from
	 * entries 0 to i, each followed by "/", and recomputes pathWidth with the same per-segment
	 * widths used when the buttons were added. It then drops deeper buttons and entries and sets
	 * pathDepth to i+1, so pathDepth again equals the stack size.
	 */
	class PathButtonClickListener implements View.OnClickListener{//点击路径栏中的Button触发的事件
		public void onClick(View v) {
			RelativeLayout rlLocal = (RelativeLayout)findViewById(R.id.rlLocal);
			int i = ((Button)v).getId();
			currentPath="";
			//重新计算pathWidth
			pathWidth=0;
			for(int j=0;j<=i;j++){
				currentPath = currentPath + pathStack.get(j).path + "/" ;
				if(j==0){
					pathWidth=CommonUtils.dpToPx(getContext(), 67);
				}else{
					// Each segment spans bytes*10+40 dp; "DCIM", for example, adds 80dp.
					pathWidth=pathWidth+CommonUtils.dpToPx(getContext(), pathStack.get(j).path.getBytes().length*10+40);
				}
			}
			pathDepth=i+1;
			// Removes from the end so the indexes still to visit stay valid.
			for(int k=pathStack.size()-1;k>i;k--){
				rlLocal.removeView(pathStack.get(k).button);
				pathStack.remove(k);
			}
			
			// The thread only posts back, so listFiles still runs on the UI thread.
			new Thread(new Runnable(){
				public void run() {
					handler.post(new Runnable(){
						public void run() {
							listFiles(listView,currentPath);
						}
					});
				}
			}).start();
		}
	};
	
	/**
	 * Mode 4 decrypts the preset selectedPaths. Mode 3 gathers the ticked rows' paths into a new
	 * list, shows a toast if none are ticked, and encrypts from index 0. In both cases the
	 * progress dialog is shown before the thread starts.
	 */
	class ConfirmClickListener implements View.OnClickListener{
		
		public void onClick(View v) {
			if(mode==4){//导出
				currentIndex=0;
				Thread task = new Thread(decryptTask);
				progressDialog.show();
				task.start();
			}else if(mode==3){//导入
				selectedPaths = new ArrayList<String>();
    			selectedPaths.clear();
    			ArrayList<HashMap<String, Object>> selectedList = adapter.getCheckedItems();
    			if(selectedList.size()==0){
    				Toast.makeText(PlatformApp.getAppContext(), activity.getString(R.string.chooseImportFile),Toast.LENGTH_SHORT).show();
    				return;
    			}
    			for(int i=0;i<selectedList.size();i++){
    				String path = selectedList.get(i).get("path").toString();
    				selectedPaths.add(path);
    			}
				currentIndex=0;
				Thread task = new Thread(encryptTask);
				progressDialog.show();
				task.start();
			}
		}
	}
	
	/**
	 * Tapping a folder enters it: currentPath and pathDepth are updated, an entry is pushed, a
	 * breadcrumb button is added on 17+, and the list reloads. Tapping a file toggles its
	 * checkbox, which in import mode updates the adapter's ticks.
	 */
	class FileItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
			if (map==null) {
				return;
			}
			String fileItem = (String) map.get("fileItem");
			String newFullPath;
			// "../" strips the last segment from the path.
			if (fileItem.equals("../")) {
				newFullPath = currentPath
						.substring(0, currentPath.lastIndexOf("/"));
			} else {
				// At "/" no extra separator is added, so the path does not start with "//".
				if (!currentPath.equals("/")) {
					newFullPath = currentPath + "/" + fileItem;
				} else {
					newFullPath = currentPath + fileItem;
				}
			}

			// An empty result, such as going up from "/x", falls back to the storage root with a
			// trailing slash.
			if (newFullPath == null || newFullPath.equals(""))

				newFullPath = Environment.getExternalStorageDirectory()
						.toString() + "/";
			if (new File(newFullPath).isDirectory()) {
				currentPath = newFullPath;
				PathEntry pathEntry = new PathEntry();
				if (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// 加路径按钮
					RelativeLayout rlLocal = (RelativeLayout) findViewById(R.id.rlLocal);
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
							CommonUtils.dpToPx(getContext(), fileItem.getBytes().length*10+60),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					Button backButton = new Button(getContext());
					backButton.setText(fileItem);
					backButton.setBackground(getContext().getResources().getDrawable(R.drawable.ic_local_btn));
					// pathDepth equals the index this entry is about to take in pathStack, so
					// PathButtonClickListener can use the id as an index.
					backButton.setId(pathDepth);
					backButton.setOnClickListener(new PathButtonClickListener());

					// The next start moves by 20dp less than this button's width of bytes*10+60
					// dp, so each later button begins 20dp before the previous one ends.
					layout.setMarginStart(pathWidth);
					pathWidth = pathWidth + CommonUtils.dpToPx(getContext(), fileItem.getBytes().length * 10 + 40);

					// Inserted at child index 0, so where buttons overlap the newest is drawn
					// beneath the older ones.
					rlLocal.addView(backButton, 0, layout);
					pathEntry.button = backButton;
				}
				pathDepth++;
				pathEntry.path = fileItem;
				pathStack.add(pathEntry);
				listFiles(listView, currentPath);//选中时加载
				// The scroll is delayed 100ms, giving the new button time to be laid out before
				// the breadcrumb scrolls to its right end.
				handler.postDelayed(new Runnable(){
					public void run(){
						pathScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				},100);
			} else {
				// The holder is the one getView stored in the row's tag.
				FileViewHolder holder = (FileViewHolder)view.getTag();
				holder.checkBox.toggle();
			}
		}
		
	};

	/**
	 * Tick state lives in checkedItems, keyed by row position, so it only holds for the list this
	 * adapter was built with.
	 */
	private class FileListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context = null;
		private ArrayList<HashMap<String, Object>> items = null;
		private HashMap<Integer,Boolean> checkedItems;
		private int checkedCount = 0;
		private int pendingCount = 0;
		FileBrowserActionCallback itemListener=null;
		/**
		 * Rows come back in HashMap key order, not necessarily row order.
		 */
		public ArrayList<HashMap<String, Object>> getCheckedItems() {
			ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
			for (Object pos:checkedItems.keySet()) {
				int position = Integer.parseInt(pos.toString());
				itemList.add(items.get(position));
			}
			return itemList;
		}

		public FileListAdapter(
				ArrayList<HashMap<String, Object>> viewList, Context context) {
			this.context = context;
			this.items = viewList;
			inflater = LayoutInflater.from(context);
			checkedItems = new HashMap<Integer, Boolean>();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FileViewHolder holder;
			if (convertView == null) {
				holder = new FileViewHolder();
				convertView = inflater.inflate(R.layout.filelist_item_dialog,null);
				holder.titleView = (TextView) convertView.findViewById(R.id.explorer_filenme);
				holder.metaView = (TextView) convertView.findViewById(R.id.explorer_resMeta);
				holder.iconView = (ImageView) convertView.findViewById(R.id.explorer_resIcon);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.explore_check);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}
			holder.titleView.setText((String) items.get(position).get("fileItem"));
			holder.iconView.setImageResource(Integer.parseInt(items.get(position).get("itemImge").toString()));
			holder.metaView.setText((String) items.get(position).get("file_attr"));
	        holder.checkBox.setOnCheckedChangeListener(null);//解决复用View产生变化的问题
	        // A row counts as ticked exactly when its position is a key in checkedItems.
	        if(checkedItems.get(position)==null){
	        	holder.checkBox.setChecked(false);//解决选某复用View影响到别的问题
	        }else{
	        	holder.checkBox.setChecked(true);
	        }
	        
	        //设置CheckBox显示状态及事件，仅在导入界面可设置
	        if(Integer.parseInt(items.get(position).get("fileType").toString())!=0 && mode==3){
	        	holder.checkBox.setVisibility(View.VISIBLE);
	        	holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							checkedCount++;
							checkedItems.put(position,isChecked);
						}else{
							checkedCount--;
							checkedItems.remove(position);//修改数据
						}
					}
	        	});
	        }else{
	        	holder.checkBox.setVisibility(View.INVISIBLE);
	        }
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class FileViewHolder {
		TextView titleView;
		TextView metaView;
		ImageView iconView;
		CheckBox checkBox;
	}
	

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_storage_select_dialog);
		
		if(mode==3){
			// Both branches build the same dialog; ProgressDialog.show creates and displays it,
			// and the next line hides it so later runs can call show().
			progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.dealing));
		}else{
			progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.dealing));
		}
		progressDialog.dismiss();
		
		pathScroll=(HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		pathText = (TextView)findViewById(R.id.txtPath);
		pathScroll.setVisibility(View.GONE);
		pathText.setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.lv);
		listView.setOnItemClickListener(new FileItemClickListener());

		// Created on the UI thread, so every post from the worker threads runs there.
		handler=new Handler();
		PathEntry pathEntry=new PathEntry();
		// The root entry stores the full storage path, while its button shows the label
		// "/sdcard/".
		pathEntry.path=Environment.getExternalStorageDirectory().toString();
		if(SDK_LEVEL>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			pathScroll.setVisibility(View.VISIBLE);
			RelativeLayout rlLocal = (RelativeLayout)findViewById(R.id.rlLocal);
			Button backButton = new Button(this.getContext());
			backButton.setText("/sdcard/");
			backButton.setBackground(this.getContext().getResources().getDrawable(R.drawable.ic_local_btn));
			backButton.setId(pathDepth);
			backButton.setOnClickListener(new PathButtonClickListener());
			rlLocal.addView(backButton,0);
			// Matches the 67dp that PathButtonClickListener uses for index 0.
			pathWidth=CommonUtils.dpToPx(getContext(), 67);
			pathEntry.button=backButton;
		}
		
		if(SDK_LEVEL<Build.VERSION_CODES.JELLY_BEAN_MR1){
			pathText.setVisibility(View.VISIBLE);
			headerView = getLayoutInflater().inflate(R.layout.head_go_up, null);
			headerView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	popPath();
	            	listFiles(listView,currentPath);
	            }
	        });
		}
		
		// Counts the root entry pushed next, so pathDepth and the stack size both become 1.
		pathDepth++;

		pathStack.add(pathEntry);
		listFiles(listView,currentPath);
		okButton=(Button)findViewById(R.id.btn_OK);
		okButton.setOnClickListener(new ConfirmClickListener());
		cancelButton=(Button)findViewById(R.id.btn_Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileSelectDialog.this.dismiss();
			}
		});
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		// title is only set if setTitle was called before the dialog was created.
		txtTitle.setText(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.title=title.toString();
	}

	/**
	 * Sizes the window to the screen width minus 12dp and height minus 40dp before showing. For
	 * example, a 1080px-wide screen at density 3 gives a 1044px-wide window.
	 */
	@Override
	public void show() {
		WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER_VERTICAL);
		Rect rect = new Rect();
		View view =  window.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		
		lp.width = (width - CommonUtils.dpToPx(getContext(), 12)); // 宽度
		lp.height = windowManager.getDefaultDisplay().getHeight() - CommonUtils.dpToPx(getContext(), 40); // 高度
		window.setAttributes(lp);//设置生效
		LinearLayout mainlayout = (LinearLayout)findViewById(R.id.select_file_dialog_layout);
		super.show();
	}
	
    //每个Android版本会有一个唯一固定的整数标识
	static int getSdkVersion(){
		return SDK_LEVEL;
	}
	
	/**
	 * Only the first element is read, by encryptTask.
	 */
	public void setDestPaths(ArrayList<String> destPaths) {
		this.destPaths = destPaths;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Read by mode 4; mode 3 replaces this list when OK is pressed.
	 */
	public void setSelectedPaths(ArrayList<String> selectedPaths) {
		this.selectedPaths = selectedPaths;
	}
}
