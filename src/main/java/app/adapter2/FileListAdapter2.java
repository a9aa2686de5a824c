/*
 * Binds a list of ApplyFileDetail records to the rows of an AdapterView. Each row shows the file's
 * name, applicant, date, size in B, KB or MB, download progress and a label chosen from the item's
 * numeric download state. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag, then picks a label and an action button for the state. Most states show a button that sets
 * the item back to state 0 and hands a new copy to the application's download queue; state 7 shows
 * one that marks the item 10 and asks the application's loader to cancel. Selection is kept apart
 * as a list of row positions, updated by the checkbox listeners, selectAll and clearSelection, and
 * the checkboxes show only in select mode. The setters change state without redrawing, while the
 * click handlers call notifyDataSetChanged themselves.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.approval.file.ApplyFileDetail;
import app.files.SecureFileHelper;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the task_list_item layout, and every index the adapter works with is a plain
 * position in items, so inserting or removing items shifts both ids and selection.
 */
public class FileListAdapter2 extends BaseAdapter {

    /**
     * The caller's list is held by reference: getItems returns it, setItems swaps it, and the
     * retry and pause handlers change its elements' download state in place, so callers see those
     * changes on the same objects.
     */
    private List<ApplyFileDetail> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts false; getView unboxes it, so passing null to setSelectMode makes the next getView
     * throw NullPointerException.
     */
    private Boolean selectMode = false;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so after any call it
     * refers to the last row bound rather than to a fixed row.
     */
    private ViewHolder holder;
    /**
     * Selection is stored as row indexes, not as items; the checkbox listener and selectAll add an
     * index only if it is missing, and removal is by value, so entries keep their insertion order.
     */
    private List<Integer> selectedPositions;
    private TextView titleView;
    private LinearLayout container;

    /**
     * Only keeps references and prepares the inflater and an empty selection; items may be empty
     * but must not be null, because getCount calls size() on it.
     */
    public FileListAdapter2(Context context, LinearLayout container, TextView titleView, List<ApplyFileDetail> items){
        this.items = items;
        this.context = context;
        this.container = container;
        this.titleView = titleView;
        // Taken once from the given context so every new row inflated in getView uses the same
        // inflater.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPositions = new ArrayList<Integer>();
    }

    /**
     * Returns the live list, not a copy, so changes made through it show on the next redraw.
     */
    public List<ApplyFileDetail> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Read fresh on each call, so after setItems the new size applies once
        // notifyDataSetChanged is called.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not tied to an item and changes when items are
        // inserted or removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is a row the AdapterView is reusing; when present, its child views were
        // already found and stored in its tag, which saves the findViewById calls below.
        View view = convertView;

        if(view != null){
            // The tag was set to a ViewHolder when this adapter first inflated the row, so the
            // cast holds for every view it created.
            holder = (ViewHolder) view.getTag();
        } else {
            // Inflated with no parent, so the row is created detached and the AdapterView attaches
            // it after getView returns.
            view = inflater.inflate(R.layout.task_list_item, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.file_ico);
            holder.fileName = (TextView)view.findViewById(R.id.file_name);
            holder.applyUserName = (TextView)view.findViewById(R.id.apply_user_name);
            holder.applyDate = (TextView)view.findViewById(R.id.apply_date);
            holder.fileSize = (TextView)view.findViewById(R.id.file_size);
            holder.downloadState = (TextView)view.findViewById(R.id.download_state);
            holder.checkBox = (CheckBox)view.findViewById(R.id.cb_is_select);
            holder.processImage = (ImageView)view.findViewById(R.id.img_process);
            holder.progress = (ProgressBar)view.findViewById(R.id.download_progress);

            // Storing the holder in the tag is what lets the recycled branch skip the lookups, so
            // every view the binding code touches must be filled in here.
            view.setTag(holder);
        }

