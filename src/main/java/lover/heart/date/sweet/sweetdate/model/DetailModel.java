/*
 * Holds one media post as a plain serializable bean: a display URL, a video flag, a type string, a
 * like count and a comment thread with its paging state. Nested static classes mirror each nested
 * object, so the whole tree serializes with the outer object. Each level is reached through getter
 * chains such as getEdge_media_to_comment().getEdges().get(i).getNode().getOwner(). Two subclasses
 * in this package add carousel children and video fields on top of these. No method does more than
 * read or write a single field.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailModel implements Serializable {

  /**
   * Fixed explicitly so that objects written with Java serialization still read back after
   * compatible edits; changing it makes previously written objects fail to deserialize.
   */
  private static final long serialVersionUID = -5889054417149433637L;
  private String display_url;
  private EdgeMediaToCommentBean edge_media_to_comment;
  /**
   * The field and the nested class share the name edge_media_preview_like; in a type position Java
   * reads it as the class, which the accessors spell as DetailModel.edge_media_preview_like.
   */
  private edge_media_preview_like edge_media_preview_like;
  private boolean is_video;
  /**
   * Holds the kind string compared against PIC, PIC_SLIDE_CAR and VIDEO; nothing here keeps it
   * consistent with is_video or with the runtime subclass.
   */
  private String __typename;

  /**
   * Kind strings to compare with get__typename(); the carousel and video kinds have subclasses in
   * this package that carry the extra fields those kinds need.
   */
  public static final String PIC = "GraphImage";
  public static final String PIC_SLIDE_CAR = "GraphSidecar";
  public static final String VIDEO = "GraphVideo";

  public String getDisplay_url() {
    return display_url;
  }

  public DetailModel.edge_media_preview_like getEdge_media_preview_like() {
    return edge_media_preview_like;
  }

  public EdgeMediaToCommentBean getEdge_media_to_comment() {
    return edge_media_to_comment;
  }

  public String get__typename() {
    return __typename;
  }

  public boolean isIs_video() {
    return is_video;
  }

  public void setDisplay_url(String display_url) {
    this.display_url = display_url;
  }

  public void setEdge_media_preview_like(
      DetailModel.edge_media_preview_like edge_media_preview_like) {
    this.edge_media_preview_like = edge_media_preview_like;
  }

  public void setEdge_media_to_comment(EdgeMediaToCommentBean edge_media_to_comment) {
    this.edge_media_to_comment = edge_media_to_comment;
  }

  public void setIs_video(boolean is_video) {
    this.is_video = is_video;
  }

  public void set__typename(String __typename) {
    this.__typename = __typename;
  }

  /**
   * Holds only a like count, which reads 0 when never set, so 0 does not tell "no likes" apart
   * from "missing".
   */
  public static class edge_media_preview_like implements Serializable {

    private static final long serialVersionUID = -3026664580737144155L;
    private int count;

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }
  }

  /**
   * Comment thread made of a total, one page of edges and the paging state. Neither this class nor
   * its nested classes declare a serialVersionUID, so the JVM derives one from each class's shape
   * and any member change alters it. edges is an ArrayList, which is Serializable, so the list is
   * written with the bean; it stays null until set.
   */
  public static class EdgeMediaToCommentBean implements Serializable {

    /**
     * Nothing ties count to edges.size(), so the total can exceed the number of comments held.
     */
    private int count;
    private PageInfoBean page_info;
    private java.util.ArrayList<EdgesBean> edges;

    public int getCount() {
      return count;
    }

    public java.util.ArrayList<EdgesBean> getEdges() {
      return edges;
    }

    public PageInfoBean getPage_info() {
      return page_info;
    }

    public void setCount(int count) {
      this.count = count;
    }

    public void setEdges(java.util.ArrayList<EdgesBean> edges) {
      this.edges = edges;
    }

    public void setPage_info(PageInfoBean page_info) {
      this.page_info = page_info;
    }

    /**
     * end_cursor and has_next_page form the paging pair for the thread; nothing here checks that a
     * cursor exists when has_next_page is true.
     */
    public static class PageInfoBean implements Serializable {

      private String end_cursor;
      private boolean has_next_page;

      public String getEnd_cursor() {
        return end_cursor;
      }

      public boolean isHas_next_page() {
        return has_next_page;
      }

      public void setEnd_cursor(String end_cursor) {
        this.end_cursor = end_cursor;
      }

      public void setHas_next_page(boolean has_next_page) {
        this.has_next_page = has_next_page;
      }
    }

    /**
     * Each edge wraps one node; a comment is reached as edges.get(i).getNode().
     */
    public static class EdgesBean implements Serializable {

      private NodeBean node;

      public NodeBean getNode() {
        return node;
      }

      public void setNode(NodeBean node) {
        this.node = node;
      }

      public static class NodeBean implements Serializable {

        /**
         * created_at is a 32-bit int, so it holds values up to 2147483647; left unset it reads 0.
         */
        private int created_at;
        private String text;
        private String id;
        private EdgeLikedByBean edge_liked_by;
        private OwnerBean owner;
        /**
         * A primitive boolean, so an absent value and false look the same.
         */
        private boolean viewer_has_liked;

        public int getCreated_at() {
          return created_at;
        }

        public EdgeLikedByBean getEdge_liked_by() {
          return edge_liked_by;
        }

        public String getId() {
          return id;
        }

        public OwnerBean getOwner() {
          return owner;
        }

        public String getText() {
          return text;
        }

        public boolean isViewer_has_liked() {
          return viewer_has_liked;
        }

        public void setCreated_at(int created_at) {
          this.created_at = created_at;
        }

        public void setEdge_liked_by(EdgeLikedByBean edge_liked_by) {
          this.edge_liked_by = edge_liked_by;
        }

        public void setId(String id) {
          this.id = id;
        }

        public void setOwner(OwnerBean owner) {
          this.owner = owner;
        }

        public void setText(String text) {
          this.text = text;
        }

        public void setViewer_has_liked(boolean viewer_has_liked) {
          this.viewer_has_liked = viewer_has_liked;
        }

        /**
         * Like count of a single comment, separate from the post-level edge_media_preview_like
         * count.
         */
        public static class EdgeLikedByBean implements Serializable {

          private int count;

          public int getCount() {
            return count;
          }

          public void setCount(int count) {
            this.count = count;
          }
        }

        /**
         * Author of one comment; its id is a String, unlike the int user id in MsgListModel.
         */
        public static class OwnerBean implements Serializable {

          private String id;
          private String profile_pic_url;
          private String username;

          public String getId() {
            return id;
          }

          public String getProfile_pic_url() {
            return profile_pic_url;
          }

          public String getUsername() {
            return username;
          }

          public void setId(String id) {
            this.id = id;
          }

          public void setProfile_pic_url(String profile_pic_url) {
            this.profile_pic_url = profile_pic_url;
          }

          public void setUsername(String username) {
            this.username = username;
          }
        }
      }
    }
  }


}
