package com.vallenix.android.uni.logic;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.ui.home.SubjectAdapter;
import com.vallenix.android.uni.ui.treeview.TreeViewList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keypoint tree of a course and how the user left it: the tree is cached in the user data
 * table while the course's cache versions hold, the expanded nodes are kept there too, and the
 * scroll position is kept in memory.
 */
public class KeypointLogic extends BaseLogic {

	private static final String KEY_TREE_EXPANSION = "tree.expansion.";

	private static volatile KeypointLogic instance;

	/**
	 * key to {first visible position, top of that row}
	 */
	private final Map<String, int[]> treePositions = new ConcurrentHashMap<String, int[]>();

	private KeypointLogic() {
	}

	public static KeypointLogic getInstance() {
		if (instance == null) {
			synchronized (KeypointLogic.class) {
				if (instance == null) {
					instance = new KeypointLogic();
				}
			}
		}
		return instance;
	}

	public static String genTreeStateCacheKey(String name, int courseId) {
		return name + "." + courseId;
	}

	public List<Keypoint> getKeypointTreeFromLocal(String url, int courseId, String[] cacheKeys) {
		return getUserDataTable().getDataWithVersionLimit(url, courseId, cacheKeys,
				new TypeToken<DataWithExpiration<List<Keypoint>>>() {
				});
	}

	public void saveKeypointTree(String url, int courseId, String[] cacheKeys, List<Keypoint> tree) {
		getUserDataTable().setDataWithVersionLimit(url, courseId, cacheKeys, tree,
				new TypeToken<DataWithExpiration<List<Keypoint>>>() {
				});
	}

	/**
	 * Keeps the ids of the keypoints expanded in the adapter, for getTreeExpansion.
	 */
	public void saveTreeExpansion(String key, SubjectAdapter adapter) {
		getUserDataTable().setDataWithExpiration(KEY_TREE_EXPANSION + key,
				new DataWithExpiration<List<Integer>>(adapter.getExpandedIds(), 0),
				new TypeToken<DataWithExpiration<List<Integer>>>() {
				});
	}

	/**
	 * The ids of the keypoints last expanded under the key, or null.
	 */
	public List<Integer> getTreeExpansion(String key) {
		return getUserDataTable().getDataWithExpiration(KEY_TREE_EXPANSION + key, -1L, 0,
				new TypeToken<DataWithExpiration<List<Integer>>>() {
				});
	}

	public void saveTreePosition(String key, TreeViewList treeView) {
		View first = treeView.getChildAt(0);
		treePositions.put(key, new int[] {
				treeView.getFirstVisiblePosition(), first == null ? 0 : first.getTop()
		});
	}

	/**
	 * Scrolls the tree back to the position saved under the key, if there is one.
	 */
	public void tryRestoreTreePosition(String key, TreeViewList treeView) {
		int[] position = treePositions.get(key);
		if (position != null) {
			treeView.setSelectionFromTop(position[0], position[1]);
		}
	}

	public void deleteTreePositionCache(String key) {
		treePositions.remove(key);
	}
}
