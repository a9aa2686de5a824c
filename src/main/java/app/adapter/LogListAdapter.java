/*
 * Shows the approval log as a list, one DecodeBean per row. Each row has a bracketed type title, a
 * content line, the starter, the start time and a result image. The type is found by testing
 * whether the bean's process definition id contains one of the ApiConstants operation strings,
 * checked in the same fixed order by matchApprovalType and getApprovalTitle. Tapping a row hands
 * the bean to DecodeDetailActivity through PlatformApp.cryptoConfig, together with the matched
 * type and a FromAloneLogs flag. The constructor makes the adapter the list's item click listener.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ApiConstants;
import app.model.DecodeBean;
import app.util.AppUtils;
import app.util.DebugLog;

public class LogListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView listView;
    private ArrayList<DecodeBean> items;
    private String approvalTypeFilter;

    public LogListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        listView.setOnItemClickListener(this);
    }

    public void setApprovalTypeFilter(String filter) {
        this.approvalTypeFilter = filter;
    }

    /**
     * Holds the list by reference and does not refresh the view.
     */
    public void setItems(ArrayList<DecodeBean> decodeBeans) {
        items = decodeBeans;
    }

    @Override
    public int getCount() {

        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached views of one log row, kept in the row's tag.
     */
    private class ViewHolder {
        private TextView approvalTypeView;
        private TextView dateView;
        private TextView contentView;
        private TextView userNameView;
        private ImageView resultView;
    }

    /**
     * 按包含的审批类型常量匹配，均不包含时返回解密类型
     */
    private String matchApprovalType(String approvalType) {

        // The first contained constant wins, so order matters when an id contains several of them.
        // fileDecryptOp is tried first, and printOutsendOp is tried before outSendOp.
        if (approvalType.contains(ApiConstants.fileDecryptOp)) {
            return ApiConstants.fileDecryptOp;
        } else if (approvalType.contains(ApiConstants.offlineOp)) {
            return ApiConstants.offlineOp;
        } else if (approvalType.contains(ApiConstants.printOutsendOp)) {
            return ApiConstants.printOutsendOp;
        } else if (approvalType.contains(ApiConstants.outSendOp)) {
            return ApiConstants.outSendOp;
        } else if (approvalType.contains(ApiConstants.changeFileLevelOp)) {
            return ApiConstants.changeFileLevelOp;
        } else if (approvalType.contains(ApiConstants.filePrintOp)) {
            return ApiConstants.filePrintOp;
        } else if (approvalType.contains(ApiConstants.fileRelieveOp)) {
            return ApiConstants.fileRelieveOp;
        } else if (approvalType.contains(ApiConstants.cancelWatermarkOp)) {
            return ApiConstants.cancelWatermarkOp;
        } else if (approvalType.contains(ApiConstants.sensitiveOutSendOp)) {
            return ApiConstants.sensitiveOutSendOp;
        } else {
            return ApiConstants.fileDecryptOp;
        }
    }

    /**
     * Uses the same contains tests in the same order as matchApprovalType, so a row's title and
     * the type passed on a tap agree. An id that matches none gets the unknown title here but the
     * decrypt type on a tap.
     */
    private String getApprovalTitle(String approvalType) {

        // Without a context no string resource can be loaded, so a fixed text is returned.
        if (context == null) {
            return "未知审批";
        }

        if (approvalType.contains(ApiConstants.fileDecryptOp)) {
            return context.getString(R.string.decryption_title);
        } else if (approvalType.contains(ApiConstants.offlineOp)) {
            return context.getString(R.string.offline_title);
        } else if (approvalType.contains(ApiConstants.printOutsendOp)) {
            return context.getString(R.string.print_out);
        } else if (approvalType.contains(ApiConstants.outSendOp)) {
            return context.getString(R.string.out_approval);
        } else if (approvalType.contains(ApiConstants.changeFileLevelOp)) {
            return context.getString(R.string.dense_title);
        } else if (approvalType.contains(ApiConstants.filePrintOp)) {
            return context.getString(R.string.print_title);
        } else if (approvalType.contains(ApiConstants.fileRelieveOp)) {
            return context.getString(R.string.readperm);
        } else if (approvalType.contains(ApiConstants.cancelWatermarkOp)) {
            return context.getString(R.string.cancelwritemark);
        } else if (approvalType.contains(ApiConstants.sensitiveOutSendOp)) {
            return context.getString(R.string.sensitiveFileOutSend_);
        } else {
            return context.getString(R.string.unknow_approval);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows inflate log_list_item and cache their views in a ViewHolder kept as the tag.
        // Recycled rows reuse it, so a view not set below keeps the value from the row it last
        // showed.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.log_list_item, null);
            holder = new ViewHolder();

            holder.approvalTypeView = (TextView) convertView.findViewById(R.id.approval_type);
            holder.contentView = (TextView) convertView.findViewById(R.id.apply_content);
            holder.userNameView = (TextView) convertView.findViewById(R.id.apply_user_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.apply_date);
            holder.resultView = (ImageView) convertView.findViewById(R.id.approval_result);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String approvalType = items.get(position).getProcessDefinitionId();
        String requestContent = items.get(position).getSrcPath();
        String endTime = items.get(position).getEndTime();
        String userName1 = items.get(position).getStartUserName();
        String date = items.get(position).getStartTime();

        String isPass = items.get(position).getAuditPass();
        String isMyApproval = items.get(position).getIsMyApproval();

        // The title is the type name wrapped in square brackets.
        String title = "[" + getApprovalTitle(approvalType) + "]";
        holder.approvalTypeView.setText(title);

        // Offline entries show the period as the start time, the localized "to" string, then the
        // end time.
        if (approvalType != null && approvalType.contains(ApiConstants.offlineOp)) {
            String s = date + context.getString(R.string.to) + endTime;
            holder.contentView.setText(s);
        } else if (approvalType != null && approvalType.contains(ApiConstants.filePrintOp)) {

            // Print entries use the same fallback as the approval list: the first file node name,
            // or else the first print app name, or else the first printer name, each followed by
            // "...". Any parse error leaves the content empty.
            String fileList = items.get(position).getApplyFileList();
            String appList = items.get(position).getPrintAppList();
            String printList = items.get(position).getPrinterList();


            String fileName = "";
            try {
                JSONArray files1 = new JSONArray(fileList);
                JSONObject jsonObject2 = new JSONObject(appList);
                JSONArray files2 = jsonObject2.getJSONArray("data");
                JSONObject jsonObject3 = new JSONObject(printList);
                JSONArray files3 = jsonObject3.getJSONArray("data");
                if (files1.length() > 0) {
                    JSONObject jsonObject1 = files1.getJSONObject(0);
                    String nodename = jsonObject1.getString("NodeName") + "...";
                    fileName += nodename;
                } else {
                    if (files2.length() > 0) {
                        JSONObject jsonObject1 = files2.getJSONObject(0);
                        String nodename = jsonObject1.getString("PrintAppName") + "...";
                        fileName += nodename;
                    } else {
                        JSONObject jsonObject1 = files3.getJSONObject(0);
                        String nodename = jsonObject1.getString("PrinterName") + "...";
                        fileName += nodename;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.contentView.setText(fileName);
        } else if (approvalType.contains(ApiConstants.sensitiveOutSendOp)) {

            // Sensitive out-send entries show the last part of the source path. When the path is
            // empty or the text "null", they use the bean's file name. An empty result is shown as
            // the localized no-file text.
            if (TextUtils.isEmpty(requestContent) || "null".equals(requestContent)) {
                requestContent = items.get(position).getFileName();
            } else {
                requestContent = AppUtils.getFileName(requestContent);
            }

            if (requestContent.equals("")) {
                requestContent = context.getString(R.string.SendNotFile);
            }
            holder.contentView.setText(requestContent);
        } else {

            // Other types show the last part of the source path, falling back to the bean's file
            // name.
            if (TextUtils.isEmpty(requestContent) || "null".equals(requestContent)) {
                requestContent = items.get(position).getFileName();
            } else {
                requestContent = AppUtils.getFileName(requestContent);
            }
            holder.contentView.setText(requestContent);
        }

        // The values "false" and "true" give the title and content different colors. Any other
        // value keeps the colors of the recycled row.
        if (isMyApproval.equals("false")) {
            holder.approvalTypeView.setTextColor(Color.parseColor("#4BAAFA"));
            holder.contentView.setTextColor(Color.parseColor("#4BAAFA"));
        } else if (isMyApproval.equals("true")) {
            holder.approvalTypeView.setTextColor(Color.parseColor("#030303"));
            holder.contentView.setTextColor(Color.parseColor("#030303"));

        }


        if (!TextUtils.isEmpty(userName1)) {
            holder.userNameView.setText(userName1);
        }

        if (!TextUtils.isEmpty(date)) {
            holder.dateView.setText(date);
        }


        // An empty end time, or the text "null", sets the pending hint image. If an audit result
        // is set below, it replaces that image.
        String stringEnd = items.get(position).getEndTime();
        if (TextUtils.isEmpty(stringEnd) || "null".equals(stringEnd)) {
            holder.resultView.setImageResource(R.drawable.approval_hint);
        }

        if ("false".equals(isPass)) {
            // PlatformApp.languageCode 2 and 3 pick their own images. Every other value uses the same image as
            // 1.
            if (PlatformApp.languageCode == 1) {
                holder.resultView.setImageResource(R.drawable.refuse_hint);
            } else if (PlatformApp.languageCode == 2) {
                holder.resultView.setImageResource(R.drawable.not_pass_tw);
            } else if (PlatformApp.languageCode == 3) {
                holder.resultView.setImageResource(R.drawable.not_pass_en);
            } else {
                holder.resultView.setImageResource(R.drawable.refuse_hint);
            }
        } else if ("true".equals(isPass)) {
            // Approved entries follow the same language choice, and any unknown code gets the
            // image used for code 1.
            if (PlatformApp.languageCode == 1) {
                holder.resultView.setImageResource(R.drawable.pass);
            } else if (PlatformApp.languageCode == 2) {
                holder.resultView.setImageResource(R.drawable.pass_tw);
            } else if (PlatformApp.languageCode == 3) {
                holder.resultView.setImageResource(R.drawable.pass_en);
            } else {
                holder.resultView.setImageResource(R.drawable.pass);
            }
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DecodeBean bean = items.get(position);
        Intent i = new Intent(context, DecodeDetailActivity.class);
        // The type extra is the matched constant, not the raw id, and FromAloneLogs is true for
        // every tap from this list.
        i.putExtra("ApprovalType", matchApprovalType(bean.getProcessDefinitionId()));
        i.putExtra("FromAloneLogs", true);
        // The bean travels through the static PlatformApp.cryptoConfig, which is set before the
        // activity starts.
        PlatformApp.cryptoConfig = bean;
        // Logs the whole bean at error level under a fixed tag before the screen opens.
        DebugLog.logErrorTag("---审批记录Adapter_OnItemClick", "HM:" + bean.toString());
        context.startActivity(i);
    }
}
