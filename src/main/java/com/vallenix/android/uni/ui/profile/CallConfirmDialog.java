/*
 * Builds a "联系客服" dialog that asks "拨打 <number> ？" and, when the "拨打" button is pressed, opens the
 * dialer with the number taken from the "phone_number" argument.
 */
package com.vallenix.android.uni.ui.profile;

import com.vallenix.android.common.util.FbActivityUtils;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;

/**
 * Asks before calling the number in the "phone_number" argument, then opens the dialer with it.
 */
public class CallConfirmDialog extends AlertDialogFragment {

    @Override
    protected String getTitle() {
        return "联系客服";
    }

    @Override
    protected String getMessage() {
        return "拨打 " + getPhoneNumber() + " ？";
    }

    @Override
    protected String getPositiveButtonLabel() {
        return "拨打";
    }

    @Override
    protected void onPositiveButtonClick() {
        // The number is read before the base click handling runs, and the same value goes to the
        // dialer.
        String number = getPhoneNumber();
        super.onPositiveButtonClick();
        FbActivityUtils.toDial(getActivity(), number);
    }

    private String getPhoneNumber() {
        // Needs an arguments bundle; if it has no "phone_number", getString returns null and the
        // message shows "null".
        return getArguments().getString("phone_number");
    }
}
