package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;

/**
 * One chat message, as the server sends it and as ChatItemDao stores it (table CHAT_ITEM). id is
 * the server's message id and the primary key; dbAuthorId is a local column naming the
 * conversation; contentModel is transient and neither stored nor sent.
 */
public class ChatItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;
  private int chatId;
  private String fromId;
  private String msgType;
  private String content;
  private long sendTime;
  private String dbAuthorId;
  private transient ChatContentModel contentModel;

  public ChatItem(Long id, int chatId, String fromId, String msgType, String content,
                  long sendTime, String dbAuthorId) {
    this.id = id;
    this.chatId = chatId;
    this.fromId = fromId;
    this.msgType = msgType;
    this.content = content;
    this.sendTime = sendTime;
    this.dbAuthorId = dbAuthorId;
  }

  public ChatItem() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public int getChatId() {
    return chatId;
  }

  public void setChatId(int chatId) {
    this.chatId = chatId;
  }

  public String getFromId() {
    return fromId;
  }

  public void setFromId(String fromId) {
    this.fromId = fromId;
  }

  public String getMsgType() {
    return msgType;
  }

  public void setMsgType(String msgType) {
    this.msgType = msgType;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public long getSendTime() {
    return sendTime;
  }

  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }

  public String getDbAuthorId() {
    return dbAuthorId;
  }

  public void setDbAuthorId(String dbAuthorId) {
    this.dbAuthorId = dbAuthorId;
  }

  public ChatContentModel getContentModel() {
    return contentModel;
  }

  public void setContentModel(ChatContentModel contentModel) {
    this.contentModel = contentModel;
  }
}
