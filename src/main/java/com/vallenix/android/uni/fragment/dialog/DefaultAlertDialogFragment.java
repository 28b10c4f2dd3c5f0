/*
 * Builds the default alert dialog from the title, message and button labels returned by the
 * inherited getters. An empty title or message hides its view. An empty button label hides that
 * button and the divider, and when both labels are empty the whole button area is hidden. Button
 * clicks call the inherited positive and negative handlers. isCancelable is overridden to return
 * true, so the dialog is always cancelable.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;

public class DefaultAlertDialogFragment extends FbAlertDialogFragment {

    @Override
    public Dialog innerCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getFbActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(getFbActivity());
        View view = inflater.inflate(R.layout.alert_dialog_default, null);
        dialog.setContentView(view);

        // Applied to both the Dialog and the DialogFragment, which track cancelability separately.
        dialog.setCancelable(isCancelable());
        setCancelable(isCancelable());

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        if (isEmpty(getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(getTitle());
        }

        if (isEmpty(getMessage())) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(getMessage());
        }

        // Example: a positive label "OK" with a null negative label shows only OK and hides the
        // divider. With both labels empty, the else branch runs instead.
        if (!isEmpty(getPositiveButtonLabel())
                || !isEmpty(getNegativeButtonLabel())) {
            TextView cancelView = (TextView) view.findViewById(R.id.cancel);
            TextView okView = (TextView) view.findViewById(R.id.ok);
            View btnDivider = view.findViewById(R.id.dialog_btn_divider);
            if (isEmpty(getPositiveButtonLabel())) {
                okView.setVisibility(View.GONE);
                btnDivider.setVisibility(View.GONE);
            } else {
                okView.setText(getPositiveButtonLabel());
            }

            if (isEmpty(getNegativeButtonLabel())) {
                cancelView.setVisibility(View.GONE);
                btnDivider.setVisibility(View.GONE);
            } else {
                cancelView.setText(getNegativeButtonLabel());
            }

            // Listeners are attached even to hidden buttons, but a GONE view receives no taps.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNegativeButtonClick();
                }
            });
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPositiveButtonClick();
                }
            });
        } else {
            // 如果没有按钮，则整个按钮区域消失
            view.findViewById(R.id.dialog_btn_area).setVisibility(View.GONE);
        }

        return dialog;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    private boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

}
