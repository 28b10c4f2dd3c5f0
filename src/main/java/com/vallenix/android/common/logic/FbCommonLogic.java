/*
 * Reads and writes a shared time delta kept in the memory store inherited from FbLogic.
 */
package com.vallenix.android.common.logic;

public class FbCommonLogic extends FbLogic {
	protected  static volatile FbCommonLogic me;

	protected FbCommonLogic() {
	}

	public long getTimeDelta() {
		return getMemStore().getTimeDelta();
	}

	public void setTimeDelta(long delta) {
		getMemStore().setTimeDelta(delta);
	}
}
