/*
 * Lists membership products and runs a payment for the tapped one. Products come from the memory
 * store when present, otherwise from ListProductsApi, whose answer is also saved to the store.
 * render builds the rows and an optional unit-price line. A tap records the product and calls pay
 * if the Alipay client is installed, otherwise install, whose result leads back to pay. pay
 * creates an order and pays on a worker thread, reloads the user on one result status, and posts
 * the outcome to handler. On the main thread, handler then either broadcasts the user update and
 * opens the success screen, or shows an error toast.
 */
package com.vallenix.android.uni.activity.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.alipay.AlipayHelper;
import com.vallenix.android.uni.api.pay.CreateAlipayOrderApi;
import com.vallenix.android.uni.api.pay.ListProductsApi;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.pay.AlipayOrder;
import com.vallenix.android.uni.data.pay.Product;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.ProductUtils;
import com.vallenix.truman.data.alipay.PayAlipayResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The membership products on sale (kept a short while in the memory store), with price, months
 * and the unit price. A tapped one is paid through the Alipay client; a payment counts once the
 * refreshed user's paid period runs longer.
 */
public class ProductActivity extends BaseActivity {
    @ViewId(R.id.list_container)
    private ViewGroup listContainer;
    @ViewId(R.id.list_view)
    private ListView listView;
    @ViewId(R.id.text_desc)
    private TextView unitPriceView;

    /**
     * Null until loaded; the list has rows only once render has run from it.
     */
    private List<Product> products;
    /**
     * Set on each tap and read by pay's worker thread and by handler.
     */
    private Product product;
    private AlipayHelper alipayHelper;

    /**
     * Created with the activity on the main thread, so messages posted from the payment thread are
     * handled there, where views and toasts can be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the boolean posted by pay. True sends "update.user" as a local
            // broadcast before opening the success screen.
            if ((Boolean) msg.obj) {
                mContextDelegate.sendLocalBroadcast("update.user");
                ActivityUtils.toPaySuccess(getActivity(), product);
                finish();
            } else {
                UIUtils.toast(getActivity(), R.string.pay_erro_tip);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alipayHelper = new AlipayHelper(this);
        products = getDataSource().getMemStore().getProducts();
        if (products != null) {
            render();
        } else {
            new ListProductsApi() {
                @Override
                protected void onSuccess(List<Product> result) {
                    // No failure handler is overridden, so after a failure products stays null and
                    // no rows appear.
                    getDataSource().getMemStore().saveProducts(result);
                    products = result;
                    render();
                }
            }.call(getActivity());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                product = products.get(position);
                if (alipayHelper.isAlipayInstalled()) {
                    pay();
                } else {
                    install();
                }
            }
        });
    }

    private void render() {
        List<String> rows = new ArrayList<String>();
        for (Product product : products) {
            rows.add(getString(R.string.product_row, product.getName(), product.getPrice(), product.getDuration()));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // The unit-price line is shown only when ProductUtils returns a value; otherwise the view
        // keeps its layout visibility.
        Double unitPrice = ProductUtils.getUnitPrice(products);
        if (unitPrice != null) {
            unitPriceView.setText(getString(R.string.product_unit_price, unitPrice));
            unitPriceView.setVisibility(View.VISIBLE);
        }
        if (rows.isEmpty()) {
            UIUtils.showEmptyView(listContainer, getString(R.string.product_empty), false);
        }
    }

    /**
     * Offers the installer of the Alipay client bundled with the app; without it the user is told.
     */
    private void install() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path comes from prepareInstall, and ACTION_VIEW with the APK MIME type hands the
            // file to the system installer.
            intent.setDataAndType(Uri.fromFile(new File(alipayHelper.prepareInstall())), "application/vnd.android.package-archive");
            startActivityForResult(intent, RequestConst.INSTALL_APK);
        } catch (IOException e) {
            L.e(this, e);
            UIUtils.toast(getActivity(), R.string.product_alipay_missing);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever result code the installer returns, payment starts only if the client is now
        // installed. Other requests, and an install result without the client, go to the base
        // class.
        if (requestCode == RequestConst.INSTALL_APK && alipayHelper.isAlipayInstalled()) {
            pay();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * PayTask.pay blocks until the user leaves Alipay, so the order runs on a background thread.
     */
    private void pay() {
        // The quantity is worked out on the calling thread from the full product list and the
        // chosen product.
        final int quantity = ProductUtils.getProductQuantity(products, product);
        new Thread() {
            @Override
            public void run() {
                boolean paid = false;
                try {
                    // syncCall blocks this worker thread. An exception here or in any later step
                    // lands in the catch, and paid stays false.
                    AlipayOrder order = new CreateAlipayOrderApi(product.getId(), quantity).syncCall(getActivity());
                    String result = new PayTask(getActivity()).pay(alipayHelper.getOrderInfo(order));
                    // Any other result status leaves paid false without reloading the user.
                    if ("9000".equals(new PayAlipayResult(result).getResultStatus())) {
                        // The old expiry is read before the reload, so paid is true only if the
                        // server's user expires strictly later: an expiry moving from 1,000 to
                        // 2,000 counts, an unchanged one does not.
                        long expireTime = getUserLogic().getLoginUser().getExpireTime();
                        User user = getCourseLogic().loadCourseSetUserFromServer();
                        // The refreshed user is saved even when the expiry did not grow.
                        getUserLogic().saveLoginUser(user);
                        paid = user.getExpireTime() > expireTime;
                    }
                } catch (Exception e) {
                    L.e(ProductActivity.this, e);
                }
                // Posted after the try block on every path, so the user always gets either the
                // success screen or the error toast.
                handler.obtainMessage(RequestConst.PAY_PRODUCT, paid).sendToTarget();
            }
        }.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product;
    }
}
