/*
 * Extends DetailModel with a video's thumbnail URL, duration, playback URL and view count, kept as
 * plain fields and serialized together with the inherited ones.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;

public class VideoDetailModel extends DetailModel implements Serializable {

  private static final long serialVersionUID = -6533276043879703232L;

  private String thumbnail_src;
  /**
   * A double, so fractional durations are kept; an unset duration reads 0.0, just as an unset view
   * count reads 0.
   */
  private double video_duration;
  private String video_url;
  private int video_view_count;

  public String getThumbnail_src() {
    return thumbnail_src;
  }

  public double getVideo_duration() {
    return video_duration;
  }

  public String getVideo_url() {
    return video_url;
  }

  public int getVideo_view_count() {
    return video_view_count;
  }

  public void setThumbnail_src(String thumbnail_src) {
    this.thumbnail_src = thumbnail_src;
  }

  public void setVideo_duration(double video_duration) {
    this.video_duration = video_duration;
  }

  public void setVideo_url(String video_url) {
    this.video_url = video_url;
  }

  public void setVideo_view_count(int video_view_count) {
    this.video_view_count = video_view_count;
  }
}
