package com.vallenix.android.uni.activity.pay;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.pay.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership products on sale, as held in the memory store, with price and months.
 */
public class ProductActivity extends BaseActivity {
    @ViewId(R.id.list_container)
    private ViewGroup listContainer;
    @ViewId(R.id.list_view)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Product> products = getDataSource().getMemStore().getProducts();
        List<String> rows = new ArrayList<String>();
        if (products != null) {
            for (Product product : products) {
                rows.add(getString(R.string.product_row, product.getName(), product.getPrice(), product.getDuration()));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        if (rows.isEmpty()) {
            UIUtils.showEmptyView(listContainer, getString(R.string.product_empty), false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product;
    }
}
