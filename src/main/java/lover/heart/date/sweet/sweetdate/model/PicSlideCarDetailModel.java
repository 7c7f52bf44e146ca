/*
 * Extends DetailModel with the children of a multi-item post, and each child carries its own
 * display URL, video flag and type string. A child is reached as
 * getEdge_sidecar_to_children().getEdges().get(i).getNode(). The inherited fields still describe
 * the post as a whole.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PicSlideCarDetailModel extends DetailModel implements Serializable {

  private static final long serialVersionUID = 5524426441006003213L;

  /**
   * Null until set; serializing an instance writes both the inherited DetailModel fields and this
   * child list.
   */
  private EdgeSidecarToChildrenBean edge_sidecar_to_children;

  public EdgeSidecarToChildrenBean getEdge_sidecar_to_children() {
    return edge_sidecar_to_children;
  }

  public void setEdge_sidecar_to_children(
      EdgeSidecarToChildrenBean edge_sidecar_to_children) {
    this.edge_sidecar_to_children = edge_sidecar_to_children;
  }

  public static class EdgeSidecarToChildrenBean implements Serializable {

    private static final long serialVersionUID = -7833378910392582624L;
    private java.util.ArrayList<EdgesBean> edges;

    public java.util.ArrayList<EdgesBean> getEdges() {
      return edges;
    }

    public void setEdges(java.util.ArrayList<EdgesBean> edges) {
      this.edges = edges;
    }

    /**
     * A different type from DetailModel.EdgeMediaToCommentBean.EdgesBean despite the same simple
     * name; inside this class the short name resolves to this nested type.
     */
    public static class EdgesBean implements Serializable {

      private static final long serialVersionUID = 7085898246772400722L;
      private NodeBean node;

      public NodeBean getNode() {
        return node;
      }

      public void setNode(NodeBean node) {
        this.node = node;
      }

      public static class NodeBean implements Serializable {

        private static final long serialVersionUID = -9071150238581449184L;
        private String display_url;
        private boolean is_video;
        /**
         * The type string is stored per child, so one carousel can mix images and videos; compare
         * it with the constants on DetailModel.
         */
        private String __typename;

        public String getDisplay_url() {
          return display_url;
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

        public void setIs_video(boolean is_video) {
          this.is_video = is_video;
        }

        public void set__typename(String __typename) {
          this.__typename = __typename;
        }
      }
    }
  }
}
