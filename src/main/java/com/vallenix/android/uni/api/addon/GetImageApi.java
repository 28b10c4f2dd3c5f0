package com.vallenix.android.uni.api.addon;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.network.api.AbsImageApi;

/**
 * One image.
 * GET {url} (any image address) → the image bytes, decoded to a Bitmap.
 */
public class GetImageApi extends AbsImageApi<FbEmptyConst.EMPTY_FORM> {

	public GetImageApi(String url) {
		super(url, FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected String apiName() {
		return GetImageApi.class.getSimpleName();
	}
}
