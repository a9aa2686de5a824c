/*
 * Holds mutable per-account session data: login, premium, offline and syncing flags, identifiers,
 * file and folder details, and a string cache. Field access is unsynchronized, except that reset
 * locks the instance and every cache operation locks one static object.
 */
package app.session;

import java.util.HashMap;

public class AccountState {

  /**
   * Because it is static, cache access in every AccountState instance contends on this same
   * monitor.
   */
  private static Object lock = new Object();

  private long timestamp = 0;
  private boolean offline;
  private boolean loggedIn;
  private boolean premium;
  private boolean syncing;
  private boolean enabled = true;
  private String sessionId;
  private String accessToken;
  /**
   * nickname, description and remark start as "" and are set back to "" by reset; no setter here
   * changes them.
   */
  private String nickname = "";
  private String description = "";
  private String remark = "";
  private String groupId;
  private String userId;
  private String hash;
  private String status;
  private String remoteId;
  private String sortOrder;
  private String keyword;
  private String filePath;
  private String fileName;
  private String version;
  private String folderName;
  private String imageUrl;
  /**
   * Filled by addToCache, emptied by clearCache, and handed out as the same instance by getCache.
   */
  private HashMap<Object, String> cache = new HashMap<>();

  public String getFileName() {
    return this.fileName;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getFilePath() {
    return this.filePath;
  }

  public String getStatus() {
    return this.status;
  }

  public String getRemoteId() {
    return this.remoteId;
  }

  public void setSortOrder(String order) {
    this.sortOrder = order;
  }

  public String getVersion() {
    return this.version;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public String getSortOrder() {
    return this.sortOrder;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getKeyword() {
    return this.keyword;
  }

  public void setFolderName(String name) {
    this.folderName = name;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public String getGroupId() {
    return this.groupId;
  }

  public String getHash() {
    return this.hash;
  }

  public String getFolderName() {
    return this.folderName;
  }

  /**
   * Sets status, the four flags, the timestamp and some identifiers to "", false or 0. sessionId,
   * accessToken, userId, the file, version, folder and image fields, enabled and the cache keep
   * their values.
   */
  public synchronized void reset() {
    this.groupId = "";
    this.hash = "";
    this.status = "";
    this.description = "";
    this.remark = "";
    this.keyword = "";
    // After this, isOffline, isLoggedIn, isPremium and isSyncing all read false until their
    // setters run again.
    this.offline = false;
    this.loggedIn = false;
    this.premium = false;
    this.syncing = false;
    this.nickname = "";
    this.sortOrder = "";
    this.timestamp = 0;
    this.remoteId = "";
  }

  public void clearCache() {
    synchronized (lock) {
      cache.clear();
    }
  }

  public HashMap<Object, String> getCache() {
    synchronized (lock) {
      // Returns the live map, not a copy; the lock covers only fetching the reference, so later
      // changes made through it show up in this object.
      return cache;
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getNickname() {
    return nickname;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void addToCache(HashMap<Object, String> cache) {
    synchronized (lock) {
      // A null argument is ignored, and on duplicate keys the incoming values replace the existing
      // ones.
      if (this.cache != null && cache != null) {
        this.cache.putAll(cache);
      }
    }
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setPremium(boolean premium) {
    this.premium = premium;
  }

  public boolean isOffline() {
    return this.offline;
  }

  /**
   * sessionId and accessToken survive reset, so only these setters replace them.
   */
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setSyncing(boolean syncing) {
    this.syncing = syncing;
  }

  public boolean isSyncing() {
    return this.syncing;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  public boolean isPremium() {
    return this.premium;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * enabled starts true and reset leaves it alone, so it changes only through this setter.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isLoggedIn() {
    return this.loggedIn;
  }

  public String getDescription() {
    return this.description;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getRemark() {
    return this.remark;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public void setRemoteId(String remoteId) {
    this.remoteId = remoteId;
  }

  public String getAccessToken() {
    return this.accessToken;
  }

  /**
   * status is also set to "" by reset.
   */
  public void setStatus(String status) {
    this.status = status;
  }

}
