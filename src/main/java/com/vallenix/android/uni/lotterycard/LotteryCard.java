package com.vallenix.android.uni.lotterycard;

import com.vallenix.android.common.data.BaseData;

/**
 * A prize card that may come with an exercise report: the image to scratch, its type, the award it
 * stands for, and the token and path to give it up or apply for the award.
 */
public class LotteryCard extends BaseData {
	private int type;
	private int awardId;
	private String imageId;
	private String token;
	private String applyUrl;

	public int getType() {
		return type;
	}

	public int getAwardId() {
		return awardId;
	}

	public String getImageId() {
		return imageId;
	}

	public String getToken() {
		return token;
	}

	public String getApplyUrl() {
		return applyUrl;
	}
}
