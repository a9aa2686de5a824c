/*
 * Lists outgoing files in a ListView and routes taps on each row. getView inflates a row or reuses
 * one through a ViewHolder, fills in the name, staff account and department, and attaches new
 * click listeners that capture the row position. Tapping the main area stores that row's bean in
 * PlatformApp.mainConfig, which the detail screen reads, and starts OutSendFileDetailActivity for
 * a result. The track button opens the record screen. A shared timestamp drops main-area and
 * whole-row clicks that come less than CLICK_TIME after the last accepted one.
 */
package app.outsend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.outsendmanage.OutSendFileDetailActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendManageActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendRecordManageActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

public class OutSendFileListAdapter extends BaseAdapter implements ListView.OnItemClickListener {
    /**
     * Request code for the detail screen; the cast in FileClickListener routes the result back to
     * OutSendManageActivity.
     */
    private static final int REQUEST_DETAIL = 1000;
    // 两次点击之间的最短间隔（毫秒）
    private static final long CLICK_TIME = 900;

    /**
     * Must be an OutSendManageActivity, because FileClickListener casts it to start the detail
     * screen.
     */
    private Context context;
    private ListView listView;
    /**
     * Set by setItems and null before that call, in which case getCount reports 0.
     */
    private ArrayList<OutSendFileBean> items;

    private String titleType;

    private class ViewHolder {
        private View layoutNormalType;                // 正常文件的布局
        private View layoutOffline;                // 轻量文件的布局
        private TextView applyText;                // 申请或者制作的文本
        private TextView fileNameText;                // 文件名称
        private TextView applyUserNameText;            // 申请或长周期文件制作人的名称
        private TextView applyDepText;                // 申请或长周期文件制作人的所在部门
        private ImageView fileIcon;                    // 文件对应的图标
        private CheckBox selectCheckBox;            // 用于长周期文件的选中
        private LinearLayout layoutFileMain;        // 文件的主体布局
        private Button trackButton;                    // 文件追踪
    }

