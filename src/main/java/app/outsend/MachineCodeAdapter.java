/*
 * Binds machine-code entries to list rows and tracks which rows are selected for batch deletion.
 * setItemChecked keeps the selection in step in two places: each bean's checked flag and the
 * checkedItems map keyed by list position. Both are capped at ApiConstants.maxSelection, and every
 * change also pushes the select-all state and count to the shared bottom popup. Whether that popup
 * is showing decides if rows show checkboxes and if a row tap toggles selection. Delete and detail
 * taps go to the owning fragment or the modify screen, behind a shared double-tap guard.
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
import com.jalbero.mobileplatform.outsendmanage.MachineCodeModifyActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendFileDetailActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.model.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FileName: MachineCodeAdapter <br>
 */

public class MachineCodeAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener{

    /**
     * Time of the last accepted click, shared by row taps, delete buttons and detail taps.
     */
    private long lastClickTime;
    private Context context;
    private ArrayList<MachineCodeBean> beans;
    private ListView listView;
    /**
     * Selected beans keyed by list position; entries change only through setItemChecked, apart
     * from clearChecked.
     */
    private HashMap<Integer, MachineCodeBean> checkedItems = new HashMap<>();
    OutSendFileFragment fragment;
    /**
     * Registers itself as the list's item click listener. The click handlers cast the context to
     * OutSendFileDetailActivity, so it must be that activity. setBeans must run before the list is
     * drawn.
     */
    public MachineCodeAdapter(Context context, ListView listView, OutSendFileFragment outSendFileFragment) {
        this.context = context;
        this.listView = listView;
        listView.setOnItemClickListener(this);
        fragment = outSendFileFragment;

    }


    /**
     * A click less than 900 ms after the last accepted one returns true and leaves the timestamp
     * alone, so a burst is measured from its first click. Clicks at 1000, 1500 and 1950 ms are
     * accepted, rejected and accepted. A zero or negative gap counts as a normal click.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 900) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 更新点击状态(listview)
     *
     * @param pos        真实pos
     * @param isSelected 是否选中
     */
    private void updateCheckBox(int pos, boolean isSelected) {
        // Converts the adapter position to a child index, because ListView holds views only for
        // visible rows; a row above the first visible one gives a negative index and is skipped.
        int first = listView.getFirstVisiblePosition();
        int index = pos - first;
        if (index >= 0) {
            View item = listView.getChildAt(index);
            ViewHolder holder = (ViewHolder) item.getTag();
            holder.checkBox.setChecked(isSelected);
        }
    }

    /**
     * 清除选中项
     */
    public void clearChecked(){
        // Empties only the map; the beans' checked flags are left as they are.
        if (checkedItems != null)
        checkedItems.clear();
    }

