/*
 * Shows the names of ShareSubBean entries in a list whose editing depends on a mode string. In
 * "right" mode each row's delete icon removes that entry from the list and redraws, and tapping
 * the label of a type-4 entry shows a toast naming its process type by pid. In any other mode the
 * rows are read-only. setShares keeps the caller's list reference, so deletions change that list
 * too, and getCount returns zero until it is set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

/**
 * 分享管理，已授权列表
 */
public class GrantedListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only "right" shows the delete icon and enables the type-4 toast; null or any other value
     * gives read-only rows.
     */
    private String mode;
    private ArrayList<ShareSubBean> shares;

    public GrantedListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return shares != null ? shares.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return shares.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GrantedViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_granted_item, null);
            vh = new GrantedViewHolder();
            vh.leftIcon = (ImageView) convertView.findViewById(R.id.imageView1);
            vh.deleteIcon = (ImageView) convertView.findViewById(R.id.imageView2);
            vh.label = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(vh);
        } else {
            vh = (GrantedViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the icon's space so labels line up the same in both modes, while GONE
        // removes the left icon and its space.
        if ("right".equals(mode)) {
            vh.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            vh.deleteIcon.setVisibility(View.INVISIBLE);
        }
        vh.leftIcon.setVisibility(View.GONE);

        // The listener is attached even while the icon is invisible and holds the position from
        // this bind. After a removal, notifyDataSetChanged rebinds the rows with shifted
        // positions: removing position 1 of three entries makes the old third entry rebind as
        // position 1.
        vh.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shares.remove(position);
                notifyDataSetChanged();
            }
        });

        // The label listener is attached only here and cleared for other rows, whose label is made
        // unclickable again so the tap reaches the list's item click. A recycled row therefore does
        // not keep a listener from an earlier type-4 row. The type is still checked again at click
        // time.
        if (shares.get(position).getType() == 4
                && "right".equals(mode)) {
            vh.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shares.get(position).getType() != 4) {
                        return;
                    }
                    // pids 1 to 5 each add a different title after the process-type prefix, for
                    // example pid 3 adds the dense title; any other pid clears the string, so no
                    // toast is shown.
                    int pid = shares.get(position).getPid();
                    String str = context.getString(R.string.processType_);
                    switch (pid) {
                        case 1:
                            str += context.getString(R.string.decryption_title);
                            break;

                        case 2:
                            str += context.getString(R.string.offline_title);
                            break;

                        case 3:
                            str += context.getString(R.string.dense_title);
                            break;

                        case 4:
                            str += context.getString(R.string.print_out_title);
                            break;

                        case 5:
                            str += context.getString(R.string.out_title);
                            break;

                        default:
                            str = "";
                            break;
                    }
                    if (str.length() != 0) {
                        ToastUtils.showToastText(context, Toast.LENGTH_SHORT, str);
                    }
                }
            });
        } else {
            vh.label.setOnClickListener(null);
            vh.label.setClickable(false);
        }

        // The name is set on every bind regardless of mode or type.
        String str = shares.get(position).getName();
        vh.label.setText(str);
        return convertView;
    }

    public void setShares(ArrayList<ShareSubBean> shares) {
        this.shares = shares;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    private class GrantedViewHolder {
        private ImageView leftIcon;
        private ImageView deleteIcon;
        private TextView label;
    }
}