        // Only IndexOutOfBoundsException is caught, raised for a position at or past items.size(),
        // which can happen if the list shrank before the view refreshed; the row is then returned
        // as it last looked.
        try {
            final ApplyFileDetail applyFileDetail = items.get(position);
            // A null entry skips all binding, so a recycled row keeps the texts, icon, checkbox
            // and listeners of the row it showed before.
            if(applyFileDetail != null)
            {
                String fileName = applyFileDetail.getFileName();
                // Kept in a local because the icon lookup after the state branches uses it again.
                holder.fileName.setText(fileName);
                // Applicant and date are shown exactly as the item returns them, with no
                // formatting.
                holder.applyUserName.setText(applyFileDetail.getApplyUserName());
                holder.applyDate.setText(applyFileDetail.getApplyDate());
                String fileSize = "";
                // For an integral size the divisions truncate and the tests are strict: 1024 bytes
                // prints as 1024B, 2048 as 2KB, 1048576 as 1024KB because 1048576/1024 is exactly
                // 1024, and 5000000 as 4MB.
                if(applyFileDetail.getFileSize() > 1024)
                {
                    // The choice between KB and MB tests the KB value, so MB is used only above
                    // 1024 KB; the MB value is truncated, so 2097151 bytes gives 2047 KB, which is
                    // over 1024, and then shows as 1MB.
                    fileSize = applyFileDetail.getFileSize()/1024 > 1024 ? applyFileDetail.getFileSize()/(1024*1024) + "MB" : applyFileDetail.getFileSize()/1024 + "KB";
                }
                else
                {
                    // Sizes of 1024 or less, including 0 and any negative value, are printed as
                    // raw bytes.
                    fileSize = applyFileDetail.getFileSize() + "B";
                }

                holder.fileSize.setText(fileSize);
                // ProgressBar keeps the value within its 0 to max range, so out-of-range progress
                // is clamped rather than rejected.
                holder.progress.setProgress(applyFileDetail.getDownloadProgress());
                // Show the download state; failed or paused items get a button that queues the file again
                if(applyFileDetail.getDownloadState() == 0)
                {
                    // States 0 and 1 only show a label; hiding the button matters because a
                    // recycled row keeps its old click listener, and hiding is what keeps that
                    // stale handler out of reach.
                    holder.downloadState.setText(context.getString(R.string.waitdownload));
                    holder.processImage.setVisibility(View.GONE);
                }
                else if(applyFileDetail.getDownloadState() == 1)
                {
                    // Same as state 0, except for the waitservice text.
                    holder.downloadState.setText(context.getString(R.string.waitservice));
                    holder.processImage.setVisibility(View.GONE);
                }
                else if(applyFileDetail.getDownloadState() == 2)
                {
                    // From here on, each branch sets a label, shows the continue image and
                    // installs a click handler built during this bind, so it captures this row's
                    // applyFileDetail.
                    holder.downloadState.setText(context.getString(R.string.serviceTimeout));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    // Replaces any listener the recycled row carried, so a tap acts on the item
                    // bound in this call.
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hidden at once so the tap takes effect before the redraw below; a
                            // second tap before that redraw finds no visible button.
                            holder.processImage.setVisibility(View.GONE);
                            // The shown item itself goes back to 0 so the redraw shows the waiting
                            // text; the object queued below is a separate instance.
                            applyFileDetail.setDownloadState(0);
                            // The application object must be a PlatformApp, otherwise this cast
                            // throws ClassCastException inside the click handler.
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            // A new ApplyFileDetail is built rather than queuing the shown one; it
                            // copies only the approval type, guid, applicant, date, name, size and
                            // data server id, and progress is not copied.
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            // Only the copy is handed to the application's download queue; the
                            // list element itself is not passed.
                            dlpMobilePlatform.enqueueDownload(data);

                            // notifyDataSetChanged makes the AdapterView rebind its visible rows,
                            // so this row is drawn again through the state 0 branch with the
                            // button hidden.
                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 3)
                {
                    // States 3 to 6 differ from state 2 only in the label resource; their handlers
                    // do the same reset and re-queue.
                    holder.downloadState.setText(context.getString(R.string.serviceFail));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 4)
                {
                    // Same reset and re-queue handler, shown with the downloadInfoError text.
                    holder.downloadState.setText(context.getString(R.string.downloadInfoError));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 5)
                {
                    holder.downloadState.setText(context.getString(R.string.connectFail));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 6)
                {
                    // Same re-queue handler, with the nosuchFile text.
                    holder.downloadState.setText(context.getString(R.string.nosuchFile));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 7)
                {
                    // State 7 is the only one that shows the download_pause image, and its handler
                    // stops work instead of queuing a copy.
                    holder.downloadState.setText(context.getString(R.string.downloading));

                    holder.processImage.setImageResource(R.drawable.download_pause);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            // The item is marked 10 before cancel is called, so the redraw below
                            // goes through the state 10 branch and shows the pause text with the
                            // continue button.
                            applyFileDetail.setDownloadState(10);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            // cancel is given no file, so which transfer stops is up to the
                            // loader, not this item.
                            dlpMobilePlatform.getFtpLoader().cancel();

                            // Redraws so the row switches from the pause image to the state 10
                            // layout.
                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 8)
                {
                    // State 8 shows the download_complete text with no action button, so a
                    // finished row offers nothing to tap.
                    holder.downloadState.setText(context.getString(R.string.download_complete));
                    holder.processImage.setVisibility(View.GONE);
                }
                else if(applyFileDetail.getDownloadState() == 9)
                {
                    // State 9 gets the download_fail text and the same re-queue handler as the
                    // other failure states.
                    holder.downloadState.setText(context.getString(R.string.download_fail));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 10)
                {
                    // Resuming from 10 uses the same reset as a failure: a copy with state 0 and
                    // no copied progress is queued, and nothing in this handler refers to the
                    // transfer that was cancelled.
                    holder.downloadState.setText(context.getString(R.string.pause));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1024)
                {
                    // Codes 1024, 1028 to 1030, 1035 and 1038 to 1041 each map to their own label
                    // resource with the same re-queue handler; codes between them, such as 1025,
                    // fall to the final branch.
                    holder.downloadState.setText(context.getString(R.string.file_access_fail));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1028)
                {
                    // Same handler as the other retry branches, labelled with the
                    // connect_server_fail text.
                    holder.downloadState.setText(context.getString(R.string.connect_server_fail));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1029)
                {
                    holder.downloadState.setText(context.getString(R.string.server_db_fail));

                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1030)
                {
                    // Same re-queue handler, labelled with the net_info_invalid text.
                    holder.downloadState.setText(context.getString(R.string.net_info_invalid));
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1035)
                {
                    holder.downloadState.setText(context.getString(R.string.net_info_invalid_not_excet));
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1038)
                {
                    holder.downloadState.setText(context.getString(R.string.file_write_fail));
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1039)
                {
                    // Same re-queue handler, with the not_file_download text.
                    holder.downloadState.setText(context.getString(R.string.not_file_download));
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1040)
                {
                    holder.downloadState.setText(context.getString(R.string.local_file_open_fail));
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else if(applyFileDetail.getDownloadState() == 1041)
                {
                    holder.downloadState.setText(context.getString(R.string.server_file_incomplete));
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }
                else
                {
                    // Any state not matched above, such as 11 or a negative code, shows the
                    // other_except text followed by a colon and the raw number, for example the
                    // text then :11, and still offers the re-queue button.
                    holder.downloadState.setText(context.getString(R.string.other_except) + ":" + applyFileDetail.getDownloadState());
                    holder.processImage.setImageResource(R.drawable.download_continue);
                    holder.processImage.setVisibility(View.VISIBLE);
                    holder.processImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.processImage.setVisibility(View.GONE);
                            applyFileDetail.setDownloadState(0);
                            PlatformApp dlpMobilePlatform = (PlatformApp) context.getApplicationContext();
                            ApplyFileDetail data = new ApplyFileDetail();
                            data.setDownloadState(0);
                            data.setApprovalType(applyFileDetail.getApprovalType());
                            data.setApplyGuid(applyFileDetail.getApplyGuid());
                            data.setApplyUserName(applyFileDetail.getApplyUserName());
                            data.setApplyDate(applyFileDetail.getApplyDate());
                            data.setFileName(applyFileDetail.getFileName());
                            data.setFileSize(applyFileDetail.getFileSize());
                            data.setDataServerId(applyFileDetail.getDataServerId());

                            dlpMobilePlatform.enqueueDownload(data);

                            notifyDataSetChanged();
                        }
                    });
                }