    /**
     * Every row goes through setItemChecked, so the selection limit holds. With 5 items and a
     * limit of 3, checking all selects positions 0 to 2 and the rest are refused.
     */
    public void checkAll(boolean isAllChecked) {
        for (int i = 0; i < beans.size(); i++) {
            setItemChecked(i, isAllChecked);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Builds and tags a holder on first use; recycled rows reuse it.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.machine_item, null);
            viewHolder = new ViewHolder();
            viewHolder.normalLayout = convertView.findViewById(R.id.layout_normalType);

            TextView czcuster = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.nameText = czcuster;
            TextView czmachinecode = (TextView) convertView.findViewById(R.id.apply_machine_code);
            viewHolder.machineCodeText = czmachinecode;

            ImageView czimageidea = (ImageView) convertView.findViewById(R.id.file_ico);
            viewHolder.iconView = czimageidea;
            CheckBox czcheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_select);
            viewHolder.checkBox = czcheckBox;
            Button btn = (Button) convertView.findViewById(R.id.btnDel);
            viewHolder.deleteButton = btn;
            LinearLayout ll_file = (LinearLayout) convertView.findViewById(R.id.layout_filemain);
            viewHolder.fileLayout = ll_file;

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Listeners are replaced on every bind because a recycled view may have shown another
        // position.
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(pos));
        viewHolder.fileLayout.setOnClickListener(new DetailClickListener(pos));
        // Checkboxes appear only while the bottom menu is showing, and their state comes from the
        // bean, not from the recycled view.
        if (DelBottomMenuPopWin.getInstance(context).isShowing()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            boolean isSelected = beans.get(pos).isChecked();
            viewHolder.checkBox.setChecked(isSelected);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        final ViewHolder tempHolder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = tempHolder.checkBox.isChecked();
                // The click has already toggled the box. If it turned on a new item while the
                // limit is reached, the box is turned back off and a notice is shown.
                if (checked && !beans.get(pos).isChecked() && checkedItems.size() >= ApiConstants.maxSelection) {
                    tempHolder.checkBox.setChecked(false);
                    ToastUtils.showInfoToast(context,String.format(context.getString(R.string.delmachinecode_max), ApiConstants.maxSelection));
                    return;
                }
                setItemChecked(pos, checked);
            }
        });
        viewHolder.normalLayout.setVisibility(View.VISIBLE);
        String userName = beans.get(pos).getCustomer();

        viewHolder.iconView.setImageResource(R.drawable.machinecode);
        viewHolder.nameText.setText(userName);
        String machinecode = beans.get(pos).getMachineCode();

        viewHolder.machineCodeText.setText(machinecode);
        return convertView;
    }

    /**
     * The limit is checked against the count before adding, so a check beyond the limit changes
     * nothing, not even the popup state.
     */
    public void setItemChecked(int pos, boolean isChecked){
        if (isChecked && checkedItems.size() >= ApiConstants.maxSelection) {
            return;
        }
        beans.get(pos).setChecked(isChecked);
        if (isChecked) {
            checkedItems.put(pos, beans.get(pos));
        } else {
            checkedItems.remove(pos);
        }
        // Select-all shows as checked when every item is selected or the limit is reached; with 10
        // items and a limit of 3, selecting 3 marks it. The count label is refreshed either way.
        if (checkedItems.size()==beans.size()||checkedItems.size()== ApiConstants.maxSelection) {
            DelBottomMenuPopWin.getInstance(context).setAllChecked(true);
        } else {
            DelBottomMenuPopWin.getInstance(context).setAllChecked(false);
        }
        DelBottomMenuPopWin.getInstance(context).setCheckedCount(
                checkedItems.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (isFastClick()) {
            return;
        }

        // In edit mode a tap toggles the row; outside it, a tap only checks that the bean exists.
        if (DelBottomMenuPopWin.getInstance(context).isShowing()) {
            boolean checked = beans.get(pos).isChecked();
            if ((!checked) && checkedItems.size() >= ApiConstants.maxSelection) {
                ToastUtils.showInfoToast(context,String.format(context.getString(R.string.delmachinecode_max), ApiConstants.maxSelection));
                return;
            }
            setItemChecked(pos, !checked);
            // Updates the visible checkbox directly instead of redrawing the whole list.
            updateCheckBox(pos, !checked);
        } else {
            MachineCodeBean bean = beans.get(pos);
            if (bean == null) {
                ToastUtils.showErrorToast(context,context.getString(R.string.bean_error));
                return;
            }

        }
    }

    /**
     * Returns the live map, so callers see later changes.
     */
    public HashMap<Integer, MachineCodeBean> getCheckedItems() {
        return checkedItems;
    }

    @Override
    public int getCount() {
        // Zero rows until setBeans has been called.
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change when the list is reloaded.
        return position;
    }

    /**
     * Keeps the caller's list itself, so items the owner adds or clears show up on the next
     * notifyDataSetChanged.
     */
    public void setBeans(ArrayList<MachineCodeBean> beans) {
        this.beans = beans;
    }


    private class ViewHolder {
        private View normalLayout;

        private TextView nameText;

        private TextView machineCodeText;
        private ImageView iconView;
        private CheckBox checkBox;
        private Button deleteButton;
        private LinearLayout fileLayout;
    }

    /**
     * Holds the position bound when the row was drawn.
     */
    class DeleteClickListener implements View.OnClickListener {

        int pos;

        public DeleteClickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            if (isFastClick()) {
                return;
            }
            final ConfirmDialog dialog = new ConfirmDialog((OutSendFileDetailActivity)context);
            dialog.setTitle(R.string.note);
            String confirmNote = context.getString(R.string.delMachineCodeNote);
            dialog.setMessage(confirmNote);
            dialog.setCancelListener(null);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list may have been reloaded since the row was drawn, so the stored
                    // position is checked against the current size before use.
                    if (pos >= getAdapter().beans.size()) {
                        return;
                    }
                    MachineCodeBean bean = beans.get(pos);
                    if (bean != null && pos != -1) {
                        // Passes the record id to the fragment, which sends the delete request and
                        // handles the reply.
                        MachineCodeAdapter.DeleteClickListener.this.getAdapter().fragment.deleteOne(bean.getRecordId());
                    } else {
                        ToastUtils.showErrorToast(context,context.getString(R.string.bean_error));
                    }
                    dialog.dismiss();
                }
            });
        }

        /**
         * Gives the confirm listener access to the outer adapter.
         */
        MachineCodeAdapter getAdapter() {
            return MachineCodeAdapter.this;
        }

    }

    class DetailClickListener implements View.OnClickListener {

        int position;

        public DetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (isFastClick()) {
                return;
            }

            // Guards against a position left over from before a reload.
            if (position >= beans.size()) {
                return;
            }

            MachineCodeBean bean = beans.get(position);

            if (bean == null || position == -1) {
                ToastUtils.showErrorToast(context,context.getString(R.string.bean_error));
                return;
            }
            // Opens the modify screen with Mode 0 and the bean's uuid, customer and machine code
            // as extras; the result returns to the activity under request code 1001.
            Intent intent = new Intent(context, MachineCodeModifyActivity.class);
            intent.putExtra("Mode",0);
            intent.putExtra("Uuid", bean.getUuid());
            intent.putExtra("Customer", bean.getCustomer());
            intent.putExtra("MachineCode", bean.getMachineCode());

            // The bean itself is also shared through the static PlatformApp.currentMachineCode.
            PlatformApp.currentMachineCode = bean;
            ((OutSendFileDetailActivity)context).startActivityForResult(intent, 1001);
        }
    }

}
