package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

import java.util.List;

/**
 * Parcel tracking steps in the kuaidi100 reply format: "data" holds the steps, newest first, each
 * with its "time" text and its "context" description.
 */
public class LogisticsDetailKuaidi100 extends BaseData {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }
}