    /**
     * Registers this adapter as the list's item click listener, so whole-row clicks also reach
     * onItemClick.
     */
    public OutSendFileListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        listView.setOnItemClickListener(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.outsenfile_item, null);
            holder = new ViewHolder();
            holder.layoutNormalType = convertView.findViewById(R.id.layout_normalType);
            holder.layoutOffline = convertView.findViewById(R.id.layout_offline);
            holder.applyText = (TextView) convertView.findViewById(R.id.tv_apply);
            holder.fileNameText = (TextView) convertView.findViewById(R.id.file_name);
            holder.applyUserNameText = (TextView) convertView.findViewById(R.id.apply_user_name);
            holder.applyDepText = (TextView) convertView.findViewById(R.id.apply_dep);
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_ico);
            holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_select);
            holder.layoutFileMain = (LinearLayout) convertView.findViewById(R.id.layout_filemain);
            holder.trackButton = (Button) convertView.findViewById(R.id.btnTrack);    // 追踪文件的按钮
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows are reused for other positions, so the listeners are replaced on every
        // bind to keep them pointing at the current position.
        holder.layoutFileMain.setOnClickListener(new FileClickListener(position));
        holder.trackButton.setOnClickListener(new RecordClickListener(position));

        // Each bind resets the row to a single look: checkbox hidden, normal layout shown, offline
        // layout hidden and the Fabricator label. No state from a recycled row carries over.
        holder.selectCheckBox.setVisibility(View.GONE);
        holder.applyText.setText(context.getString(R.string.Fabricator));
        holder.layoutNormalType.setVisibility(View.VISIBLE);
        holder.layoutOffline.setVisibility(View.GONE);

        // 设置文件名以及文件展示的图标
        String name = items.get(position).getName();
        // The icon is the same either way; a null or empty name only switches the text to the
        // unknown-name string.
        if (!TextUtils.isEmpty(name)) {
            holder.fileNameText.setText(name);
            holder.fileIcon.setImageResource(R.drawable.outsendfile);
        } else {
            holder.fileIcon.setImageResource(R.drawable.outsendfile);
            holder.fileNameText.setText(context.getString(R.string.unknow_fileName));
        }
        // 设置文件制作人或外发申请人的名字
        String strStaffAccount = items.get(position).getStaffAccount();
        holder.applyUserNameText.setText(strStaffAccount);
        // 设置文件制作人或外发申请人的部门信息
        String depName = items.get(position).getDepName();
        holder.applyDepText.setText(depName);

        return convertView;
    }

    class FileClickListener implements Button.OnClickListener {
        int position;

        public FileClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ignores a tap within CLICK_TIME of the last accepted click, so a double tap starts
            // the detail screen only once.
            if (isRapidClick()) {
                return;
            }
            // A null entry shows an error toast; a bean with an empty name is ignored without a
            // message.
            OutSendFileBean curBean = items.get(position);
            if (curBean == null) {
                ToastUtils.showErrorToast(
                        context,
                        context.getString(R.string.bean_error));
                return;
            }
            String name = curBean.getName();
            if (!TextUtils.isEmpty(name)) {
                titleType = context.getString(R.string.outsend_file_title);
                Intent intent = new Intent(context,
                        OutSendFileDetailActivity.class);
                intent.putExtra("TitleType", titleType);
                intent.putExtra("Uuid", curBean.getUuid());
                // This must be set before the activity starts, because the detail fragment reads
                // mainConfig in fillViews.
                PlatformApp.mainConfig = curBean;
                ((OutSendManageActivity) context).startActivityForResult(intent, REQUEST_DETAIL);
            }
        }

    }

    /**
     * Opens the record screen with the row's file name, uuid and staff account as extras. It has
     * no rapid-click check.
     */
    class RecordClickListener implements Button.OnClickListener {
        int position;

        public RecordClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Skips a position captured from an earlier, longer list after setItems has replaced
            // it.
            if (position >= items.size()) {
                return;
            }
            OutSendFileBean curBean = items.get(position);
            if (curBean == null) {
                ToastUtils
                        .showErrorToast(
                                context,
                                context.getString(R.string.bean_error));
                return;
            }
            String name = curBean.getName();
            if (!TextUtils.isEmpty(name)) {
                String fileName = curBean.getName();
                String strUuid = curBean.getUuid();
                String staffAccount = curBean.getStaffAccount();
                Intent intent = new Intent();
                intent.setClass(context, OutSendRecordManageActivity.class);
                intent.putExtra("FileName", fileName);
                intent.putExtra("Uuid", strUuid);
                intent.putExtra("staffAccount", staffAccount);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shared by the main-area listener and onItemClick. It starts at 0, so the first click always
     * passes.
     */
    private long lastClickTime = 0;

    /**
     * A click is dropped only when the time since the last accepted click lies strictly between 0
     * and CLICK_TIME. Example: a click accepted at 1000 ms, then a tap at 1500 ms gives 500, which
     * is dropped, and lastClickTime stays 1000. A tap at 1950 ms gives 950 and is accepted. An
     * elapsed time of 0 or less is accepted.
     */
    private boolean isRapidClick() {
        boolean retValue = false;
        long curClickTime = System.currentTimeMillis();
        long elapsedTime = curClickTime - lastClickTime;
        if ((0 < elapsedTime) && (elapsedTime < CLICK_TIME)) {
            retValue = true;
        } else {
            lastClickTime = curClickTime;
        }
        return retValue;
    }

    /**
     * Stores the list reference as given; it does not call notifyDataSetChanged, so the caller
     * must refresh the list.
     */
    public void setItems(ArrayList<OutSendFileBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws when items is null or the position is out of range.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * Only runs the rapid-click check. An accepted row click still moves lastClickTime, so a
     * main-area tap within CLICK_TIME after it is dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (isRapidClick()) {
            return;
        }
    }

}
