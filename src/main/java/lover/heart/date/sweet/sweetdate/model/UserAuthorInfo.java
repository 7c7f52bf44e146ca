package lover.heart.date.sweet.sweetdate.model;

/**
 * Entity persisted by UserAuthorInfoDao: an author id and nothing else.
 */
public class UserAuthorInfo {

  private Long id;

  public UserAuthorInfo(Long id) {
    this.id = id;
  }

  public UserAuthorInfo() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }
}
