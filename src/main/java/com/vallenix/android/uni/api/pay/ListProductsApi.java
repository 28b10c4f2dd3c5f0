/*
 * Lists the products on sale by decoding each element of the returned array into a Product.
 */
package com.vallenix.android.uni.api.pay;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.pay.Product;

/**
 * The membership products on sale.
 * GET CourseSetUrl.productsUrl() = /android/{prefix}/products → [Product].
 */
public class ListProductsApi extends AbsGetArrayApi<FbEmptyConst.EMPTY_FORM, Product> {

	public ListProductsApi() {
		super(CourseSetUrl.productsUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected Product decode(Object obj) throws DecodeResponseException {
		// Each element arrives as a raw object; its toString text is parsed into a Product by the
		// shared deserializer.
		return JsonMapper.getDeserializer().fromJson(obj.toString(), Product.class);
	}

	@Override
	protected String apiName() {
		// Uses the full class name rather than the simple one.
		return ListProductsApi.class.getName();
	}
}
