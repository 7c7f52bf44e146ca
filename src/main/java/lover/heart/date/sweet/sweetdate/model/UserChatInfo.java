/*
 * Entity for one row of USER_CHAT_INFO: an id, four string lists and a Long time value, all
 * nullable. The all-arguments constructor takes values in the table's column order, which is the
 * order UserChatInfoDao.readEntity passes them. The no-argument constructor leaves every field
 * null.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserChatInfo implements Serializable {

  public static final long serialVersionUID = 8857763589052056067L;
  /**
   * Public as well as exposed through getId; null means the row is not yet inserted, and the DAO
   * fills it in after insert.
   */
  public Long id;
  /**
   * Constructor, setters and getters store and return the list references directly, so a caller's
   * later changes to a passed or returned list show up in this object.
   */
  private ArrayList<String> fe_data;
  private ArrayList<String> le_data;
  private ArrayList<String> like_data;
  private ArrayList<String> video_data;
  private Long lmLikeTime;

  public UserChatInfo(Long id, ArrayList<String> fe_data,
                      ArrayList<String> le_data, ArrayList<String> like_data,
                      ArrayList<String> video_data, Long lmLikeTime) {
    this.id = id;
    this.fe_data = fe_data;
    this.le_data = le_data;
    this.like_data = like_data;
    this.video_data = video_data;
    this.lmLikeTime = lmLikeTime;
  }

  public UserChatInfo() {
  }

  public ArrayList<String> getFe_data() {
    return this.fe_data;
  }

  public void setFe_data(ArrayList<String> fe_data) {
    this.fe_data = fe_data;
  }

  public ArrayList<String> getLe_data() {
    return this.le_data;
  }

  public void setLe_data(ArrayList<String> le_data) {
    this.le_data = le_data;
  }

  public ArrayList<String> getLike_data() {
    return this.like_data;
  }

  public void setLike_data(ArrayList<String> like_data) {
    this.like_data = like_data;
  }

  public ArrayList<String> getVideo_data() {
    return this.video_data;
  }

  public void setVideo_data(ArrayList<String> video_data) {
    this.video_data = video_data;
  }

  public Long getLmLikeTime() {
    return this.lmLikeTime;
  }

  public void setLmLikeTime(Long lmLikeTime) {
    this.lmLikeTime = lmLikeTime;
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }
}
