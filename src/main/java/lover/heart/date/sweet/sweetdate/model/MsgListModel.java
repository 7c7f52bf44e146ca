/*
 * Describes a message list as a serializable bean: a total count, an unread count and a list of
 * items. Each item carries one message's chat id, content, id, send time, type, unread count and
 * sender. The three nested levels are plain holders reached through getters, with no logic between
 * them.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;
import java.util.List;

public class MsgListModel implements Serializable{

  /**
   * Nothing links count or unread to itemList.size() or to the sum of the items' unread values;
   * each is stored as given.
   */
  private int count;
  private int unread;
  /**
   * Declared as List, so serializing this object succeeds only if the list assigned at run time is
   * itself Serializable, as ArrayList is.
   */
  private List<MsgListItem> itemList;

  public int getCount() {
    return count;
  }

  public List<MsgListItem> getItemList() {
    return itemList;
  }

  public int getUnread() {
    return unread;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setItemList(List<MsgListItem> itemList) {
    this.itemList = itemList;
  }

  public void setUnread(int unread) {
    this.unread = unread;
  }

  public static class MsgListItem implements Serializable{
    private int chatId;
    private String content;
    /**
     * msgId is a boxed Long and may be null, while sendTime is a primitive long that reads 0 when
     * unset.
     */
    private Long msgId;
    private long sendTime;
    private String type;
    private int unread;
    private UserBean user;

    public int getChatId() {
      return chatId;
    }

    public String getContent() {
      return content;
    }

    public Long getMsgId() {
      return msgId;
    }

    public long getSendTime() {
      return sendTime;
    }

    public String getType() {
      return type;
    }

    public int getUnread() {
      return unread;
    }

    public UserBean getUser() {
      return user;
    }

    public void setChatId(int chatId) {
      this.chatId = chatId;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public void setMsgId(Long msgId) {
      this.msgId = msgId;
    }

    public void setSendTime(long sendTime) {
      this.sendTime = sendTime;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setUnread(int unread) {
      this.unread = unread;
    }

    public void setUser(UserBean user) {
      this.user = user;
    }


    public static class UserBean implements Serializable{

      private String avatar;
      /**
       * This user id is an int, unlike the String ids in DetailModel's comment owners.
       */
      private int id;
      private String nickname;

      public String getAvatar() {
        return avatar;
      }

      public int getId() {
        return id;
      }

      public String getNickname() {
        return nickname;
      }

      public void setAvatar(String avatar) {
        this.avatar = avatar;
      }

      public void setId(int id) {
        this.id = id;
      }

      public void setNickname(String nickname) {
        this.nickname = nickname;
      }
    }
  }
}
