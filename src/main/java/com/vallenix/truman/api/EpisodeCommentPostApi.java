/*
 * Posts a user's comment and score for an episode. EpisodeCommentPost carries the episode id, text
 * and score. The second constructor serialises it with writeJson as the POST body and reads the
 * episode id again to build the URL. The response body is never parsed.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostJsonApi;
import com.vallenix.truman.constant.CourseUrl;

import org.apache.http.HttpResponse;

public class EpisodeCommentPostApi extends AbsPostJsonApi<Void> {

	public static class EpisodeCommentPost extends BaseData {
		private int episodeId;
		private String comment;
		/**
		 * Stored as a double although the constructors take a float, so the score is widened on
		 * the way in.
		 */
		private double score;

		public EpisodeCommentPost(int episodeId, String comment, float score) {
			super();
			this.episodeId = episodeId;
			this.comment = comment;
			this.score = score;
		}

		public int getEpisodeId() {
			return episodeId;
		}

		public void setEpisodeId(int episodeId) {
			this.episodeId = episodeId;
		}

		public double getScore() {
			return score;
		}

		public void setScore(double score) {
			this.score = score;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

	}

	public EpisodeCommentPostApi(int episodeId, String comment, float score) {
		this(new EpisodeCommentPost(episodeId, comment, score));
	}

	public EpisodeCommentPostApi(EpisodeCommentPost episodeComment) {
		// The URL's episode id is read from the payload object, so a value set with setEpisodeId
		// before this call also changes where the request goes.
		super(CourseUrl.episodeCommentUrl(100, episodeComment.getEpisodeId()), episodeComment.writeJson());
	}

	@Override
	protected String apiName() {
		return EpisodeCommentPostApi.class.getSimpleName();
	}

	@Override
	protected Void decodeResponse(HttpResponse response)
			throws DecodeResponseException {
		// Returns null for every response, so callers get no payload from this request.
		return null;
	}
}