                // lastIndexOf takes the last dot, so archive.tar.gz gives GZ; a dot at index 0 as
                // in .profile, no dot at all, or a trailing dot as in name. all give an empty
                // extension. A null file name throws NullPointerException here, which the catch
                // does not handle.
                int extIndex = fileName.lastIndexOf(".");
                String fileExt = extIndex > 0 ? fileName.substring(extIndex + 1).toUpperCase() : "";
                // The upper-cased extension, for example PDF from report.pdf, is what
                // SecureFileHelper.getFileIconRes receives to pick the icon.
                holder.icon.setImageResource(SecureFileHelper.getFileIconRes(fileExt));

                // The listener is replaced before setChecked runs below, so any change event that
                // setChecked fires updates this row's position rather than the position the
                // recycled row showed before.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if(isChecked){
                            // Skipping an index already present keeps each one at most once, so
                            // repeated check events add no duplicates.
                            if(!selectedPositions.contains(position))
                            {
                                selectedPositions.add(position);
                            }
                        }
                        else
                        {
                            // Integer.valueOf selects remove(Object), which deletes the entry
                            // equal to the position; a plain int would call remove(int) and delete
                            // by index, which can throw or drop the wrong entry.
                            selectedPositions.remove(Integer.valueOf(position));
                        }
                    }
                });

                // Checkbox state is driven from selectedPositions, not the reverse, so a recycled
                // row shows the selection of its new position.
                if(selectMode){
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // contains returns a primitive that is boxed here, so the result is true or
                    // false.
                    Boolean isSelected = selectedPositions.contains(position);
                    if(isSelected == null){
                        holder.checkBox.setChecked(false);
                    }
                    else if(isSelected){
                        // Because the listener is already set, checking here leaves the list
                        // unchanged: the position is already in it.
                        holder.checkBox.setChecked(true);
                    }
                    else{
                        holder.checkBox.setChecked(false);
                    }
                }
                else{
                    // Outside select mode each row is unchecked as it is bound; if it was checked,
                    // the listener fires and drops its position from selectedPositions, so rows
                    // redrawn outside select mode lose their selection while undrawn positions
                    // keep theirs.
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setVisibility(View.GONE);
                }
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            // Only the stack trace is printed, and the rest of the binding is skipped.
            e.printStackTrace();
        }

        // Returns the same view that was bound, whether it was freshly inflated or recycled.
        return view;
    }

    /**
     * Swaps the list without clearing selectedPositions or calling notifyDataSetChanged, so old
     * indexes now point into the new list until the caller clears the selection or refreshes.
     */
    public void setItems(List<ApplyFileDetail> items){
        this.items = items;
    }

    /**
     * Only stores the flag; checkboxes appear or hide on the next getView, so the caller refreshes
     * the adapter after changing it.
     */
    public void setSelectMode(Boolean selectMode){
        this.selectMode = selectMode;
    }

    /**
     * Returns the stored Boolean, which is null only if null was passed to setSelectMode.
     */
    public Boolean getSelectMode(){
        return this.selectMode;
    }

    /**
     * Adds each index from 0 to size-1 that is missing and keeps those already present; with an
     * empty list nothing is added, and visible checkboxes change only after a refresh.
     */
    public void selectAll(){
        for(int i = 0; i < items.size(); i++){
            if(!selectedPositions.contains(i)) {
                selectedPositions.add(i);
            }
        }
    }

    /**
     * Empties the selection without touching visible boxes; in select mode the next refresh
     * unchecks them through the contains check in getView.
     */
    public void clearSelection(){
        selectedPositions.clear();
    }

    /**
     * The live list is returned, so a caller holding it sees later changes, and any change it
     * makes alters what getView shows.
     */
    public List<Integer> getSelectedPositions(){
        return selectedPositions;
    }

    /**
     * Holds a row's child views so a rebind reads them from the tag instead of searching the view
     * tree; each instance is created for, and tagged onto, exactly one inflated row.
     */
    public class ViewHolder{
        public ImageView icon;
        public TextView fileName;
        public TextView applyUserName;
        public TextView applyDate;
        public TextView fileSize;
        public TextView downloadState;
        public CheckBox checkBox;
        public ImageView processImage;
        public ProgressBar progress;
    }
}
