/*
 * Serializable bean pairing a bundle id with a description string; it has no logic and declares no
 * serialVersionUID.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;

public class RedirectModel implements Serializable {

  private String bundleId;
  private String description;

  public String getBundleId() {
    return bundleId;
  }

  public String getDescription() {
    return description;
  }

  public void setBundleId(String bundleId) {
    this.bundleId = bundleId;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
