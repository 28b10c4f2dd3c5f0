/*
 * Lists the downloaded lecture handouts found on storage, opens one as a PDF on tap, and has an
 * edit mode where the user checks items and deletes their episode folders. loadData runs once from
 * onCreate: it takes the episode-id-to-size map from MaterialManager.scan, looks each id up in the
 * database, and appends a row for each episode that has stored data. The mode field and the
 * selectNum counter are shared by the click handlers, renderFuncBar and the adapter, which passes
 * mode to every row it binds. selectNum is kept by hand alongside the items' checked flags, so the
 * item click handler, selectAll and deselectAll each update both together.
 */
package com.vallenix.truman.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.util.FileUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.logic.download.material.MaterialManager;
import com.vallenix.truman.table.EpisodeBean;
import com.vallenix.truman.ui.adapter.MaterialItemView;
import com.vallenix.truman.ui.adapter.MaterialItemView.MaterialItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaterialEditActivity extends BaseActivity {

    @ViewId(R.id.title_bar)
    BackAndFinishBar titleBar;
    @ViewId(R.id.material_list)
    ListViewWithLoadMore listView;
    @ViewId(R.id.material_select)
    TextView selectView;
    @ViewId(R.id.material_delete)
    TextView deleteView;
    @ViewId(R.id.material_func_bar)
    View funcBar;
    @ViewId(R.id.main_container)
    ViewGroup container;

    /**
     * Holds MODE_NORMAL or MODE_EDIT; rows read it only when bound, so each change is followed by
     * notifyDataSetChanged to redraw them.
     */
    private int mode = MODE_NORMAL;
    private InnerAdapter adapter;

    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;

    /**
     * Running count of checked items, changed alongside the flags rather than recounted;
     * renderFuncBar compares it with the item count to choose its labels.
     */
    private int selectNum = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_material;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.material_title);
        titleBar.setRightText(getString(R.string.edit));
        adapter = new InnerAdapter(getBaseContext());
        adapter.setItems(new ArrayList<MaterialItem>());
        listView.setAdapter(adapter);
        // Every item comes from one local scan in loadData, so the list never pages and the
        // load-more footer stays hidden.
        listView.hideLoadMore();
        titleBar.rightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_NORMAL) {
                    MobclickAgent.onEvent(getActivity(), "handouts_download_edit");
                    mode = MODE_EDIT;
                    adapter.notifyDataSetChanged();
                    funcBar.setVisibility(View.VISIBLE);
                    renderFuncBar();
                    // The cancel label comes from the PDF renderer's resources, while the edit
                    // label comes from this app's resources.
                    titleBar.setRightText(getString(com.vallenix.pdfrender.R.string.cancel));
                } else {
                    MobclickAgent.onEvent(getActivity(), "handouts_download_cancel");
                    mode = MODE_NORMAL;
                    // Clearing checks before leaving edit mode returns selectNum to 0, so the next
                    // edit session starts with nothing selected.
                    deselectAll();
                    adapter.notifyDataSetChanged();
                    funcBar.setVisibility(View.GONE);
                    titleBar.setRightText(getString(R.string.edit));
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap in edit mode flips the row view and copies its state onto the item, since
                // rows are redrawn from the items on rebind; selectNum moves by one per tap, e.g.
                // two checked rows of three give 2.
                if (MODE_EDIT == mode) {
                    MaterialItemView itemView = (MaterialItemView) view;
                    itemView.toggleChecked();
                    MaterialItemView.MaterialItem item = adapter.getItem(position);
                    item.setChecked(itemView.isChecked());
                    if (itemView.isChecked()) {
                        selectNum++;
                    } else {
                        selectNum--;
                    }
                    renderFuncBar();
                } else {
                    // In normal mode the tap opens the episode's material file; the path lookup
                    // throws NoSdcardException when storage is unavailable, which becomes a toast.
                    MobclickAgent.onEvent(getActivity(), "handouts_download_browse_assess");
                    MaterialItem data = adapter.getItem(position);
                    try {
                        ActivityUtils.openPdf(getActivity(), MaterialManager.getInstance().getMaterialPath(data.getEpisodeId(), data.getMaterialId()));
                    } catch (NoSdcardException e) {
                        Toast.makeText(getActivity(), R.string.material_file_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: with every item checked, such as 4 of 4, it clears them all,
                // otherwise it checks them all, matching the label renderFuncBar set.
                if (selectNum == adapter.getItemCount()) {
                    deselectAll();
                } else {
                    MobclickAgent.onEvent(getActivity(), "handouts_download_check_all");
                    selectAll();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "handouts_download_delete");
                // Paths are gathered first and the files deleted after the loop; the path is the
                // whole episode folder, not only the material file, and an item whose lookup
                // throws is still dropped from the list while its files stay.
                List<String> deleteList = new ArrayList<String>();
                // iterate backwards so removing items keeps the remaining indices valid
                for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                    if (adapter.getItem(i).isChecked()) {
                        MaterialItem data = adapter.getItem(i);
                        adapter.removeItem(i);
                        try {
                            deleteList.add(MaterialManager.getInstance().getEpisodePath(data.getEpisodeId()));
                        } catch (NoSdcardException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for(String filePath : deleteList){
                    File f = new File(filePath);
                    FileUtils.delete(f);
                }
                // With items left, renderList also clears checks and resets selectNum; with none
                // left it swaps in the empty view.
                renderList();
            }
        });

        loadData();
    }

    private void renderList() {
        if (adapter.getItemCount() == 0) {
            UIUtils.showEmptyView(container, getString(R.string.material_none));
        } else {
            adapter.notifyDataSetChanged();
            deselectAll();
        }
    }

    /**
     * With 0 checked the delete button is disabled with a plain label; with 2 checked it is
     * enabled and shows the count-formatted label for 2.
     */
    private void renderFuncBar() {
        if (selectNum == 0) {
            deleteView.setEnabled(false);
            deleteView.setText(com.vallenix.pdfrender.R.string.delete);
        } else {
            deleteView.setEnabled(true);
            deleteView.setText(getString(R.string.delete_num, selectNum));
        }
        // The select button reads select_none only when every item is checked, since tapping it
        // then clears them.
        if (selectNum == adapter.getItemCount()) {
            selectView.setText(R.string.select_none);
        } else {
            selectView.setText(R.string.select_all);
        }
    }

    private void selectAll() {
        checkedAll(true);
        selectNum = adapter.getItemCount();
        renderFuncBar();
    }

    private void deselectAll() {
        checkedAll(false);
        selectNum = 0;
        renderFuncBar();
    }

    /**
     * Sets only the items' flags and redraws; the callers set selectNum to match.
     */
    private void checkedAll(boolean checked) {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            adapter.getItem(i).setChecked(checked);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        List<MaterialItem> materilas = new ArrayList<MaterialItem>();

        // The map runs from episode id to size; an empty map shows the empty view and hides the
        // edit button, and the loop below then adds nothing.
        Map<Integer, Integer> sizeMap = MaterialManager.getInstance().scan();
        if(sizeMap.size() == 0){
            UIUtils.showEmptyView(container, getString(R.string.material_none));
            titleBar.rightView().setVisibility(View.GONE);
        }

        RuntimeExceptionDao<EpisodeBean, Integer> dao = DbHelper.createDao(EpisodeBean.class);
        // Ids with no database row or no stored Episode are skipped, so the list can hold fewer
        // rows than the map.
        for (Integer episodeId : sizeMap.keySet()) {
            int size = sizeMap.get(episodeId);
            EpisodeBean bean = dao.queryForId(episodeId);
            if (bean != null) {
                Episode episode = bean.getEpisode();
                if (episode != null) {
                    MaterialItem item = new MaterialItem();
                    item.setEpisodeId(episodeId);
                    item.setSize(size);
                    item.setEpisodeName(episode.getTitle());
                    item.setMaterialId(episode.getMaterialId());
                    materilas.add(item);
                }
            }
        }
        adapter.appendItems(materilas);
        adapter.notifyDataSetChanged();
    }

    /**
     * A single reuse id means one row type; bindView passes the current mode so each row draws for
     * normal or edit use.
     */
    public class InnerAdapter extends FbListAdapter<MaterialItem> {

        public InnerAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        protected int getReuseId() {
            return 0;
        }

        @Override
        protected View newView(LayoutInflater inflater, View reuse, ViewGroup parent) {
            // Builds a new MaterialItemView every time; the reuse argument is not consulted here.
            return new MaterialItemView(context);
        }

        @Override
        protected void bindView(int i, View view) {
            MaterialItem data = getItem(i);
            ((MaterialItemView) view).render(mode, data);
        }
    }

    /**
     * Progress dialog whose message is the deleting string.
     */
    public static class DeleteDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.deleting);
        }
    }
}
