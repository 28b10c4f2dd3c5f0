package com.vallenix.truman.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where a user stopped in the replay of an episode, in seconds. One row per user and episode.
 */
@DatabaseTable(tableName = "play_progress")
public class PlayProgress {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(uniqueIndexName = "play_progress_uid_episodeId")
	private int uid;

	@DatabaseField(uniqueIndexName = "play_progress_uid_episodeId")
	private int episodeId;

	@DatabaseField
	private int progress;

	public PlayProgress() {
	}

	public PlayProgress(int uid, int episodeId, int progress) {
		this.uid = uid;
		this.episodeId = episodeId;
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
