/*
 * Binds upload records to rows with a description and a name, reusing row views through a holder
 * kept in each view's tag. setItems copies the list, and getView reads the record at a position
 * and fills both text views.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import app.approval.file.UploadInfo;

import java.util.ArrayList;
import java.util.List;

public class SafeSoftwareAdapter extends BaseAdapter {
    private List<UploadInfo> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holder of the row bound most recently. It is reassigned on every getView call.
     */
    private SafeSoftwareHolder currentHolder;

    public class SafeSoftwareHolder {
        public TextView descriptionView;
        public TextView nameView;
    }

    public SafeSoftwareAdapter(Context context) {
        // Starts with an empty list, so no rows show until setItems is called.
        this(context, new ArrayList<UploadInfo>());
    }

    public SafeSoftwareAdapter(Context context, List<UploadInfo> items) {
        // The given list is used by reference until setItems replaces it with a copy.
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Keeps a copy, so later edits to the caller's list do not reach the adapter. A null argument
     * throws NullPointerException from addAll, and observers are not notified here.
     */
    public void setItems(List<UploadInfo> items) {
        List<UploadInfo> newList = new ArrayList<UploadInfo>();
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
        // The id equals the position and does not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = null;
        // A recycled row brings its holder in the tag, so the two text views are not searched
        // again.
        if (convertView != null) {
            rootView = convertView;
            currentHolder = (SafeSoftwareHolder) rootView.getTag();
        } else {
            rootView = inflater.inflate(R.layout.list_item_safe_software, null);
            currentHolder = new SafeSoftwareHolder();
            currentHolder.descriptionView = (TextView) rootView
                    .findViewById(R.id.software_description);
            currentHolder.nameView = (TextView) rootView
                    .findViewById(R.id.software_name);
            rootView.setTag(currentHolder);
        }

        UploadInfo current = items.get(position);
        // A null record returns the row untouched, keeping whatever the reused view showed.
        if (current != null) {
            // The description view shows getDescription and the name view shows getName.
            currentHolder.descriptionView.setText(current.getDescription());
            currentHolder.nameView.setText(current.getName());
        }
        return rootView;
    }
}
