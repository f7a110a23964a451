/*
 * Builds a one-field form in code. The field starts with the host saved under PixelHttp.HOST_PREF,
 * or Constants.SERVER_HOST when none is saved, and the button writes the edited text back to that
 * preference, which PixelHttp reads.
 */
package com.daltedex.module_pixelpaint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.net.PixelHttp;

/**
 * The hidden debug screen: shows the game server's host and lets one change it.
 */
public class StarGateActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText host = new EditText(this);
        host.setText(PrefUtil.getKeyString(PixelHttp.HOST_PREF, Constants.SERVER_HOST));
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is stored even when it is empty, so clearing the field saves ""
                // instead of removing the key, and the default host no longer shows on the next
                // visit.
                PrefUtil.setKey(PixelHttp.HOST_PREF, host.getText().toString().trim());
                Toast.makeText(StarGateActivity.this, "已保存", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(host);
        root.addView(save);
        setContentView(root);
    }
}
