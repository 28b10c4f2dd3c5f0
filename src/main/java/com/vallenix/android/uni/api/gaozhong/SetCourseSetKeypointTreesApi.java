package com.vallenix.android.uni.api.gaozhong;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsPostJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Saves the user's chosen keypoint trees (textbook editions) of the gaozhong course set.
 * POST CourseSetUrl.keypointTreesUrl() = /android/{prefix}/keypoint-trees body: JSON array of KeypointTreeInfo → 200 empty;
 * 409 when the trees were set before (onAlreadySet).
 */
public abstract class SetCourseSetKeypointTreesApi extends AbsPostJsonApi<Void> {

	public SetCourseSetKeypointTreesApi(List<KeypointTreeInfo> keypointTrees) {
		super(CourseSetUrl.keypointTreesUrl(), JsonMapper.listToJson(keypointTrees,
				new TypeToken<List<KeypointTreeInfo>>() {
				}));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
		if (exception.getStatusCode() == 409) {
			onAlreadySet();
			return true;
		}
		return super.onHttpStatusException(exception);
	}

	protected abstract void onAlreadySet();

	@Override
	protected String apiName() {
		return SetCourseSetKeypointTreesApi.class.getSimpleName();
	}
}
