/*
 * Shows the safe software entry held in PlatformApp.getSelectedSafeSoftware(): description, name,
 * signer, MD5 and remark. Tapping the signer, MD5 or remark shows that value in a toast. The name,
 * signer and MD5 rows are shown or hidden by testing bits of getFlags(). Nothing arrives in the
 * intent, so the selection must be set before this screen starts.
 */
package com.jalbero.mobileplatform.approval;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import app.util.LocaleWrapper;

/**
 * 安全软件详情
 */
public class SafeSoftwareDetailActivity extends Activity {
    /**
     * Detail of the entry chosen in SafeSoftwareActivity, read from app.getSelectedSafeSoftware().
     */
    private LinearLayout backButton;
    private TextView descriptionView;
    private TextView nameView;
    private TextView signerView;
    private TextView md5View;
    private TextView remarkView;
    private PlatformApp app;
    /**
     * Bit flags tested against getFlags(). A value of 5 (binary 101) shows the name and MD5
     * rows and hides the signer row.
     */
    final int FLAG_NAME=0x00000001;
    final int FLAG_SIGNER=0x00000002;
    final int FLAG_MD5=0x00000004;
    /**
     * Row containers toggled by the flag bits. The text views inside are filled either way.
     */
    private LinearLayout nameLayout;
    private LinearLayout signerLayout;
    private LinearLayout md5Layout;

    /**
     * Binds the views and, when a selection exists, fills the texts, sets the tap toasts and
     * applies the flags.
     */
    private void initViews() {
        backButton=findViewById(R.id.btn_back);
        descriptionView=findViewById(R.id.software_description);
        nameView=findViewById(R.id.software_name);
        signerView=findViewById(R.id.digital_signer);
        md5View=findViewById(R.id.software_MD5);
        remarkView=findViewById(R.id.remark);
        nameLayout=findViewById(R.id.lay_software_name);
        signerLayout=findViewById(R.id.lay_digital_signer);
        md5Layout=findViewById(R.id.lay_software_MD5);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no selected safe software, every view keeps its layout default.
        if(app.getSelectedSafeSoftware()!=null){
            descriptionView.setText(app.getSelectedSafeSoftware().getDescription());
            nameView.setText(app.getSelectedSafeSoftware().getName());
            signerView.setText(app.getSelectedSafeSoftware().getSigner());
            // The toast reads the selection again at tap time, not the text already shown.
            signerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(),app.getSelectedSafeSoftware().getSigner(),Toast.LENGTH_SHORT).show();
                }
            });
            md5View.setText(app.getSelectedSafeSoftware().getMd5());
            md5View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(),app.getSelectedSafeSoftware().getMd5(),Toast.LENGTH_SHORT).show();
                }
            });
            remarkView.setText(app.getSelectedSafeSoftware().getRemark());
            remarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(),app.getSelectedSafeSoftware().getRemark(),Toast.LENGTH_SHORT).show();
                }
            });
            // Each row tests only its own bit. Flags 3 (binary 011) show name and signer and hide
            // MD5; flags 0 hide all three. The description and remark rows have no flag and are
            // not hidden here.
            if(FLAG_NAME==(app.getSelectedSafeSoftware().getFlags()&FLAG_NAME)){
                nameLayout.setVisibility(View.VISIBLE);
            }else{
                nameLayout.setVisibility(View.GONE);
            }
            if(FLAG_SIGNER==(app.getSelectedSafeSoftware().getFlags()&FLAG_SIGNER)){
                signerLayout.setVisibility(View.VISIBLE);
            }else{
                signerLayout.setVisibility(View.GONE);
            }
            if(FLAG_MD5==(app.getSelectedSafeSoftware().getFlags()&FLAG_MD5)){
                md5Layout.setVisibility(View.VISIBLE);
            }else{
                md5Layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_safe_software_detail);
        // Assigned before initViews, which reads the selection through it.
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        initViews();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
    }

}
