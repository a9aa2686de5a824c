/*
 * Shows download tasks and downloaded files in two lists, both backed by lists held in
 * PlatformApp, with a multi-select mode that deletes chosen entries. onCreateView inflates the
 * layout once and reads the arguments, then onActivityCreated wires the views, adapters, click
 * handlers and a broadcast receiver, and applies the font preset. Tapping a finished file runs
 * PlatformApp.openLdFile on a background thread, and the result comes back through a Handler that
 * starts the prepared intent or shows an error. Broadcasts about download changes reload both
 * adapters from PlatformApp so the lists and their counts stay in step with it.
 */
package approval.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.AloneApprovalActivity;
import app.adapter2.FileListAdapter;
import app.adapter2.FileListAdapter2;
import app.approval.file.ApplyFileDetail;
import app.command.AppSession;
import app.comparator.PositionComparator;
import app.files.ErrorMessages;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.ProgressDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description:下载任务及已下载文件列表
 *
 */
public class FileLogFragment extends Fragment {
    private Activity activity;

    private PlatformApp platformApp;

    private View rootView;

    private RelativeLayout titleLayout;

    private LinearLayout processLayout;

    private LinearLayout backLayout;

    private TextView multiButton;

    private TextView cancelButton;

    private TextView allButton;

    private Button deleteButton;

    private ListView taskList;

    private ListView fileList;

    private FileListAdapter2 taskAdapter;

    private FileListAdapter fileAdapter;

    private LinearLayout taskLayout;

    private TextView taskCountView;

    private TextView fileCountView;

    /**
     * 打开文件时显示的进度条
     */
    private Dialog progressDialog;

    private TextView titleText;

    private Handler handler;

    // 多选时的标题栏
    private RelativeLayout multiTitleLayout;
    
    private BroadcastReceiver receiver;
    
    /**
     * Read from the fragment arguments by readArguments; when true, the normal title bar stays
     * hidden and a delete ends by switching the host activity's tab.
     */
    private boolean isAloneApproval;

