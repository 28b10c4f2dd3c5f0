/*
 * Lets the user type a server host and applies it to ApeUrl on confirm. As the input changes, a
 * preview shows the resolved host: a known alias from hostMap, the text unchanged if it contains a
 * dot, or the text with "." + MAIN_DOMAIN + ".ws" appended. Confirming passes the previewed host
 * to ApeUrl, using setHostOnline when it equals MAIN_DOMAIN + ".com", and then dismisses the
 * dialog.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.ui.input.RichInputCell;

import java.util.HashMap;
import java.util.Map;

public class ChangeHostDialog extends FbDialogFragment {
    
    /**
     * Maps short aliases typed in the input to full hosts. It is filled once in the static block.
     */
    private static final Map<String, String> hostMap = new HashMap<String, String>();
    static {
        hostMap.put("ws", "www." + ApeUrl.MAIN_DOMAIN + ".ws");
        hostMap.put("online", ApeUrl.MAIN_DOMAIN + ".com");
    }
    
    @ViewId(R.id.input)
    private RichInputCell inputCell;

    @ViewId(R.id.text_host)
    private TextView hostView;
    
    @ViewId(R.id.text_confirm)
    private View confirmView;
    
    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getFbActivity(), android.R.style.Theme_Dialog);
        LayoutInflater inflater = LayoutInflater.from(getFbActivity());
        View view = inflater.inflate(R.layout.dialog_change_host, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    @Override
    protected void afterViewsInflate(final Dialog dialog) {
        super.afterViewsInflate(dialog);
        inputCell.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Example: "online" maps to MAIN_DOMAIN + ".com", and "api" has no dot, so it
                // becomes "api." + MAIN_DOMAIN + ".ws".
                if (hostMap.containsKey(str)) {
                    hostView.setText(hostMap.get(str));
                } else if (str.contains(".")) {
                    hostView.setText(str);
                } else {
                    hostView.setText(str + "." + ApeUrl.MAIN_DOMAIN + ".ws");
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The preview text, not the raw input, is what gets applied.
                String host = hostView.getText().toString();
                // Typing "online" or the full online host selects setHostOnline instead of
                // setHost.
                if ((ApeUrl.MAIN_DOMAIN + ".com").equals(host)) {
                    ApeUrl.setHostOnline();
                } else {
                    ApeUrl.setHost(hostView.getText().toString());
                }
                dialog.dismiss();
            }
        });
        
    }

}
