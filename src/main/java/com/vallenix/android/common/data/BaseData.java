package com.vallenix.android.common.data;

import com.vallenix.android.json.IJsonable;
import com.vallenix.android.json.JsonMapper;

/**
 * Base of the JSON data classes: fields map to JSON keys by name.
 */
public class BaseData implements IJsonable {

	@Override
	public String writeJson() {
		return JsonMapper.writeValue(this);
	}
}
