/*
 * Binds SoftwareBean rows to a ListView and shows the first non-empty name for each row. While the
 * delete pop-up window is showing, each row also shows a checkbox for multi-selection. Selection
 * lives both in each bean's selected flag and in selectedMap keyed by position. setSelected keeps
 * the two in step and reports the count and the all-checked state to DelBottomMenuPopWin. Row taps
 * toggle selection in delete mode, the name area opens SoftWareModifyActivity, and the delete
 * button builds a ConfirmDialog whose confirm action passes the record id to the owning fragment.
 */
package app.outsend;

import android.content.Context;
import android.content.Intent;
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
import com.jalbero.mobileplatform.outsendmanage.SoftWareModifyActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.ApiConstants;

/**
 * 软件列表适配器
 */
public class SoftwareListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private ArrayList<SoftwareBean> items;
    /**
     * The fragment whose deleteOne receives the record id chosen in the delete dialog.
     */
    OutSendFileFragment4 callback;
    /**
     * Keyed by list position. Holds at most ApiConstants.maxSelection entries.
     */
    private HashMap<Integer, SoftwareBean> selectedMap = new HashMap<>();


    /**
     * Registers the adapter as the item click listener. items stays null until setItems is called,
     * and getCount reports 0 until then.
     */
    public SoftwareListAdapter(Context context, ListView listView,OutSendFileFragment4 activity) {
        this.context = context;
        this.listView = listView;
        this.listView.setOnItemClickListener(this);
        this.callback = activity;
    }

    //是否双击
    private long lastClickTime;

    /**
     * One timestamp is shared by row taps, the modify and delete clicks, so any two accepted
     * clicks are at least 900 ms apart. A blocked click does not update lastClickTime. Example:
     * clicks at 0, 500 and 1000 ms give accepted, blocked and accepted, because 1000 is measured
     * from 0.
     */
    private boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 900) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    //设置选中
    private void setItemChecked(int position, boolean isSelect) {
        // Converts the list position to a child index among the visible rows. Rows scrolled above
        // the top are skipped; getView sets their checkbox from the bean when they are bound
        // again.
        int visibleIndex = position - listView.getFirstVisiblePosition();
        if (visibleIndex >= 0) {
            View view = listView.getChildAt(visibleIndex);
            ViewHolder holderS = (ViewHolder) view.getTag();
            holderS.checkBox.setChecked(isSelect);
        }
    }

    /**
     * Empties selectedMap only; the beans' selected flags and the pop-up's count stay as they are.
     */
    public void clearSelection(){
        if (selectedMap!=null){
            selectedMap.clear();
        }
    }
    /**
     * Selecting stops adding once maxSelection entries are held. For example, with a limit of 5
     * and 8 rows, flag true selects rows 0 to 4.
     */
    public void selectAll(boolean flag){
        for (int i = 0; i<items.size(); i++){
            setSelected(i,flag);
        }
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null ;
        // A recycled row reuses its ViewHolder, so findViewById runs only once for each inflated
        // row.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.software_item, null);
            holder = new ViewHolder();
            holder.normalTypeLayout = view.findViewById(R.id.layout_normalType);
            holder.nameText = (TextView) view.findViewById(R.id.user_name);
            holder.icon = (ImageView) view.findViewById(R.id.file_ico);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_is_select);
            holder.deleteButton = (Button) view.findViewById(R.id.btnDel);
            holder.fileLayout = (LinearLayout) view.findViewById(R.id.layout_filemain);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Listeners are attached again on every bind, because a recycled view may now show a
        // different position.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(position));

        holder.fileLayout.setOnClickListener(new ModifyClickListener(position));

        //删除 是否显示多选框
        if (DelBottomMenuPopWin.getInstance(context).isShowing()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox state comes from the bean, so recycled rows never carry over another
            // row's check mark.
            final boolean isCheck = items.get(position).isSelected();
            holder.checkBox.setChecked(isCheck);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        final ViewHolder holder2 = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled itself by the time this runs. A new selection
                // beyond the limit is undone by unchecking it again before setSelected is reached.
                boolean checked = holder2.checkBox.isChecked();
                if (checked && !items.get(position).isSelected() && selectedMap.size() >= ApiConstants.maxSelection) {
                    holder2.checkBox.setChecked(false);
                    ToastUtils.showInfoToast(context, String.format(context.getString(R.string.delmachinecode_max), ApiConstants.maxSelection));
                    return;
                }
                setSelected(position, checked);
            }
        });

        holder.normalTypeLayout.setVisibility(View.VISIBLE);
        // The name falls back from displayName to description, to companyName, to version, and may
        // still end up empty.
        String text = items.get(position).getDisplayName();
        if (text.trim().equals("")) {
            text = items.get(position).getDescription();
            if (text.trim().equals(""))
            {
                text=   items.get(position).getCompanyName();
                if (text.trim().equals(""))
                {
                    text=items.get(position).getVersion();
                }
            }
        }
        holder.icon.setImageResource(R.drawable.trustsoftware);
        holder.nameText.setText(text);

        return view;
    }

    /**
     * The limit is checked only when selecting, so deselecting always works. The pop-up shows all
     * checked when every row is selected or the limit is reached. Example: 3 rows and a limit of
     * 10 turn it on when the third row is selected.
     */
    public void setSelected(int position, boolean checked) {
        if (checked) {
            if (selectedMap.size() >= ApiConstants.maxSelection) {
                return;
            }
        }
        items.get(position).setSelected(checked);
        if (checked) {
            // The map value is the same bean object held in items, not a copy.
            selectedMap.put(position, (SoftwareBean) items.get(position));
        } else {
            selectedMap.remove(position);
        }
        if (selectedMap.size() == items.size() || selectedMap.size() == ApiConstants.maxSelection) {
            DelBottomMenuPopWin.getInstance(context).setAllChecked(true);
        } else {
            DelBottomMenuPopWin.getInstance(context).setAllChecked(false);
        }
        DelBottomMenuPopWin.getInstance(context).setCheckedCount(selectedMap.size());
    }

    @Override
    public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
        // Double taps are ignored, so one quick tap cannot select and then deselect a row at once.
        if (isDoubleClick()) {
            return;
        }
        if (DelBottomMenuPopWin.getInstance(context).isShowing()) {
            boolean selected = items.get(position).isSelected();
            if (!selected && selectedMap.size() >= ApiConstants.maxSelection) {
                ToastUtils.showInfoToast(context, String.format(context.getString(R.string.delmachinecode_max), ApiConstants.maxSelection));
                return;
            }
            // The bean and map are updated first, then the visible checkbox is set directly
            // instead of rebinding the whole list.
            setSelected(position, !selected);
            setItemChecked(position, !selected);
        } else {
            SoftwareBean itemBean = (SoftwareBean) items.get(position);
            if (itemBean == null) {
                ToastUtils.showErrorToast(context, context.getString(R.string.bean_error));
                return;
            }
        }
    }

    //获取 选中的对象
    public HashMap<Integer, SoftwareBean> getSelectedItems() {
        // Returns the live map, so changes the caller makes to it also change the adapter's
        // selection.
        return selectedMap;
    }

    @Override
    public int getCount() {

        return items!=null ? items.size():0;
    }

    @Override
    public Object getItem(int x) {

        return items.get(x);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list reference. Because selectedMap is keyed by position, its entries
     * refer to whatever rows sit at those positions in the list.
     */
    public void setItems(ArrayList<SoftwareBean> items) {
        this.items = items;
    }

    private class ViewHolder {
        private TextView nameText;
        private CheckBox checkBox;
        private ImageView icon;
        private View normalTypeLayout;
        private Button deleteButton;
        private LinearLayout fileLayout;
    }

    class ModifyClickListener implements View.OnClickListener {
        /**
         * Captured when the row was bound; onClick checks it against the current size because the
         * list may have shrunk since.
         */
        int position;

        public ModifyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            if (position >= items.size()) {
                return;
            }
            SoftwareBean itemBean = items.get(position);
            if ((itemBean == null) || (position == -1)) {
                ToastUtils.showErrorToast(context, context.getString(R.string.bean_error));
                return;
            } else {
                Intent intent = new Intent(context, SoftWareModifyActivity.class);
                intent.putExtra("Mode", 0);
                intent.putExtra("Uuid", itemBean.getUuid());
                // The bean is handed to the modify screen through the static
                // PlatformApp.deviceConfig field, and only the uuid goes in the intent.
                PlatformApp.deviceConfig = itemBean;
                ((OutSendFileDetailActivity) context).startActivityForResult(intent, 1002);
            }
        }
    }


    //删除事件
    class DeleteClickListener implements View.OnClickListener {
        int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            // The dialog uses the same OutSendFileDetailActivity cast as the modify click.
            final ConfirmDialog dialog = new ConfirmDialog((OutSendFileDetailActivity) context);
            dialog.setTitle(R.string.note);
            dialog.setMessage(context.getString(R.string.delSoftwareNote));
            dialog.setCancelListener(null);
            dialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bounds are checked again at confirm time, since the list can change
                    // while the dialog is open.
                    if (position >= items.size()) {
                        return;
                    }
                    SoftwareBean itemBean = items.get(position);
                    if ((itemBean == null) || (position == -1)) {
                        ToastUtils.showErrorToast(context, context.getString(R.string.bean_error));
                    } else {
                                // Only the record id goes to the fragment; removing the row from
                                // items is left to deleteOne.
                                callback.deleteOne(itemBean.getRecordId());
                    }
                    dialog.dismiss();
                }
            });
        }

    }
}
