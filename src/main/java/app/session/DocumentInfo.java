/*
 * Holds descriptive fields and status flags for one document, plus an extras map that is merged
 * into on writes and copied on reads.
 */
package app.session;

import java.util.HashMap;

public class DocumentInfo {

  private String author;
  private String title;

  /**
   * These start as empty strings, whereas author and title start null.
   */
  private String label = "";
  private String summary = "";
  private String note = "";

  private HashMap<Object, String> extras = new HashMap<>();

  private boolean cached;
  /**
   * Each flag starts false.
   */
  private boolean synced;
  private boolean verified;
  private boolean locked;

  public boolean isCached() {
    return this.cached;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public boolean isSynced() {
    return this.synced;
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  public boolean isVerified() {
    return this.verified;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public boolean isLocked() {
    return this.locked;
  }

  public HashMap<Object, String> getExtras() {
    // Returns a shallow copy, so callers can change the result without touching this object's
    // extras.
    HashMap<Object, String> map = new HashMap<>();
    map.putAll(this.extras);
    return map;
  }

  public void addExtras(HashMap<Object, String> extras) {
    // Null input is ignored, and duplicate keys take the incoming value.
    if (this.extras != null && extras != null) {
      this.extras.putAll(extras);
    }
  }

  public String getTitle() {
    return this.title;
  }

  public String getAuthor() {
    return this.author;
  }

  public String getLabel() {
    return this.label;
  }

  public String getSummary() {
    return this.summary;
  }

  public String getNote() {
    return this.note;
  }

}
