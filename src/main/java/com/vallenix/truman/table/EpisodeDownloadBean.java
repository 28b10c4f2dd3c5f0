/*
 * An ORMLite row that records one user's download of one episode. It holds a status code, a
 * creation time, two 0/1 flags and three encoded strings (detail, meta, keynoteMeta). Each encoded
 * string is paired with an unannotated field caching its object decoded through DbHelper, and the
 * setters either re-encode the string or clear the cache so the two agree. The primary key _id is
 * rebuilt from uid and episodeId whenever either is set through its setter.
 */
package com.vallenix.truman.table;

import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.EpisodeMeta;
import com.vallenix.truman.data.KeynoteMeta;
import com.vallenix.truman.datasource.DbHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "episode_download")
public class EpisodeDownloadBean {
	public static final String COLUMN_KEY_ID = "_id";
	public static final String COLUMN_KEY_EPISODE_ID = "episodeId";
	public static final String COLUMN_KEY_STATUS = "status";
	public static final String COLUMN_KEY_CTIME = "ctime";
	public static final String COLUMN_KEY_UID = "uid";

	/**
	 * 暂停下载
	 */
	public static final int STATUS_PAUSE = 0;

	/**
	 * 开始下载
	 */
	public static final int STATUS_START = 1;

	/**
	 * 下载完成
	 */
	public static final int STATUS_END = 2;
	
	/**
	 * 等待下载
	 */
	public static final int STATUS_WAIT = 3;
	
	/**
	 * 空闲
	 */
	public static final int STATUS_IDLE = 99;

	/**
	 * Built by composeUniqueId as "uid_episodeId", e.g. uid 12 and episode 345 give "12_345". The
	 * shared unique index on uid and episodeId also limits the table to one row per user and
	 * episode.
	 */
	@DatabaseField(id = true)
	private String _id;

	/**
	 * 用户id
	 */
	@DatabaseField(uniqueIndexName = "uid_episodeId")
	private int uid;

	/**
	 * 上课id
	 */
	@DatabaseField(uniqueIndexName = "uid_episodeId")
	private int episodeId;

	/**
	 * 下载状态
	 * 
	 * @value 0>>暂停下载 1>>正在下载 2>>下载完成 3>>等待下载 99>>空闲
	 */
	@DatabaseField
	private int status;

	/**
	 * 下载的课程
	 */
	@DatabaseField
	private String detail;

	/**
	 * 下载文件信息
	 * 
	 * @Json{@link EpisodeMeta}
	 */
	@DatabaseField
	private String meta;

	/**
	 * 幻灯片的课程信息
	 */
	@DatabaseField
	private String keynoteMeta;
	
	/**
	 * 该任务是否强制无wifi环境下载
	 */
	@DatabaseField
	private int forceNotWifi;

	/**
	 * 是否下载用户信息
	 * 0 不下载
	 * 1 下载
	 */
	@DatabaseField
	private int isDownloadUserinfo;
	
	/**
	 * 下载的时间
	 */
	@DatabaseField
	private Date ctime;

	public EpisodeDownloadBean() {
	}

	/**
	 * This constructor leaves uid at 0 and does not compose _id. setUid or setEpisodeId must run
	 * before the row has its key.
	 */
	public EpisodeDownloadBean(int episodeId, int status, String detail,
			String meta, Date ctime) {
		super();
		this.episodeId = episodeId;
		this.status = status;
		this.detail = detail;
		this.meta = meta;
		this.ctime = ctime;
	}

	public void setDetail(Episode episode) {
		this.detail = DbHelper.encode(episode);
	}
	
	/**
	 * Not annotated, so ORMLite does not store it. It only caches the decoded detail.
	 */
	private Episode episodeInfo;
	
	/**
	 * Decodes on the first call and reuses the result afterwards. If decoding yields null, each
	 * later call decodes again.
	 */
	public Episode getEpisodeDetailObj() {
		if(episodeInfo == null) {
			episodeInfo = DbHelper.decode(detail, Episode.class);
		}
		
		return episodeInfo;
	}

	/**
	 * 保存下载信息到本地
	 * @param episodeInfo
	 */
	public void setEpisodeInfo(Episode episodeInfo) {
		this.episodeInfo = episodeInfo;
		setDetail(episodeInfo);
	}

	/**
	 * Encodes and caches in one step, so getMetaObj returns this same object without decoding.
	 */
	public void setMeta(EpisodeMeta meta) {
		this.meta = DbHelper.encode(meta);
		this.metaInfo = meta;
	}
	
	private EpisodeMeta metaInfo;

	public EpisodeMeta getMetaObj() {
		if(metaInfo == null) {
			metaInfo = DbHelper.decode(meta, EpisodeMeta.class);
		}
		
		return metaInfo;
	}

	/**
	 * Replaces only the cached object. The stored meta string is unchanged, so the object and the
	 * persisted value can differ until setMeta is called.
	 */
	public void setMetaInfo(EpisodeMeta metaInfo) {
		this.metaInfo = metaInfo;
	}

	public int getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
		composeUniqueId();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * Clears the cache so the next getEpisodeDetailObj decodes the new string instead of returning
	 * the old object.
	 */
	public void setDetail(String detail) {
		this.detail = detail;
		this.episodeInfo = null;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
		this.metaInfo = null;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public String getKeynoteMeta() {
		return keynoteMeta;
	}

	public void setKeynoteMeta(String keynoteMeta) {
		this.keynoteMeta = keynoteMeta;
		this.keynoteMetaInfo = null;
	}

	public int getForceNotWifi() {
		return forceNotWifi;
	}

	public void setForceNotWifi(int forceNotWifi) {
		this.forceNotWifi = forceNotWifi;
	}
	
	public void setForceNotWifi(boolean forceNotWifi) {
		// true is stored as 1 and false as 0. isForceNotWifi treats any nonzero value as true.
		int value = forceNotWifi?1:0;
		setForceNotWifi(value);
	}
	
	public boolean isForceNotWifi() {
		return forceNotWifi != 0;
	}

	private KeynoteMeta keynoteMetaInfo;
	
	public KeynoteMeta getKeynoteMetaInfo() {
		if(keynoteMetaInfo == null) {
			keynoteMetaInfo = DbHelper.decode(keynoteMeta, KeynoteMeta.class);
		}
		
		return keynoteMetaInfo;
	}

	public void setKeynoteMetaInfo(KeynoteMeta keynoteMetaInfo) {
		this.keynoteMetaInfo = keynoteMetaInfo;
		
		keynoteMeta = DbHelper.encode(keynoteMetaInfo);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
		composeUniqueId();
	}
	
	public int getIsDownloadUserinfo() {
		return isDownloadUserinfo;
	}

	public void setIsDownloadUserinfo(int isDownloadUserinfo) {
		this.isDownloadUserinfo = isDownloadUserinfo;
	}
	
	public boolean isDownloadUserInfo() {
		// Only exactly 1 counts here, unlike isForceNotWifi, so a stored 2 reads as false.
		return isDownloadUserinfo == 1;
	}
	
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * Runs after each change to uid or episodeId, so setting both in either order leaves the key
	 * matching the final pair.
	 */
	private void composeUniqueId() {
		_id = composeUniqueId(uid, episodeId);
	}
	
	/**
	 * Static, so callers can build the same key to look up a row by user and episode.
	 */
	public static String composeUniqueId(int uid, int episodeId) {
		return uid + "_" + episodeId;
	}

}
