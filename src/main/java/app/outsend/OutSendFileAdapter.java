/*
 * Shows each application record as one row of the approval_alone_item layout and opens a detail
 * screen when a row is tapped. The constructor registers the adapter as the ListView's click
 * listener, so no separate wiring is needed. setItems must be called before the list is drawn,
 * because getView and onItemClick read items without a null check, while getCount treats a missing
 * list as zero rows. A tap hands the chosen record to the next activity through the static
 * PlatformApp.currentOutSendRecord, not through the Intent.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.outsendmanage.OutSendRecordAboutActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

public class OutSendFileAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private ArrayList<OutSendRecordBean> items;
	private Context context;
	private ListView listView;
	private long lastClickTime;

	public OutSendFileAdapter(Context c, ListView listView) {
		this.context = c;
		this.listView = listView;
		listView.setOnItemClickListener(this);
	}

	/**
	 * Treats a click as a repeat when it comes less than 900 ms after the last accepted click.
	 * lastClickTime moves only when a click is accepted, so taps at 0, 500 and 1000 ms are all
	 * measured against 0: the one at 500 is dropped and the one at 1000 is accepted. A gap of 0,
	 * or a clock that went backwards, counts as a new click.
	 */
	private boolean isDoubleClick() {
		long curTime = System.currentTimeMillis();
		long delTime = curTime - lastClickTime;
		//双击
		if (0 < delTime && delTime < 900) {
			return true;
		} else {
			lastClickTime = curTime;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view is inflated and its children are cached in a ViewHolder
		// stored as the tag, while a reused view gets its holder back from the tag. Every field
		// below must therefore be set on each call, or a value from an earlier row would still
		// show.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.approval_alone_item, null);
			holder = new ViewHolder();
			holder.layoutNormalType  	= convertView.findViewById(R.id.layout_normalType);
			holder.layoutOffline 		= convertView.findViewById(R.id.layout_offline);
			holder.applyText 			= convertView.findViewById(R.id.tv_apply);
			holder.fileName 			= convertView.findViewById(R.id.file_name);
			holder.applyUserName 		= convertView.findViewById(R.id.apply_user_name);
			holder.applyDate 			= convertView.findViewById(R.id.apply_date);
			holder.fileIcon 			= convertView.findViewById(R.id.file_ico);
			holder.checkBox 			= convertView.findViewById(R.id.cb_is_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row is drawn in the normal style, with the checkbox and the offline layout hidden.
		holder.checkBox.setVisibility(View.GONE);

		holder.applyText.setText(context.getString(R.string.Fabricator));
		holder.layoutNormalType.setVisibility(View.VISIBLE);
		holder.layoutOffline.setVisibility(View.GONE);
		String fileNmae = items.get(position).getFileName();
		// getFileName already turns null, empty or "null" into an empty string, so the else branch
		// shows the unknow_fileName text for all three cases; the icon is the same either way.
		if (!TextUtils.isEmpty(fileNmae)) {
			holder.fileName.setText(fileNmae);
			holder.fileIcon.setImageResource(R.drawable.outsendfile);
		} else {
			holder.fileIcon.setImageResource(R.drawable.outsendfile);
			holder.fileName.setText(context.getString(R.string.unknow_fileName));
		}
		String applyUserName = items.get(position).getApplyUserName();
			holder.applyUserName.setText(applyUserName);
			holder.applyDate.setText(items.get(position).getApplyDate());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//放置双击
		if (isDoubleClick()) {
			return;
		}

		OutSendRecordBean bean = items.get(position);
		if (bean == null) {
			ToastUtils.showErrorToast(context,  context.getString(R.string.bean_error));
		} else {
			Intent intent = new Intent(context, OutSendRecordAboutActivity.class);
			// The record is stored in the static field before startActivity so the new activity
			// can read it; a null entry in the list shows the bean_error toast instead.
			PlatformApp.currentOutSendRecord = bean;
			context.startActivity(intent);
		}
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	public void setItems(ArrayList<OutSendRecordBean> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private View layoutNormalType;
		private View layoutOffline;

		private TextView applyText;
		private TextView fileName;
		private TextView applyUserName;
		private TextView applyDate;
		private CheckBox checkBox;
		private ImageView fileIcon;
	}
}
