/*
 * Binds a list of local files to rows of a shared row layout and shows each file's name, type
 * icon, last-modified time and formatted size. Rows are recycled through a ViewHolder kept in each
 * view's tag. setFiles only swaps the list reference. Nothing in this adapter refreshes the list
 * view, so the caller has to trigger that after changing the files.
 */
package app.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.jalbero.DlpMobileplatform.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FileListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setFiles is called, and getCount reports zero in that case. Positions index
     * straight into this list.
     */
    private ArrayList<File> files;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return null == files ? 0 : files.size();
    }

    /**
     * Items and ids are not exposed: getItem always returns null and every id is 0.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only when no recycled row is given. A recycled row
        // reuses the holder stored in its tag, which avoids repeated findViewById calls while
        // scrolling.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.approval_alone_item, null);
            holder = new ViewHolder();

            holder.layoutNormalType = convertView.findViewById(R.id.layout_normalType);
            holder.layoutOffline = convertView.findViewById(R.id.layout_offline);

            holder.fileName = convertView.findViewById(R.id.file_name);
            holder.tvApply = convertView.findViewById(R.id.tv_apply);
            holder.applyUserName = convertView.findViewById(R.id.apply_user_name);
            holder.applyDate = convertView.findViewById(R.id.apply_date);
            holder.fileIcon = convertView.findViewById(R.id.file_ico);
            holder.cbIsSelect = convertView.findViewById(R.id.cb_is_select);

            holder.offlineStartTime = convertView.findViewById(R.id.offline_start_time);
            holder.offlineEndTime = convertView.findViewById(R.id.offline_end_time);
            holder.offlineApplyName = convertView.findViewById(R.id.offline_applyName);
            holder.offlineApplyDate = convertView.findViewById(R.id.offline_applyDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row layout holds more views than a file row needs. These visibilities are reset on
        // every bind because a recycled row keeps whatever state it had before.
        holder.cbIsSelect.setVisibility(View.GONE);
        holder.tvApply.setVisibility(View.GONE);
        holder.layoutNormalType.setVisibility(View.VISIBLE);
        holder.layoutOffline.setVisibility(View.GONE);
        File file = files.get(position);
        String fileName=file.getName();

        if (!TextUtils.isEmpty(fileName)){
            holder.fileName.setText(fileName);
            // The icon comes first from the name's suffix, and directories then replace it with
            // the folder icon. An empty name falls back to the unknown-file icon and label.
            holder.fileIcon.setImageResource(SecureFileHelper.getFileIconRes(AppUtils.getSuffixFromPath(fileName)));
            if(file.isDirectory()){
                holder.fileIcon.setImageResource(R.drawable.ic_folder_default);
            }
        }else {
            holder.fileIcon.setImageResource(R.drawable.ic_file_unknow);
            holder.fileName.setText(context.getString(R.string.unknow_fileName));
        }
        // lastModified is epoch milliseconds, which SimpleDateFormat accepts as a Number. A file
        // that does not exist reports 0, so the epoch is shown in the device time zone. The time
        // goes into the applyUserName view and the size into applyDate.
        String date=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(file.lastModified());
        if (!TextUtils.isEmpty(date)){
            holder.applyUserName.setText(date);
        }
        String describe= AppUtils.formatFileSize(file.length());
        holder.applyDate.setText(describe);
        return convertView;
    }

    /**
     * Cached child views for one row. The offline views are looked up, but getView only hides
     * their section.
     */
    private class ViewHolder {
        private TextView fileName;
        private TextView tvApply;
        private TextView applyUserName;
        private TextView applyDate;
        private ImageView fileIcon;
        private CheckBox cbIsSelect;

        private View layoutNormalType;
        private View layoutOffline;
        private TextView offlineStartTime;
        private TextView offlineEndTime;
        private TextView offlineApplyName;
        private TextView offlineApplyDate;
    }


}
