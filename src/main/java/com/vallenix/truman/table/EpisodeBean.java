package com.vallenix.truman.table;

import com.vallenix.truman.data.Episode;
import com.vallenix.truman.datasource.DbHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An episode kept on the device, keyed by the episode id, so its handout can still be listed
 * offline. The episode is stored as JSON in detail.
 */
@DatabaseTable(tableName = "episode")
public class EpisodeBean {

	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String detail;

	public EpisodeBean() {
	}

	/**
	 * Takes the id from the episode, so queryForId(episodeId) finds the row.
	 */
	public void setEpisdoe(Episode episode) {
		this.id = episode.getId();
		this.detail = DbHelper.encode(episode);
	}

	public Episode getEpisode() {
		return DbHelper.decode(detail, Episode.class);
	}
}
