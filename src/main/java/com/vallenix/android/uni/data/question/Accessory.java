/*
 * Gson reads and writes accessories through the adapter built by this factory, which the class
 * annotation attaches. On read it buffers the JSON into a tree, checks the "type" field and hands
 * the tree to the LabelContentAccessory adapter or the plain one. On write it chooses by the
 * runtime class of the value instead.
 */
package com.vallenix.android.uni.data.question;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.uni.data.question.solution.LabelContentAccessory;

import java.io.IOException;

/**
 * Extra material attached to a question or its solution; type says which kind. In JSON an
 * accessory of TYPE_LABEL_CONTENT is read as a LabelContentAccessory, any other as a plain
 * Accessory.
 */
@JsonAdapter(Accessory.AccessoryAdapterFactory.class)
public class Accessory extends BaseData {
    public static final int TYPE_LABEL_CONTENT = 1;

    private int type;

    public int getType() {
        return type;
    }

    static class AccessoryAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // getDelegateAdapter skips this factory, so the plain adapter does not come back here
            // and recurse.
            final TypeAdapter<Accessory> plainAdapter = gson.getDelegateAdapter(this, TypeToken.get(Accessory.class));
            final TypeAdapter<LabelContentAccessory> labelContentAdapter = gson.getAdapter(LabelContentAccessory.class);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<Accessory>() {
                @Override
                public void write(JsonWriter out, Accessory value) throws IOException {
                    if (value instanceof LabelContentAccessory) {
                        labelContentAdapter.write(out, (LabelContentAccessory) value);
                    } else {
                        plainAdapter.write(out, value);
                    }
                }

                @Override
                public Accessory read(JsonReader in) throws IOException {
                    // The whole element is read first so that "type" can be checked wherever it
                    // sits in the object before an adapter is chosen. For example,
                    // {"type":1,"label":"trick"} becomes a LabelContentAccessory, while {"type":2}
                    // or an object without "type" becomes a plain Accessory.
                    JsonElement element = elementAdapter.read(in);
                    if (element.isJsonObject()) {
                        JsonObject object = element.getAsJsonObject();
                        if (object.has("type") && object.get("type").getAsInt() == TYPE_LABEL_CONTENT) {
                            return labelContentAdapter.fromJsonTree(element);
                        }
                    }
                    // Input that is not an object, such as JSON null, also goes to the plain
                    // adapter.
                    return plainAdapter.fromJsonTree(element);
                }
            };
        }
    }
}