    /**
     * 进入多选状态
     */
    private void enterMultiMode() {
        // Acts only when neither adapter is already selecting, so repeated taps do not redraw the
        // lists or reswitch the title bars.
        if (!taskAdapter.getSelectMode()) {
            if (!fileAdapter.getSelectionMode()) {
                taskAdapter.setSelectMode(true);
                taskAdapter.notifyDataSetChanged();

                fileAdapter.setSelectionMode(true);
                fileAdapter.notifyDataSetChanged();

                titleLayout.setVisibility(View.GONE);
                multiTitleLayout.setVisibility(View.VISIBLE);
                processLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * A missing or empty argument bundle leaves isAloneApproval at its default of false.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            isAloneApproval = args.getBoolean("isAloneApproval", false);
        }
    }

    private void initViews() {
        progressDialog = ProgressDialogs.create(activity);
        titleLayout = (RelativeLayout) rootView
                .findViewById(R.id.lay_title);
        multiTitleLayout = (RelativeLayout) rootView
                .findViewById(R.id.lay_title_multi);
        processLayout = (LinearLayout) rootView.findViewById(R.id.lay_process);
        backLayout = (LinearLayout) rootView.findViewById(R.id.btn_back);
        multiButton = (TextView) rootView.findViewById(R.id.btn_multi);

        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        allButton = (TextView) rootView.findViewById(R.id.btn_all);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);

        taskList = (ListView) rootView.findViewById(R.id.lv_task);

        fileList = (ListView) rootView.findViewById(R.id.lv_file);

        taskLayout = (LinearLayout) rootView.findViewById(R.id.lay_task);
        taskCountView = (TextView) rootView.findViewById(R.id.task_count);
        fileCountView = (TextView) rootView.findViewById(R.id.file_count);

        titleText = (TextView) rootView
                .findViewById(R.id.tv_download_task_title);
        
        // The standalone approval screen has no room for this fragment's own title bar.
        if (isAloneApproval) {
            titleLayout.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        multiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMultiMode();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskAdapter.setSelectMode(false);
                taskAdapter.notifyDataSetChanged();

                fileAdapter.setSelectionMode(false);
                fileAdapter.notifyDataSetChanged();

                allButton.setText(getString(R.string.chooseAll));

                processLayout.setVisibility(View.GONE);
                multiTitleLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }

        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allButton.getText().toString()
                        .equals(getString(R.string.chooseAll))) {
                    taskAdapter.selectAll();
                    taskAdapter.notifyDataSetChanged();

                    fileAdapter.selectAll();
                    fileAdapter.notifyDataSetChanged();

                    allButton.setText(getString(R.string.action_deselect));
                } else {
                    taskAdapter.clearSelection();
                    taskAdapter.notifyDataSetChanged();

                    fileAdapter.clearSelection();
                    fileAdapter.notifyDataSetChanged();

                    allButton.setText(getString(R.string.chooseAll));
                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens except a toast when both selection lists are empty.
                if (fileAdapter.getSelectedPositions().size() <= 0
                        && taskAdapter.getSelectedPositions().size() <= 0) {
                    Toast.makeText(activity, getString(R.string.chooseDel),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Leaves select mode before removing items; the lists are only redrawn by the
                    // notify calls after the removal.
                    if (taskAdapter.getSelectMode()
                            || fileAdapter.getSelectionMode()) {
                        taskAdapter.setSelectMode(false);
                        fileAdapter.setSelectionMode(false);
                        allButton.setText(getString(R.string.chooseAll));
                        processLayout.setVisibility(View.GONE);
                        multiTitleLayout.setVisibility(View.GONE);
                        // Keeps the title bar hidden in standalone approval mode.
                        if (!isAloneApproval) {
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Each remove by index shifts every later item down by one, so the order the
                    // comparator gives decides which items are actually removed; the file is
                    // deleted from disk before its entry is dropped.
                    PositionComparator c = new PositionComparator();
                    List<Integer> finishedList = fileAdapter
                            .getSelectedPositions();
                    Collections.sort(finishedList, c);
                    for (Integer index : finishedList) {
                        FileUtil.deleteFile(((ApplyFileDetail) fileAdapter.getItems()
                                .get(index)).getLocalFilePath());
                        fileAdapter.getItems().remove(
                                index.intValue());
                    }
                    // The stored positions point at items that no longer exist, so they are
                    // cleared before any later selection.
                    fileAdapter.getSelectedPositions().clear();

                    List<Integer> taskList = taskAdapter
                            .getSelectedPositions();
                    Collections.sort(taskList, c);
                    for (Integer index : taskList) {
                        taskAdapter.getItems().remove(index.intValue());

                    }

                    // 更新platformApp的已完成列表
                    platformApp.setFinishedList((ArrayList<ApplyFileDetail>) fileAdapter
                            .getItems());

                    taskAdapter.getSelectedPositions().clear();

                    fileCountView.setText("("
                            + fileAdapter.getItems().size() + ")");
                    int taskAmount = taskAdapter.getItems().size();
                    taskCountView.setText("(" + taskAmount
                            + ")");

                    // The whole task section is hidden when no download tasks remain.
                    if (taskAmount == 0) {
                        taskLayout.setVisibility(View.GONE);
                    } else {
                        taskLayout.setVisibility(View.VISIBLE);
                    }

                    fileAdapter.notifyDataSetChanged();
                    taskAdapter.notifyDataSetChanged();
                    
                    // The instanceof check keeps the cast from failing if the fragment is hosted
                    // elsewhere.
                    if (isAloneApproval && activity instanceof AloneApprovalActivity) {
                        ((AloneApprovalActivity) activity).selectTab(2);
                    }
                }

            }
        });

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The row's ViewHolder comes from the view tag set by FileListAdapter2; outside
                // select mode a tap on a task does nothing.
                FileListAdapter2.ViewHolder holder = (FileListAdapter2.ViewHolder) view.getTag();
                if (taskAdapter.getSelectMode()) {
                    holder.checkBox.toggle();
                }
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                FileListAdapter.FileHolder holder = (FileListAdapter.FileHolder) view.getTag();
                if (fileAdapter.getSelectionMode()) {
                    // 多选模式下不打开文件
                    holder.selectBox.toggle();
                } else {
                    // 点击之后，打开下载好的文件
                    ApplyFileDetail detail = (ApplyFileDetail) fileAdapter.getItem(position);
                    // Opening runs on a worker thread; the outcome arrives in the handler below.
                    openFile(detail.getLocalFilePath());
                }

            }
        });

        // 初始化taskAdapter以及按钮和数量状态
        taskAdapter = new FileListAdapter2(activity, taskLayout, taskCountView,
                platformApp.getDownloadList());
        taskList.setAdapter(taskAdapter);
        // The count is read from PlatformApp's list, the same one the adapter was given.
        int taskAmount = platformApp.getDownloadList().size();
        taskCountView.setText("(" + taskAmount + ")");
        if (taskAmount == 0) {
            taskLayout.setVisibility(View.GONE);
        } else {
            taskLayout.setVisibility(View.VISIBLE);
        }
        fileAdapter = new FileListAdapter(activity,
                platformApp.getFinishedList());
        fileList.setAdapter(fileAdapter);
        fileCountView.setText("("
                + platformApp.getFinishedList().size() + ")");

        // Receives the result that openFile posts from its worker thread and handles it on the
        // main thread; every message hides the progress dialog first.
        handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                progressDialog.hide();
                switch (msg.what) {
                case 72: {

                    // Either of these two results counts as success, and the intent PlatformApp
                    // prepared in lastIntent is started if there is one; any other value becomes
                    // an error toast from ErrorMessages.
                    if (0 == msg.arg1
                            || -3 == msg.arg1) {
                        if (platformApp.lastIntent != null) {
                            try {
                                startActivity(platformApp.lastIntent);
                            } catch (ActivityNotFoundException e) {
                                // 离线模式
                                if (PlatformApp.offlineMode) {
                                    AppUtils.showShareNote(activity);
                                } else { // 在线模式
                                    if (PlatformApp.tlsEnabled) {
                                        // 提示安装office
                                        Toast.makeText(
                                                activity,
                                                getString(R.string.installMicrosoft),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // 提示安装wps
                                        Toast.makeText(activity,
                                                getString(R.string.installWPS),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(activity,
                                ErrorMessages.getErrorMessage(getActivity(), msg.arg1),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                }
            }
        };
        // 监听下载任务变化并刷新列表
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // 增加下载任务时，更新下载列表
                if ("jalbero.mobileplatform.approval.add.download.task".equals(intent.getAction())) {
                    // The adapter is handed PlatformApp's list again, since the download list may
                    // have changed.
                    taskAdapter.setItems(platformApp.getDownloadList());
                    taskAdapter.notifyDataSetChanged();
                    int taskCount = platformApp.getDownloadList()
                            .size();
                    taskCountView.setText("(" + taskCount
                            + ")");
                    if (taskCount == 0)
                        taskLayout.setVisibility(View.GONE);
                    else
                        taskLayout.setVisibility(View.VISIBLE);
                    
                } else if ("jalbero.mobileplatform.approval.download.update".equals(intent.getAction())
                        || "jalbero.mobileplatform.approval.download.finish".equals(intent.getAction())) {
                    // 更新下载列表和下完列表
                    taskAdapter.setItems(platformApp.getDownloadList());
                    taskAdapter.notifyDataSetChanged();
                    
                    // A finished or updated download can move an entry from the task list into the
                    // finished list, so both adapters and both counts are refreshed.
                    fileAdapter.setItems(platformApp.getFinishedList());
                    fileAdapter.notifyDataSetChanged();
                    
                    int taskCount = platformApp.getDownloadList().size();
                    taskCountView.setText("(" + taskCount + ")");
                    if (taskCount == 0)
                        taskLayout.setVisibility(View.GONE);
                    else
                        taskLayout.setVisibility(View.VISIBLE);
                    fileCountView.setText("("
                            + platformApp.getFinishedList().size() + ")");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalbero.mobileplatform.approval.add.download.task");
        filter.addAction("jalbero.mobileplatform.approval.download.update");
        filter.addAction("jalbero.mobileplatform.approval.download.finish");
        // The receiver stays registered until onDestroy.
        activity.registerReceiver(receiver, filter);
    }

    private void setTextSizeHuge() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        multiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    private void setTextSizeMedium() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        multiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    private void setTextSizeLarge() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        multiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    }

    private void setTextSizeSmall() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        multiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Must run after initViews, because the preset methods write to titleText and multiButton,
     * which initViews assigns.
     */
    private void applyFontScale() {
        // AppSession.fontSizeIndex selects the preset: 0 medium, 1 huge, 2 large, 3 small. Any other
        // value falls back to medium.
        switch (AppSession.fontSizeIndex) {
        case 0:
            setTextSizeMedium();
            break;
        case 1:
            setTextSizeHuge();
            break;
        case 2:
            setTextSizeLarge();
            break;
        case 3:
            setTextSizeSmall();
            break;
        default:
            setTextSizeMedium();
            break;
        }
    }

    /**
     * Stores the flag under the same key readArguments reads back.
     */
    public static FileLogFragment newInstance(boolean isAloneApproval) {
        FileLogFragment fragment = new FileLogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAloneApproval", isAloneApproval);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The result of openLdFile is passed as arg1 under the message code the handler switches on;
     * the handler field must already be set, which initViews does before any file can be tapped.
     */
    private void openFile(final String path) {
        // 显示进度条
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = platformApp
                        .openLdFile(path);
                Message message = new Message();
                message.what = 72;
                message.arg1 = result;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * 供外部设置多选模式
     */
    public void setSelectMode(boolean selected) {
        // Each view is null-checked because this can be called before onActivityCreated has run
        // initViews.
        if (taskAdapter != null) {
            taskAdapter.setSelectMode(selected);
            taskAdapter.notifyDataSetChanged();
        }
        if (fileAdapter != null) {
            fileAdapter.setSelectionMode(selected);
            fileAdapter.notifyDataSetChanged();
        }
        if (processLayout != null) {
            processLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        platformApp = (PlatformApp) activity.getApplication();
        initViews();
        applyFontScale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the arguments are only read
        // the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_file_log, container,
                    false);
            readArguments();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        activity.unregisterReceiver(receiver);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here means a result that arrives later only calls hide on a dialog that is
        // already closed.
        progressDialog.dismiss();
    }
}
