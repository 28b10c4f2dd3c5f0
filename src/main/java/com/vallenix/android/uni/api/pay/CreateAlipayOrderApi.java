/*
 * Posts a product id and quantity as form fields, and decodes the JSON answer into the signed
 * payment order the server returns.
 */
package com.vallenix.android.uni.api.pay;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.pay.AlipayOrder;

import org.json.JSONObject;

/**
 * Orders a quantity of a product; the server answers the order signed for the Alipay client.
 * POST CourseSetUrl.alipayOrderUrl() = /android/{prefix}/orders/alipay (productId, quantity) → AlipayOrder.
 */
public class CreateAlipayOrderApi extends AbsGetJsonPostApi<CreateAlipayOrderApi.OrderForm, AlipayOrder> {

	public CreateAlipayOrderApi(int productId, int quantity) {
		// The form carries both values as parameters, and nothing is checked on the client side.
		super(CourseSetUrl.alipayOrderUrl(), new OrderForm(productId, quantity));
	}

	@Override
	protected AlipayOrder decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, AlipayOrder.class);
	}

	@Override
	protected String apiName() {
		// Uses the full class name, while most APIs here use the simple name.
		return CreateAlipayOrderApi.class.getName();
	}

	public static class OrderForm extends BaseForm {
		public OrderForm(int productId, int quantity) {
			// Sent as form fields named "productId" and "quantity".
			addParam("productId", productId);
			addParam("quantity", quantity);
		}
	}
}
