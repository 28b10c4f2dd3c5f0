/*
 * Confirms a purchase by showing the name and duration of the product read from a JSON "product"
 * extra in a formatted message; the done button only closes the screen.
 */
package com.vallenix.android.uni.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.pay.Product;

/**
 * Tells the user which "product" was bought and for how many months; "done" closes it.
 */
public class PaySuccessActivity extends BaseActivity {
    @ViewId(R.id.text_desc)
    private TextView descView;
    @ViewId(R.id.btn_done)
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product product = JsonMapper.readValue(getIntent().getStringExtra("product"), Product.class);
        // Name and duration fill the pay_success_desc arguments in that order.
        descView.setText(getString(R.string.pay_success_desc, product.getName(), product.getDuration()));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_success;
    }
}
