/*
 * Lists UserTrustee delegation records in a ListView with a multi-select mode that is on while the
 * BottomMenuWindow singleton is showing. In that mode rows show checkboxes and taps toggle
 * selection; otherwise a tap opens EntrustAddActivity with the record, except in the "entrustToMe"
 * list. Each selection is stored twice: the item's enabled flag drives the checkbox, and
 * selectedItems, keyed by position, is what callers read. Every selection change pushes the
 * all-checked state and the selected count to BottomMenuWindow. setItems and setEntrustType need
 * to be called before rows are drawn or tapped, since only getCount tolerates a null list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.EntrustAddActivity;

import java.text.ParseException;
import java.util.ArrayList;

import app.manager.BottomMenuWindow;
import app.model.ApiConstants;
import app.model.UserTrustee;
import app.util.AppUtils;

/**
 * <Pre>
 * 委托列表Adapter
 * </Pre>
 *
 */
public class EntrustListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    /**
     * "entrustToMe" and "Myentrust" choose the principal label; only "entrustToMe" stops a tap
     * from opening the detail screen.
     */
    private String entrustType;
    private ArrayList<UserTrustee> items;

    /**
     * Keys are list positions, not record identities, so after setItems supplies a new list the
     * keys point at whatever now sits at those positions.
     */
    private SparseArray<UserTrustee> selectedItems = new SparseArray<>();

    public EntrustListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Empties only the position map; the items' enabled flags and the count shown in
     * BottomMenuWindow keep their current values.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * Goes through setItemChecked for each row so the flags, the map and the menu stay in step,
     * then redraws once; with five items, selectAll(true) ends with map size 5, all-checked true
     * and count 5.
     */
    public void selectAll(boolean isChecked) {
        for (int i = 0; i < items.size(); i++) {
            setItemChecked(i, isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * With three items, checking 0 and then 2 gives size 2, so all-checked is false and the count
     * is 2; checking 1 as well gives size 3 and all-checked true. Checking a position twice
     * overwrites the same key, so the count does not grow. No redraw happens here; callers that
     * need one call notifyDataSetChanged.
     */
    public void setItemChecked(int position, boolean isChecked) {
        UserTrustee item = items.get(position);
        item.setEnabled(isChecked);

        if (isChecked) {
            selectedItems.put(position, items.get(position));
        } else {
            selectedItems.remove(position);
        }

        if (selectedItems.size() == items.size()) {
            BottomMenuWindow.getInstance(context).setAllChecked(true);
        } else {
            BottomMenuWindow.getInstance(context).setAllChecked(false);
        }

        // 通知选中的数量
        BottomMenuWindow.getInstance(context).setCheckedCount(selectedItems.size());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EntrustViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.entrust_item, null);
            holder = new EntrustViewHolder();

            holder.process = (TextView) convertView.findViewById(R.id.tv_process);
            holder.processType = (TextView) convertView.findViewById(R.id.tv_processType);
            holder.entrustUser = (TextView) convertView.findViewById(R.id.tv_entrustUser);
            holder.beginTime = (TextView) convertView.findViewById(R.id.tv_beginTime);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_p);
            holder.state = (TextView) convertView.findViewById(R.id.tv_t);
            holder.principal = (TextView) convertView.findViewById(R.id.tv_u);//委托人/原审批人
            holder.bottomText = (TextView) convertView.findViewById(R.id.tv_b);
            holder.expireTime = (TextView) convertView.findViewById(R.id.tv_e);
            convertView.setTag(holder);
        } else {
            holder = (EntrustViewHolder) convertView.getTag();
        }

        // The checkbox state is set from the item's flag on every bind, because a recycled view
        // may still show another row's state.
        if (BottomMenuWindow.getInstance(context).isShowing()) {
            holder.checkBox.setVisibility(View.VISIBLE);

            boolean isChecked = items.get(position).isEnabled();
            holder.checkBox.setChecked(isChecked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A new listener is made on each bind so it holds the current position; by the time it
        // runs, the click has already toggled the checkbox, so isChecked reads the new state.
        final EntrustViewHolder clickHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setItemChecked(position, clickHolder.checkBox.isChecked());
            }
        });

        UserTrustee item = items.get(position);

        /*设置text，若大于10个字符则截取前10个*/
        String process = item.getSfProcessName();
        // A 12-character name "ABCDEFGHIJKL" is shown as "ABCDEFGHIJ..."; a name of exactly 10
        // characters is shown in full.
        String processValue;
        if ((process.length()) > 10) {
            processValue = process.substring(0, 10) + "...";
            holder.process.setText(processValue);
        } else {
            holder.process.setText(item.getSfProcessName());
        }
        String entrustUser = item.getTrusteeName();
        String entrustValue;
        if ((entrustUser.length()) > 10) {
            entrustValue = entrustUser.substring(0, 10) + "...";
            holder.entrustUser.setText(entrustValue);
        } else {
            holder.entrustUser.setText(item.getTrusteeName());
        }
        holder.beginTime.setText(item.getBeginTime());
        holder.endTime.setText(item.getEndTime());
        if ("entrustToMe".equals(entrustType)) {
            holder.principal.setText(R.string.principal_); //委托人
        } else if ("Myentrust".equals(entrustType)) {
            holder.principal.setText(R.string.principal_to);//原审批人
        }
        try {
            // A negative result colours all ten texts red, and zero or positive colours them
            // black; both branches set every colour so a recycled row drops the previous row's
            // colours. If the end time cannot be parsed, the colours stay as the reused view last
            // had them.
            long diff = AppUtils.compareWithNow(item.getEndTime());
            if (diff < 0) {
                //超时颜色
                holder.process.setTextColor(Color.RED);
                holder.processType.setTextColor(Color.RED);
                holder.entrustUser.setTextColor(Color.RED);
                holder.beginTime.setTextColor(Color.RED);
                holder.endTime.setTextColor(Color.RED);
                holder.remark.setTextColor(Color.RED);
                holder.state.setTextColor(Color.RED);
                holder.principal.setTextColor(Color.RED);
                holder.bottomText.setTextColor(Color.RED);
                holder.expireTime.setTextColor(Color.RED);
            } else {
                holder.process.setTextColor(Color.BLACK);
                holder.processType.setTextColor(Color.BLACK);
                holder.entrustUser.setTextColor(Color.BLACK);
                holder.beginTime.setTextColor(Color.BLACK);
                holder.endTime.setTextColor(Color.BLACK);
                holder.remark.setTextColor(Color.BLACK);
                holder.state.setTextColor(Color.BLACK);
                holder.principal.setTextColor(Color.BLACK);
                holder.bottomText.setTextColor(Color.BLACK);
                holder.expireTime.setTextColor(Color.BLACK);
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        //显示申请类型
        String processType = item.getSfProcess();
        // Starts from the decryption title and takes the first constant the process string
        // contains, so the order of checks decides the label when a value contains more than one
        // constant.
        String str = context.getString(R.string.decryption_title);
        if (!TextUtils.isEmpty(processType)) {
            if (processType.contains(ApiConstants.offlineOp)) {
                str = context.getString(R.string.offline_title);
            } else if (processType.contains(ApiConstants.printOutsendOp)) {
                str = context.getString(R.string.print_out_title);
            } else if (processType.contains(ApiConstants.outSendOp)) {
                str = context.getString(R.string.out_title);
            } else if (processType.contains(ApiConstants.changeFileLevelOp)) {
                str = context.getString(R.string.dense_title);
            } else if (processType.contains(ApiConstants.filePrintOp)) {
                str = context.getString(R.string.print_title);
            } else if (processType.contains(ApiConstants.cancelWatermarkOp)) {
                str = context.getString(R.string.cancelwritemark_title);
            } else if (processType.contains(ApiConstants.sensitiveOutSendOp)) {
                str = context.getString(R.string.sensitiveFileOutSend);
            }
        }
        // A title of the form "Approval of X" becomes "X"; titles without that English prefix are
        // shown as they are.
        if (str.contains("Approval of")) {
            str = str.replace("Approval of ", "");
        }
        holder.processType.setText(str);
        return convertView;
    }

    private class EntrustViewHolder {
        private TextView processType;//申请类型
        private TextView process;
        private TextView entrustUser;
        private TextView beginTime;
        private TextView endTime;
        private CheckBox checkBox;
        private TextView remark;
        private TextView state;
        private TextView principal;
        private TextView bottomText;
        private TextView expireTime;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In select mode the tap toggles the item's flag and redraws so the checkbox follows;
        // otherwise the record is passed whole to the detail screen under "entrustData".
        UserTrustee item = items.get(i);
        if (BottomMenuWindow.getInstance(context).isShowing()) {
            setItemChecked(i, !item.isEnabled());
            notifyDataSetChanged();
        } else {
            if ("entrustToMe".equals(entrustType)) {
                return;
            }
            //详情展示---调转
            Intent intent = new Intent(context, EntrustAddActivity.class);
            intent.putExtra("entrustData", item);
            context.startActivity(intent);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the live map rather than a copy, so the caller sees later selection changes.
     */
    public SparseArray<UserTrustee> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Stores the reference only; it does not redraw or clear the selection, so the caller handles
     * both.
     */
    public void setItems(ArrayList<UserTrustee> items) {
        this.items = items;
    }

    public void setEntrustType(String entrustType) {
        this.entrustType = entrustType;
    }
}
