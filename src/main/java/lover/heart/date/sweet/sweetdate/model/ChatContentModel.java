package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;

/**
 * The body of a chat message, carried as JSON in ChatItem.content. type is text, like, image or
 * video; the other fields are set as the type needs them.
 */
public class ChatContentModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private String type;
  private String text;
  private String imageUrl;
  private String playUrl;
  private String cover;
  private String link;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getPlayUrl() {
    return playUrl;
  }

  public void setPlayUrl(String playUrl) {
    this.playUrl = playUrl;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }
}
