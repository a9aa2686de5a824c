/*
 * Shows a read-only list of string maps in a ConfirmDialog with its buttons hidden. The dialog is
 * titled for either a software list or a machine code list, depending on the type key.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.SoftwareListAdapter;
import app.model.ApiConstants;

public class ListPopup {

	private Context context;
	/**
	 * Assigned by createView. show relies on calling createView before it sets the adapter.
	 */
	private ListView listView;

	public ListPopup(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	private View createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_listview, null);
		listView = (ListView) view.findViewById(R.id.listView);
		return view;
	}

	public void show(ArrayList<HashMap<String, String>> list, String type) {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitle(
				(ApiConstants.softwareListKey.equals(type)) ? context
						.getString(R.string.softwareTitle) : context
						.getString(R.string.machineCodeTitle));
		dialog.setContentView(createView());
		dialog.hideButtonArea();// 有内容的自定义的view,影藏按钮区域

		dialog.setCancelable(true);

		// The type is also handed to the adapter, which receives the rows through setData.
		SoftwareListAdapter adapter = new SoftwareListAdapter(context, type);
		adapter.setData(list);
		listView.setAdapter(adapter);

	}
}
