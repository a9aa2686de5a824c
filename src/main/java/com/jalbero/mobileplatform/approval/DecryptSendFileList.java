/*
 * Reads the extra, parses it as a JSON array, falls back to treating it as a single entry, and
 * lists the strings with a stock one-line adapter. It reuses the print-limit layout with its "no
 * limit" switch hidden.
 */
package com.jalbero.mobileplatform.approval;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Shows the loss handling of a sensitive-file send task (extra "LossTypeType": one value or a JSON
 * array of values).
 */
public class DecryptSendFileList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_print_approve_limit);
        setTitleAction(0, -11, getString(R.string.sensitiveFileOutSend), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.swh_no_limit).setVisibility(View.GONE);
        String lossType = getIntent().getStringExtra("LossTypeType");
        ArrayList<String> entries = new ArrayList<>();
        try {
            // A plain value or a null extra throws here. For example, ["a","b"] gives two rows,
            // while a bare a falls to the catch and becomes one row.
            JSONArray array = new JSONArray(lossType);
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.getString(i));
            }
        } catch (Exception e) {
            // A null or empty extra leaves the list empty instead of adding a blank row.
            if (lossType != null && !lossType.isEmpty()) {
                entries.add(lossType);
            }
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }
}
