/*
 * Loads one list from the shared PlatformApp.cryptoConfig according to limitType. Types 18 and 19
 * read the application or printer JSON object; any other type reads the apply-file JSON array. The
 * rows go to PrintApproveAdapter with checkboxes hidden. Each switch toggle writes straight into
 * the same shared config object. finish() always returns the current switch state, so the caller
 * gets noLimit whether or not the user touched it. The "mFromAloneLogs" extra makes the switch
 * read-only.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.model.DecodeBean;
import approval.ui.ApplyFileItem;
import approval.ui.PrintApproveAdapter;
import approval.ui.PrintApproveItem;

/**
 * The print limits of the task in PlatformApp.cryptoConfig: its files (printLimitType 17 and, for a
 * sensitive send, 29), print applications (18) or printers (19), with a "no limit" switch that is
 * written back to the config. Result extra "printLimit" is "true" when not limited.
 */
public class PrintApproveLimit extends BaseActivity {
    private int limitType;
    private boolean noLimit;
    /**
     * Filled only by the file branch, so for types 18 and 19 it stays empty and openOrDownloadItem
     * does nothing.
     */
    private ArrayList<ApplyFileItem> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_print_approve_limit);
        // Any type other than 18 or 19, including the default 17 and 29, takes the file branch.
        limitType = getIntent().getIntExtra("printLimitType", 17);
        boolean readOnly = getIntent().getBooleanExtra("mFromAloneLogs", false);
        setTitleAction(0, -11, getString(limitType == 29 ? R.string.sensitiveFileOutSend : R.string.print_title), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final DecodeBean config = PlatformApp.cryptoConfig;
        ListView listView = findViewById(R.id.listView);
        PrintApproveAdapter adapter = new PrintApproveAdapter(this, listView, this, readOnly);
        ArrayList<PrintApproveItem> items = new ArrayList<>();
        try {
            if (limitType == 18 || limitType == 19) {
                boolean apps = limitType == 18;
                // Each of these config strings is a JSON object with a string flag "isNotLimit"
                // and a "data" array of entries.
                JSONObject list = new JSONObject(apps ? config.getPrintAppList() : config.getPrinterList());
                // Only the exact string "true" counts as no limit; a missing key gives false.
                noLimit = "true".equals(list.optString("isNotLimit"));
                JSONArray data = list.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    // Each row keeps a list tag, a name, and either an application path or a
                    // printer type. Missing keys become empty strings through optString.
                    items.add(apps ? new PrintApproveItem("PrintAppList", o.optString("PrintAppName"), o.optString("PrintAppPath"))
                            : new PrintApproveItem("PrinterList", o.optString("PrinterName"), o.optString("PrinterType")));
                }
                adapter.setItems(items);
            } else {
                noLimit = "true".equals(config.getFileNoLimit());
                JSONArray data = new JSONArray(config.getApplyFileList());
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    files.add(new ApplyFileItem(o.optString("NodeName"), o.optString("FileSize")));
                }
                adapter.setFileEntries(files);
            }
        } catch (Exception e) {
            // A parse failure is only logged. noLimit keeps any value read before the failure, and
            // the adapter may never receive its rows.
            e.printStackTrace();
        }
        adapter.setHideCheckBoxes(true);
        listView.setAdapter(adapter);

        Switch noLimitSwitch = findViewById(R.id.swh_no_limit);
        noLimitSwitch.setChecked(noLimit);
        noLimitSwitch.setEnabled(!readOnly);
        // For 29 the switch is hidden, but noLimit is still read from config and returned by
        // finish().
        noLimitSwitch.setVisibility(limitType == 29 ? View.GONE : View.VISIBLE);
        noLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noLimit = isChecked;
                try {
                    if (limitType == 18 || limitType == 19) {
                        // Re-reads the current config string on every toggle instead of reusing
                        // the object from onCreate, then writes it back with "isNotLimit" set to
                        // "true" or "false".
                        JSONObject list = new JSONObject(limitType == 18 ? config.getPrintAppList() : config.getPrinterList());
                        list.put("isNotLimit", String.valueOf(isChecked));
                        if (limitType == 18) {
                            config.setPrintAppList(list.toString());
                        } else {
                            config.setPrinterList(list.toString());
                        }
                    } else {
                        // File types keep their flag as a separate plain string in the config.
                        config.setFileNoLimit(String.valueOf(isChecked));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The row's button: the file is queued for download into the zone (or named if it is there).
     */
    public void openOrDownloadItem(int position) {
        if (position < files.size()) {
            // The download key is the process instance id plus the row position, so position 2
            // gives "<id>_2".
            DecodeDetailActivity.download(this, PlatformApp.cryptoConfig.getProcessInstanceId() + "_" + position,
                    files.get(position).getFileName(), files.get(position).getFileSize());
        }
    }

    @Override
    public void finish() {
        // Always RESULT_OK, including when leaving through back or the title action, with
        // "printLimit" set to "true" or "false".
        setResult(RESULT_OK, new Intent().putExtra("printLimit", String.valueOf(noLimit)));
        super.finish();
    }
}
