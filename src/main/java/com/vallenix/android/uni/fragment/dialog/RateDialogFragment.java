/*
 * Shows a dialog that lets the user pick an installed app store to rate this app, and offers a
 * static shortcut that skips the dialog when the build's vendor maps to an installed store. Both
 * paths start from getRateResInfos, which queries activities able to view a market details URI for
 * this package and keeps only those whose package is a value in whiteListMap. The dialog orders
 * that list, lays it out in rows of MAX_ITEM cells, and tags each cell with its ResolveInfo. A
 * shared click listener then either launches that store activity through goRate or opens a web
 * page for entries without activityInfo.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.UIConst;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RateDialogFragment extends FbDialogFragment {
    /**
     * Number of equal-width cells per row; updateRateViews pads the last row with blank views up
     * to this count.
     */
    private static final int MAX_ITEM = 4;
    private static final int ITEM_PADDING_H = UIConst.MARGIN_SMALL;
    private static final int ITEM_PADDING_V = UIConst.MARGIN_NORMAL;
    /**
     * Icon edge in pixels, converted once from 48dp when the class loads.
     */
    private static final int ITEM_SIZE = UIUtils.dip2pix(48);
    
    /**
     * Maps a vendor key from AppConfig to a store package name; lookups use both the keys
     * (goRateIfVendorMatch) and the values (getRateResInfos filter).
     */
    private static final Map<String, String> whiteListMap = new HashMap<String, String>();
    
    @ViewId(R.id.container_activities)
    private ViewGroup activityContainer;
    
    static {
        whiteListMap.put("tencent", "com.tencent.android.qqdownloader");
        whiteListMap.put("baidu", "com.baidu.appsearch");
        whiteListMap.put("sj360", "com.qihoo.appstore");
        whiteListMap.put("xiao_mi", "com.xiaomi.market");
        whiteListMap.put("wandoujia", "com.wandoujia.phoenix2");
        whiteListMap.put("an_zhi", "cn.goapk.market");
        whiteListMap.put("huawei", "com.huawei.appmarket");
        whiteListMap.put("hiapk", "com.hiapk.marketpho");
        whiteListMap.put("app_china", "com.yingyonghui.market");
    }
    
    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        // A translucent, title-less theme lets the inflated layout draw its own backdrop over the
        // current screen.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Clicks on the content root that no child consumes dismiss the dialog, so tapping the
        // backdrop closes it as well as touching outside.
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
    
    @Override
    protected void afterViewsInflate(Dialog dialog) {
        super.afterViewsInflate(dialog);
        
        // Views are bound only after inflation, so activityContainer is set by the time the list
        // is built and rendered.
        updateRateViews(buildRateResInfos());
    }
    
    /**
     * 如果当前渠道在白名单中，且设备上安装了该渠道对应的应用商店，则直接打开该商店的评价页面。
     * @return true表示已经启动了对应的应用商店
     */
    public static boolean goRateIfVendorMatch(Context context) {
        String vendor = AppConfig.getInstance().getVendor();
        // An unknown vendor skips the package query entirely and returns false.
        if (whiteListMap.containsKey(vendor)) {
            String vendorPackage = whiteListMap.get(vendor);
            List<ResolveInfo> allInfos = getRateResInfos(context);
            // Only whitelisted stores survive getRateResInfos, so the match is against the
            // vendor's own package; the first match wins.
            for (ResolveInfo info : allInfos) {
                if (info.activityInfo.packageName.equals(vendorPackage)) {
                    goRate(context, info);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private static List<ResolveInfo> getRateResInfos(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("market://details?id=" + context.getPackageName());
        intent.setData(content_url);
        // Flags 0 returns every activity that resolves the intent, possibly an empty list when no
        // store is installed.
        List<ResolveInfo> allInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        
        // 只展示在白名单里面的应用商店
        Iterator<ResolveInfo> iter = allInfos.iterator();
        while (iter.hasNext()) {
            ResolveInfo temp = iter.next();
            // containsValue scans all map values, so an activity is kept only if its package is
            // one of the whitelisted store packages.
            if (!whiteListMap.containsValue(temp.activityInfo.packageName)) {
                iter.remove();
            }
        }
        
        return allInfos;
    }
    
    private static void goRate(Context context, ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("market://details?id=" + context.getPackageName());
        intent.setData(content_url);
        // Pinning the exact package and activity sends the intent straight to the chosen store
        // instead of showing a chooser.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        context.startActivity(intent);
    }
    
    /**
     * Builds the display order: one store is moved to the front, the rest keep the order returned
     * by the package manager, and an empty result is replaced by two web-only entries.
     */
    private List<ResolveInfo> buildRateResInfos() {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        List<ResolveInfo> allInfos = getRateResInfos(getActivity());
        
        // 将应用宝作为第一个
        Iterator<ResolveInfo> iter = allInfos.iterator();
        while (iter.hasNext()) {
            ResolveInfo temp = iter.next();
            // break stops after the first match, so at most one entry is moved to the front and
            // iter.remove keeps it from being added twice by addAll.
            if (temp.activityInfo.packageName.equals("com.tencent.android.qqdownloader")) {
                result.add(temp);
                iter.remove();
                break;
            }
        }
        
        result.addAll(allInfos);
        
        // Reached when no whitelisted store is installed; entries with no activityInfo are later
        // recognised by buildRateView and the click listener.
        if (CollectionUtils.isEmpty(result)) {
            ResolveInfo tencent = new ResolveInfo();
            // The whitelist key kept in resolvePackageName is the only field later code reads to
            // pick a label, logo and URL.
            tencent.resolvePackageName = "tencent";
            result.add(tencent);
            
            ResolveInfo wandoujia = new ResolveInfo();
            wandoujia.resolvePackageName = "wandoujia";
            result.add(wandoujia);
        }
        
        return result;
    }
    
    private void updateRateViews(List<ResolveInfo> infos) {
        // Clearing first keeps repeated calls from appending duplicate rows.
        activityContainer.removeAllViews();
        
        LinearLayout linearLayout = null;
        
        // Rounds the item count up to a full row: for 5 infos, ceil(5 / 4.0) = 2 rows, so 8 cells,
        // the last 3 being empty Views that keep cell widths equal.
        int totalCount = (int) (Math.ceil(infos.size() / (MAX_ITEM * 1.0f)) * MAX_ITEM);
        
        for (int i = 0; i < totalCount; i++) {
            View itemView = null;
            if (i < infos.size()) {
                ResolveInfo info = infos.get(i);
                itemView = buildRateView(info);
                // The tag carries the ResolveInfo to onItemClickListener, which reads it back with
                // getTag.
                itemView.setTag(info);
                itemView.setOnClickListener(onItemClickListener);
            } else {
                itemView = new View(getActivity());
            }
            
            // At each row boundary the finished row is attached before a new one is created; the
            // first row is only created here, since linearLayout starts null.
            if (i % MAX_ITEM == 0) {
                if (linearLayout != null) {
                    activityContainer.addView(linearLayout, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                linearLayout = new LinearLayout(getActivity());
            }
            
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 splits each row evenly among its MAX_ITEM cells.
            itemParams.weight = 1;
            
            linearLayout.addView(itemView, itemParams);
        }
        
        // The loop attaches a row only when the next one starts, so the last row is attached here;
        // with no infos totalCount is 0 and nothing is added.
        if (linearLayout != null) {
            activityContainer.addView(linearLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    
    private View buildRateView(ResolveInfo info) {
        PackageManager pm = getActivity().getPackageManager();
        // A null activityInfo marks the synthetic entries from buildRateResInfos; any key other
        // than the one checked falls through to the second bundled logo.
        if (info.activityInfo == null) {
            if ("wandoujia".equals(info.resolvePackageName)) {
                return buildRateView("豌豆荚", getResources().getDrawable(R.drawable.wandoujia_logo));
            } else {
                return buildRateView("应用宝", getResources().getDrawable(R.drawable.tencent_logo));
            }
        }
        
        // Installed stores show the label and icon the package manager reports for the resolved
        // activity.
        return buildRateView(info.loadLabel(pm).toString(), info.loadIcon(pm));
    }
    
    private View buildRateView(String text, Drawable icon) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageDrawable(icon);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE));

        TextView textView = new TextView(getActivity());
        UIUtils.setTextSizeById(textView, R.dimen.text_normal);
        getThemePlugin().applyTextColor(textView, R.color.text_share_dialog);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, UIConst.MARGIN_NORMAL, 0, 0);
        linearLayout.addView(textView, textParams);
        
        linearLayout.setPadding(ITEM_PADDING_H, ITEM_PADDING_V, ITEM_PADDING_H, ITEM_PADDING_V);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        return linearLayout;
    }
    
    /**
     * Synthetic entries open a store web page in the browser; resolved entries launch the store
     * activity. Both paths then close the dialog.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResolveInfo info = (ResolveInfo) v.getTag();
            
            if (info.activityInfo == null) {
                // 如果ResolveInfo为某个应用市场预留的helper
                String url = null;
                // The URL choice mirrors buildRateView: the checked key gets one page, every other
                // synthetic entry the other.
                if ("wandoujia".equals(info.resolvePackageName)) {
                    url = "http://www.wandoujia.com/apps/" + getActivity().getPackageName();
                } else {
                    url = "http://a.myapp.com/o/simple.jsp?pkgname=" + getActivity().getPackageName();
                }
                
                ActivityUtils.openBrowser(getActivity(), url);
            } else {
                goRate(getActivity(), info);
            }
            
            dismiss();
        }
    };
}
