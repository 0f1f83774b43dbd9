/*
 * Shows an update's description and installs its APK when OK is pressed. The three setters must
 * run before the dialog is first shown: onCreate reads the description then, and install() reads
 * the file and the provider authority on the click.
 */
package com.dream.paylogin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dream.paylogin.R;

import java.io.File;

/** Shows the notes of a downloaded update and installs its APK through the file provider. */
public class UpdateDialog extends Dialog {
    private File apkF;
    private String providerStr;
    private String des;

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setApkF(File apkF) {
        this.apkF = apkF;
    }

    public void setProviderStr(String providerStr) {
        this.providerStr = providerStr;
    }

    public void setDes(String des) {
        this.des = des;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_layout);
        ((TextView) findViewById(R.id.update_dialog_des_v)).setText(des);
        findViewById(R.id.update_dialog_ok_v).setOnClickListener(v -> install());
        findViewById(R.id.update_dialog_exit_v).setOnClickListener(v -> dismiss());
    }

    private void install() {
        // Shares the file through FileProvider as a content URI under the given authority;
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(getContext(), providerStr, apkF);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK lets startActivity
        // run from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        dismiss();
    }
}
