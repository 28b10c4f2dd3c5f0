/*
 * Broadcast intent that carries only the FORCE_UPDATE action and no extras.
 */
package com.vallenix.android.common.broadcast.intent;

import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.constant.FbBroadcastConst;

public class ForceUpdatedIntent extends BroadcastIntent{

	public ForceUpdatedIntent() {
		super(FbBroadcastConst.FORCE_UPDATE);
	}

}
