/*
 * Shows file headers as rows with two text fields, reusing row views through a holder kept in each
 * view's tag. setItems copies the given list. getView reads the header at the requested position
 * and writes getSender into the customer-name view and getReceiver into the computer-code view.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.approval.file.FileHeader;

import com.jalbero.DlpMobileplatform.R;

import java.util.ArrayList;
import java.util.List;

public class ComputerCodeAdapter extends BaseAdapter {
	private List<FileHeader> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently. It is reassigned on every getView call.
	 */
	private ComputerCodeHolder currentHolder;

	public class ComputerCodeHolder {
		public TextView customerNameView;
		public TextView computerCodeView;
	}

	public ComputerCodeAdapter(Context context) {
		// Starts with an empty list, so getCount returns 0 until setItems is called.
		this(context, new ArrayList<FileHeader>());
	}

	public ComputerCodeAdapter(Context context, List<FileHeader> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Keeps a copy, so later changes to the caller's list are not seen. A null argument throws
	 * NullPointerException from addAll, and observers are not notified here.
	 */
	public void setItems(List<FileHeader> items) {
		List<FileHeader> newList = new ArrayList<FileHeader>();
		newList.addAll(items);
		this.items = newList;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it is not stable when setItems supplies a new order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView = null;
		if (convertView != null) {
			rootView = convertView;
			currentHolder = (ComputerCodeHolder) rootView.getTag();
		} else {
			rootView = inflater.inflate(R.layout.list_item_computer_code, null);
			currentHolder = new ComputerCodeHolder();
			currentHolder.customerNameView = (TextView) rootView
					.findViewById(R.id.customer_name);
			currentHolder.computerCodeView = (TextView) rootView
					.findViewById(R.id.computer_code);
			rootView.setTag(currentHolder);
		}

		FileHeader current = items.get(position);
		// A null entry leaves the row showing whatever text the recycled view already had.
		if (current != null) {
			currentHolder.customerNameView.setText(current.getSender());
			currentHolder.computerCodeView.setText(current.getReceiver());
		}
		return rootView;
	}
}
