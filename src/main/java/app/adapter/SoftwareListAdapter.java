/*
 * Shows rows of string maps in a single row layout, filled in one of two ways depending on the
 * type given at construction. With ApiConstants.softwareListKey a row shows Description, a
 * software-name label and SoftwareName; with any other type it shows CustomerName, a machine-code
 * label and MachineCode. setData must supply the list before the list is drawn, because getCount
 * reads its size directly.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.ApiConstants;

/**
 * <Pre>
 * 软件信息列表Adapter
 * </Pre>
 *
 */
public class SoftwareListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed for the adapter's lifetime because no setter changes it, so one adapter never mixes
     * the two row styles.
     */
    private String type;
    private ArrayList<HashMap<String, String>> data;

    public SoftwareListAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoftwareViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_software, null);
            vh = new SoftwareViewHolder();
            vh.description = (TextView) convertView.findViewById(R.id.soft_Description);
            vh.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            vh.nameText = (TextView) convertView.findViewById(R.id.soft_SoftwareName);
            convertView.setTag(vh);
        } else {
            vh = (SoftwareViewHolder) convertView.getTag();
        }

        // The same three views take different map keys depending on type, so the map only needs
        // the keys that the chosen style reads.
        HashMap<String, String> map = data.get(position);
        if (ApiConstants.softwareListKey.equals(type)) {
            vh.description.setText(map.get("Description"));
            vh.typeText.setText(context.getString(R.string.softwareName_));
            vh.nameText.setText(map.get("SoftwareName"));
        } else {
            vh.description.setText(map.get("CustomerName"));
            vh.typeText.setText(context.getString(R.string.machineCode_));
            vh.nameText.setText(map.get("MachineCode"));
        }
        return convertView;
    }

    private class SoftwareViewHolder {
        private TextView description;
        private TextView typeText;
        private TextView nameText;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Stores the reference only and does not redraw; the caller calls notifyDataSetChanged when
     * the list changes.
     */
    public void setData(ArrayList<HashMap<String, String>> data) {
        this.data = data;
    }
}
