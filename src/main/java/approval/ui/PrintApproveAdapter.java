/*
 * Feeds a ListView from one of two lists: PrintApproveItem rows given to setItems, or
 * ApplyFileItem rows given to setFileEntries. Whichever setter ran last decides what getCount,
 * getItem and getView read. Item rows fill name and detail according to their list type and carry
 * a checkbox that writes a "true"/"false" string into the item. File rows show name and formatted
 * size with no checkbox. Each row's download button passes its position to
 * PrintApproveLimit.openOrDownloadItem.
 */
package approval.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.approval.PrintApproveLimit;

import app.files.SecureFileHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 打印离线审批列表Adapter
 *
 */
public class PrintApproveAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    private ArrayList<PrintApproveItem> items;// 数据列表
    private ArrayList<ApplyFileItem> fileEntries;// 数据列表
    private HashMap<Integer, PrintApproveItem> itemCache = new HashMap<>();
    private HashMap<Integer, ApplyFileItem> entryCache = new HashMap<>();
    private Context context;
    private ListView listView;
    /**
     * Time of the last click that was not judged a double click. isDoubleClick updates it only on
     * that path.
     */
    private long lastClickTime;
    /**
     * Read by getView for item rows only; file rows always hide their checkbox.
     */
    private boolean hideCheckBoxes;
	private int lastPosition;
	private PrintApproveLimit listener;
	/**
	 * Set once at construction. When true, getView disables each item checkbox it binds.
	 */
	private boolean checkBoxDisabled;
	/**
	 * True after setFileEntries and false after setItems; it selects which list every accessor
	 * reads.
	 */
	private boolean showingEntries;

	public PrintApproveAdapter(Context context, ListView listView, PrintApproveLimit listener,boolean checkBoxDisabled) {
        this.context = context;
        this.listView = listView;
        this.checkBoxDisabled = checkBoxDisabled;
        // The adapter becomes the list's item-click listener, replacing any listener set earlier.
        this.listView.setOnItemClickListener(this);
        this.listener=listener;
    }

    /**
     * 判断两次点击的间隔，如果小于900毫秒，则认为是双击事件
     *
     * @return true:双击
     */
    private boolean isDoubleClick() {
        // Example: clicks at 1000 and 1500 ms give a period of 500, so the result is true and
        // lastClickTime stays 1000. A third click at 1800 gives 800 and also counts as a double
        // click. A period of 0 or less is a single click and resets the time.
        long currentTime = System.currentTimeMillis();
        long period = currentTime - lastClickTime;
        if (0 < period && period < 900) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 全选（最多20项）
     */
    public void selectAll() {
        // Example: with 25 items, positions 0 to 19 are marked and 20 to 24 keep their previous
        // state, since the loop does not touch them.
        int count = items.size() > 20 ? 20 : items.size();
        for (int i = 0; i < count; i++) {
            items.get(i).setSelected("true");
        }
        notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        // Unlike selectAll there is no cap, so every item is cleared.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected("false");
        }
        notifyDataSetChanged();
    }

    /**
     * 设置是否显示选择框
     *
     * @param isHidden false:显示
     */
    public void setHideCheckBoxes(Boolean isHidden) {
        this.hideCheckBoxes = isHidden;
        notifyDataSetChanged();
    }

    /**
     * Neither setter calls notifyDataSetChanged, so the caller must call it for the list to redraw
     * with the new source.
     */
    public void setItems(ArrayList<PrintApproveItem> items) {
        this.showingEntries = false;
        this.items = items;
	}

	public void setFileEntries( ArrayList<ApplyFileItem> entries) {
        this.showingEntries = true;
        this.fileEntries = entries;
	}

    @Override
    public int getCount() {
        if (showingEntries) {
            // A null list counts as empty here, while getItem and getView index the list directly.
            return fileEntries != null ? fileEntries.size() : 0;
		}
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
        if (showingEntries) {
            return fileEntries.get(position);
        } else {
            return items.get(position);
        }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lastPosition = position;
		ViewHolder holder;
		// Recycled rows reuse the holder stored in their tag, so listeners and visibility are set
		// again on every bind below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.print_approve_listview, null);
			holder = new ViewHolder();
			holder.layoutOffline = convertView.findViewById(R.id.layout_offline);
			holder.printName = (TextView) convertView
					.findViewById(R.id.print_name);
			holder.applyName = (TextView) convertView
					.findViewById(R.id.print_applyName);
			holder.offlineFileIcon = (ImageView) convertView.findViewById(R.id.offline_fileIcon);
			holder.downloadButton = (Button) convertView
					.findViewById(R.id.btnDowload);
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_print_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.downloadButton.setOnClickListener(new DownloadClickListener(
				position));
		// Reset to visible on each bind because a recycled row may have hidden the button for an
		// app or printer row.
		holder.downloadButton.setVisibility(View.VISIBLE);
        String appString = "";
        String nameString = "";
        if (showingEntries) {
            nameString = fileEntries.get(position).getFileName();
            appString = AppUtils.formatFileSizeFromString(fileEntries.get(position).getFileSize());
            holder.selectCheckBox.setVisibility(View.GONE);
        } else {
            // listType picks which item fields fill the two lines. An unrecognised type leaves
            // both strings empty: the detail line is cleared, and the name and icon are not
            // updated.
            String listType = items.get(position).getListType();
            if (listType.equals("PrintFileMD5List")) {
                nameString = items.get(position).getFileName();
                appString = items.get(position).getFileDetail();
            } else if (listType.equals("PrintAppList")) {
                nameString = items.get(position).getAppName();
                appString = items.get(position).getAppDetail();
            } else if (listType.equals("PrinterList")) {
                nameString = items.get(position).getPrinterName();
                appString = items.get(position).getPrinterType();
                // Printer type codes "1" to "4" become localized labels, and any other value is
                // shown as stored.
                if (appString.equals("1")) {
                    appString = context.getString(R.string.local_printer);
                } else if (appString.equals("2")) {
                    appString = context.getString(R.string.network_printer);
                } else if (appString.equals("3")) {
                    appString = context.getString(R.string.shared_printer);
                } else if (appString.equals("4")) {
                    appString = context.getString(R.string.virtual_printer);
                }
            }
            if (listType.equals("PrintAppList") || listType.equals("PrinterList")) {
                holder.downloadButton.setVisibility(View.GONE);
            }
            if (checkBoxDisabled) {
                holder.selectCheckBox.setEnabled(false);
            }
            if (hideCheckBoxes) {
                holder.selectCheckBox.setVisibility(View.GONE);
            } else {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            }
            // The new listener replaces the previous row's listener before setChecked runs.
            // setChecked may fire it, but it writes back the same value it just read from this
            // row's item.
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        items.get(position).setSelected("true");
                    } else {
                        items.get(position).setSelected("false");
                    }
                }
            });
            if (items.size() != 0) {
                // Selection is kept as a string, and only exactly "true" checks the box.
                if (items.get(position).getSelected().equals("true")) {
                    holder.selectCheckBox.setChecked(true);
                } else {
                    holder.selectCheckBox.setChecked(false);
                }
            }
        }
        if (!TextUtils.isEmpty(nameString)) {
            holder.printName.setText(nameString);
            // The icon is chosen from the suffix of the displayed name, for app and printer names
            // as well as file names.
            holder.offlineFileIcon.setImageResource(SecureFileHelper.getFileIconRes(AppUtils.getSuffixFromPath(nameString)));
        }
        holder.applyName.setText(appString);
		return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isDoubleClick();
    }

    /**
     * 控件
     */
    private class ViewHolder {
        private View layoutOffline;
		private ImageView offlineFileIcon;
        private TextView printName;
        private TextView applyName;
        private Button downloadButton;
        private CheckBox selectCheckBox;
    }

    /**
     * Captures the position at bind time, so openOrDownloadItem receives an index into whichever
     * list is showing.
     */
    class DownloadClickListener implements View.OnClickListener {
        int position;

        public DownloadClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
			listener.openOrDownloadItem(position);
        }
    }

}
