/*
 * Lists approval requests in a ListView and, while the bottom menu window is showing, lets the
 * user pick up to ApiConstants.maxSelection of them by tapping the row or its CheckBox. The
 * selection is kept in two places, which setItemSelected keeps in step: each DecodeBean's flag,
 * which getView reads to check the box, and selectedItems, keyed by list position. Every change
 * also pushes the checked count and an all-checked state to the BottomMenuWindow singleton. When
 * the menu is hidden, a row tap stores the bean in PlatformApp.cryptoConfig and opens
 * DecodeDetailActivity. Taps within 900 ms of the last accepted one are ignored. setItems supplies
 * the rows, and getCount reports zero until it is called; setApprovalType picks which layout
 * getView fills, and the normal file layout is used when no type is set.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.files.SecureFileHelper;
import app.manager.BottomMenuWindow;
import app.model.ApiConstants;
import app.model.DecodeBean;
import app.util.AppUtils;

public class ApprovalSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Selected beans keyed by their position in items. Its size is the count compared with
     * ApiConstants.maxSelection and shown in the bottom menu, and the positions refer to whichever
     * list setItems last stored.
     */
    private HashMap<Integer, DecodeBean> selectedItems = new HashMap<>();
    private ListView listView;
    /**
     * The list given to setItems, held by reference. Each bean's flag mirrors whether its position
     * is a key in selectedItems.
     */
    private ArrayList<DecodeBean> items;
    private LinkedList pendingPositions = new LinkedList();
    private Context context;
    /**
     * Compared with ApiConstants.offlineOp, filePrintOp and sensitiveOutSendOp to choose the row
     * layout and whether a tap may open the detail screen. It is also passed to that screen as the
     * "ApprovalType" extra.
     */
    private String approvalType;
    /**
     * Time in milliseconds of the last tap that isRapidClick accepted.
     */
    private long lastClickTime;

    public ApprovalSelectAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        // Registers the adapter itself as the list's item click listener, so row taps reach
        // onItemClick.
        listView.setOnItemClickListener(this);
    }

    /**
     * Only accepted taps update lastClickTime, so a run of quick taps stays refused until 900 ms
     * have passed since the last accepted one. For example, with taps at 1000, 1500 and 2000 ms,
     * the tap at 1000 is accepted, 1500 is refused (delta 500) and 2000 is accepted (delta 1000).
     * A zero or negative delta counts as accepted.
     */
    private boolean isRapidClick() {

        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        if (0 < delta && delta < 900) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Checks or unchecks an on-screen row's CheckBox without a full refresh. The child index is
     * the adapter position minus the first visible position: position 12 with row 10 first on
     * screen is child 2. A negative index is skipped.
     */
    private void updateCheckBox(int position, boolean isChecked) {

        int pos = position - listView.getFirstVisiblePosition();
        if (pos >= 0) {
            ViewHolder holder = (ViewHolder) listView.getChildAt(pos).getTag();
            holder.checkBox.setChecked(isChecked);
        }
    }

    /**
     * Empties only the position map. The beans' flags and the bottom menu count are left as they
     * are.
     */
    public void clearSelection() {

        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * When selecting, items past ApiConstants.maxSelection are ignored by setItemSelected. Deselecting
     * always covers every item. The view is refreshed once, at the end.
     */
    public void selectAll(boolean allChecked) {

        for (int i = 0; i < items.size(); i++) {
            setItemSelected(i, allChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the bean flag and selectedItems in step, then updates the bottom menu. The menu shows
     * all checked when every item is selected or when the limit is reached, so with a limit of 5
     * and 20 items, picking the fifth marks it all checked. Selecting an already selected position
     * only replaces its map entry.
     */
    public void setItemSelected(int position, boolean isSelected) {

        // A selection beyond the limit is dropped silently. onItemClick and the CheckBox listener
        // show the toast before calling this.
        if (isSelected && selectedItems.size() >= ApiConstants.maxSelection) {
            return;
        }
        items.get(position).setFlag(isSelected);
        if (isSelected) {
            selectedItems.put(position, items.get(position));
        } else {
            selectedItems.remove(position);
        }
        if (selectedItems.size() == items.size() || selectedItems.size() == ApiConstants.maxSelection) {
            BottomMenuWindow.getInstance(context).setAllChecked(true);
        } else {
            BottomMenuWindow.getInstance(context).setAllChecked(false);
        }
        BottomMenuWindow.getInstance(context).setCheckedCount(selectedItems.size());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row inflates the layout and caches its views in a ViewHolder stored as the tag.
        // Recycled rows reuse that holder, so any view not set below keeps what the previous row
        // showed.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.approval_alone_item, null);
            holder = new ViewHolder();

            holder.layoutNormal = convertView.findViewById(R.id.layout_normalType);
            holder.layoutOffline = convertView.findViewById(R.id.layout_offline);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.applyUser = (TextView) convertView.findViewById(R.id.apply_user_name);
            holder.applyDate = (TextView) convertView.findViewById(R.id.apply_date);
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_ico);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_is_select);

            //离线申请item 初始化
            holder.offlineStartTime = (TextView) convertView.findViewById(R.id.offline_start_time);
            holder.offlineEndTime = (TextView) convertView.findViewById(R.id.offline_end_time);
            holder.offlineApplyName = (TextView) convertView.findViewById(R.id.offline_applyName);
            holder.offlineApplyDate = (TextView) convertView.findViewById(R.id.offline_applyDate);

            pendingPositions.add(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Checkboxes are visible only while the bottom menu window is showing. Their state comes
        // from the bean's flag, not from selectedItems.
        if (BottomMenuWindow.getInstance(context).isShowing()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            boolean isSelected = items.get(position).isFlag();
            holder.checkBox.setChecked(isSelected);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        final ViewHolder holder1 = holder;
        // A new listener is set on every bind and captures this call's position, so a recycled
        // CheckBox acts on the row it now shows. When onClick runs the box has already toggled, so
        // checked is the new state. A new check past the limit is reverted and a toast is shown;
        // an item that is already flagged passes.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = holder1.checkBox.isChecked();
                if (checked && !items.get(position).isFlag() && selectedItems.size() >= ApiConstants.maxSelection) {
                    holder1.checkBox.setChecked(false);
                    ToastUtils.showInfoToast(context, String.format(context.getString(R.string.approval_max), ApiConstants.maxSelection));
                    return;
                }
                setItemSelected(position, checked);
            }
        });

        // Offline requests use the separate offline layout, showing begin and end time, starter
        // and creation time.
        if (ApiConstants.offlineOp.equals(approvalType)) { //离线申请
            holder.layoutNormal.setVisibility(View.GONE);
            holder.layoutOffline.setVisibility(View.VISIBLE);

            //starttime  String
            String startTime = items.get(position).getOfflineBeginTime();
            holder.offlineStartTime.setText(startTime);

            //endtime
            String endTime = items.get(position).getOfflineEndTime();
            holder.offlineEndTime.setText(endTime);

            //applyName
            String applyName = items.get(position).getStarterName();
            holder.offlineApplyName.setText(applyName);

            //applyDate
            String applyDate = items.get(position).getCreateTime();
            holder.offlineApplyDate.setText(applyDate);

        } else if (ApiConstants.filePrintOp.equals(approvalType)) { //打印审批
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.layoutOffline.setVisibility(View.GONE);

            // The row title comes from three JSON strings: the first NodeName in the file list, or
            // else the first PrintAppName in the app list's data array, or else the first
            // PrinterName in the printer list's data array. Each is followed by "...". All three
            // strings are parsed first, so if any of them cannot be parsed, fileName stays empty.
            String fileList = items.get(position).getApplyFileList();
            String appList = items.get(position).getPrintAppList();
            String printList = items.get(position).getPrinterList();

            String fileName = "";
            try {
                JSONArray files1 = new JSONArray(fileList);
                JSONObject jsonObject2 = new JSONObject(appList);
                JSONArray files2 = jsonObject2.getJSONArray("data");
                JSONObject jsonObject3 = new JSONObject(printList);
                JSONArray files3 = jsonObject3.getJSONArray("data");
                if (files1.length() > 0) {
                    JSONObject jsonObject = files1.getJSONObject(0);
                    String nodename = jsonObject.getString("NodeName") + "...";
                    fileName += nodename;
                } else {
                    if (files2.length() > 0) {
                        JSONObject jsonObject1 = files2.getJSONObject(0);
                        String nodename = jsonObject1.getString("PrintAppName") + "...";
                        fileName += nodename;
                    } else {
                        JSONObject jsonObject1 = files3.getJSONObject(0);
                        String nodename = jsonObject1.getString("PrinterName") + "...";
                        fileName += nodename;
                    }

                }
            } catch (Exception e) {
                // A parse failure or a missing key is only printed. fileName stays empty, so the
                // row shows the unknown file name and icon.
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(fileName)) {

                holder.fileName.setText(fileName);
                String suffix = AppUtils.getSuffixFromPath(fileName);
                int iconResId = SecureFileHelper.getFileIconRes(suffix);
                holder.fileIcon.setImageResource(iconResId);
            } else {
                holder.fileIcon.setImageResource(R.drawable.ic_file_unknow);
                holder.fileName.setText(context.getString(R.string.unknow_fileName));
            }

            String applyDate = items.get(position).getCreateTime();
            if (!TextUtils.isEmpty(applyDate)) {
                holder.applyDate.setText(applyDate);
            }

            final String userName = items.get(position).getStarterName();
            holder.applyUser.setText(userName);
        } else { //普通审批
            holder.layoutNormal.setVisibility(View.VISIBLE);
            holder.layoutOffline.setVisibility(View.GONE);

            // Normal approvals show the last part of the source path. An empty path or the literal
            // text "null" falls back to the bean's own file name.
            String fileName = items.get(position).getSrcPath();

            if (TextUtils.isEmpty(fileName) || "null".equals(fileName)) {
                fileName = items.get(position).getFileName();
            } else {
                fileName = AppUtils.getFileName(fileName);
            }

            if (!TextUtils.isEmpty(fileName)) {

                holder.fileName.setText(fileName);
                String suffix = AppUtils.getSuffixFromPath(fileName);
                int iconResId = SecureFileHelper.getFileIconRes(suffix);
                holder.fileIcon.setImageResource(iconResId);

                // A bean whose isDir is "1" gets the folder icon, replacing the one chosen from
                // the suffix.
                if (items.get(position).getIsDir() != null && items.get(position).getIsDir().equals("1")) {
                    holder.fileIcon.setImageResource(R.drawable.ic_folder_default);
                }
            } else {

                // When there is no name at all, sensitive out-send requests show a fixed label
                // instead of the generic unknown file name.
                if (ApiConstants.sensitiveOutSendOp.equals(approvalType)) {
                    holder.fileIcon.setImageResource(R.drawable.ic_file_unknow);
                    holder.fileName.setText("不限制文件");
                } else {
                    holder.fileIcon.setImageResource(R.drawable.ic_file_unknow);
                    holder.fileName.setText(context.getString(R.string.unknow_fileName));
                }
            }

            String applyDate = items.get(position).getCreateTime();
            if (!TextUtils.isEmpty(applyDate)) {
                holder.applyDate.setText(applyDate);
            }

            final String userName = items.get(position).getStarterName();
            holder.applyUser.setText(userName);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In selection mode a tap toggles the bean's flag, and a new selection at the limit is
        // refused with a toast. The CheckBox is set directly because setItemSelected does not
        // refresh the list.
        if (BottomMenuWindow.getInstance(context).isShowing()) {

            boolean flag = items.get(position).isFlag();
            if (!flag && selectedItems.size() >= ApiConstants.maxSelection) {
                ToastUtils.showInfoToast(context, String.format(context.getString(R.string.approval_max), ApiConstants.maxSelection));
                return;
            }
            setItemSelected(position, !flag);
            updateCheckBox(position, !flag);
        } else {
            // Outside selection mode the tap opens the detail screen unless isRapidClick refuses
            // it.
            if (isRapidClick()) {
                return;
            }

            DecodeBean bean = items.get(position);
            if (bean == null) {
                ToastUtils.showErrorToast(context, context.getString(R.string.bean_error));
                return;
            }

            String uriString = bean.getSrcPath();
            // The detail screen opens for rows that have a source path or a file name. Offline,
            // print and sensitive out-send approvals open it without either.
            if (!TextUtils.isEmpty(uriString) || ApiConstants.offlineOp.equals(approvalType) || !TextUtils.isEmpty(bean.getFileName())
                    || ApiConstants.filePrintOp.equals(approvalType) || ApiConstants.sensitiveOutSendOp.equals(approvalType)) {

                Intent i = new Intent(context, DecodeDetailActivity.class);
                i.putExtra("ApprovalType", approvalType);
                // The bean reaches DecodeDetailActivity through the static
                // PlatformApp.cryptoConfig rather than the intent, so it is set just before
                // startActivity.
                PlatformApp.cryptoConfig = bean;
                context.startActivity(i);
            }
        }
    }

    /**
     * Returns the adapter's own map, not a copy, so callers share and can change the selection.
     */
    public HashMap<Integer, DecodeBean> getSelectedItems() {
        return selectedItems;
    }

    public void setApprovalType(String approvalType) {
        this.approvalType = approvalType;
    }

    /**
     * Stores the list by reference. This neither calls notifyDataSetChanged nor touches
     * selectedItems, whose positions then index the new list.
     */
    public void setItems(ArrayList<DecodeBean> decodeBeans) {
        items = decodeBeans;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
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
     * Cached views of one row. layoutNormal and layoutOffline are alternatives: getView shows one
     * and hides the other.
     */
    private class ViewHolder {

        private CheckBox checkBox;
        private View layoutNormal;
        private View layoutOffline;
        private TextView fileName;
        private TextView applyUser;
        private TextView applyDate;
        private ImageView fileIcon;

        //离线申请item初始化
        private TextView offlineStartTime;
        private TextView offlineEndTime;
        private TextView offlineApplyName;
        private TextView offlineApplyDate;

    }
}
