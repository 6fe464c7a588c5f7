package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

/**
 * A feature value on a user's wish list. active says whether it is chosen now; needSync marks a
 * local change the server has not confirmed. localId is the row id of the local table; id is the
 * server's id (0 until the server has it).
 */
public class UserFeatureValue {
	@SerializedName("local_id")
	int localId;
	@SerializedName("id")
	int id;
	@SerializedName("user_id")
	int userId;
	@SerializedName("feature_value_id")
	int featureValueId;
	@SerializedName("need_sync")
	boolean needSync;
	@SerializedName("active")
	boolean active;
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public void setLocalId(int localId) {
		this.localId = localId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getFeatureValueId() {
		return featureValueId;
	}
	public void setFeatureValueId(int featureValueId) {
		this.featureValueId = featureValueId;
	}
	public boolean needSync() {
		return needSync;
	}
	public void setNeedSync(boolean needSync) {
		this.needSync = needSync;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
}
