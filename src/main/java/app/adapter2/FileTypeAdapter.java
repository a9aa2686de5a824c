/*
 * Renders file types as rows with a name and a radio button whose checked state comes from each
 * type's checked flag. The adapter only displays that flag and never writes it. A different choice
 * therefore shows only after the caller updates the flags and the list is redrawn.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import java.util.ArrayList;

import app.filetype.FileType;

public class FileTypeAdapter extends BaseAdapter {
	private ArrayList<FileType> items = new ArrayList<FileType>();;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the index passed to the latest getView call. getView reads items through this field.
	 */
	private int position;
	private boolean checkable;

	public FileTypeAdapter(Context context, ArrayList<FileType> items,
			boolean isCheck) {
		this.items = items;
		this.context = context;
		this.checkable = isCheck;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		this.position = location;
		FileTypeHolder currentHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.decryption_filetype_listview, null);
			currentHolder = new FileTypeHolder();
			currentHolder.nameView = (TextView) convertView
					.findViewById(R.id.filetype);
			currentHolder.radioButton = (RadioButton) convertView
					.findViewById(R.id.rb_filetype);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (FileTypeHolder) convertView.getTag();
		}
		currentHolder.nameView.setText(items.get(position).getName());
		// Only the exact string "1" checks the button. A null flag throws NullPointerException.
		if (items.get(position).getCheckedFlag().equals("1")) {
			currentHolder.radioButton.setChecked(true);
		} else {
			currentHolder.radioButton.setChecked(false);
		}

		return convertView;
	}

	private class FileTypeHolder {
		private TextView nameView;
		private RadioButton radioButton;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to it appear on the
	 * next bind.
	 */
	public void setItems(ArrayList<FileType> items) {
		this.items = items;
	}

}
