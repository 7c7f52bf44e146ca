/*
 * Wraps one DetailModel under graphql.shortcode_media, as a serializable holder whose nesting
 * mirrors that two-level path.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.io.Serializable;

public class DetailRequest implements Serializable {

  private static final long serialVersionUID = 4892392251781874150L;

  private GraphqlBean graphql;

  public GraphqlBean getGraphql() {
    return graphql;
  }

  public void setGraphql(GraphqlBean graphql) {
    this.graphql = graphql;
  }

  public static class GraphqlBean implements Serializable {

    private static final long serialVersionUID = 5956730722421516251L;
    /**
     * Typed as the base DetailModel, so it can also hold a PicSlideCarDetailModel or
     * VideoDetailModel; a cast to the wrong subclass throws ClassCastException.
     */
    private DetailModel shortcode_media;

    public DetailModel getShortcode_media() {
      return shortcode_media;
    }

    public void setShortcode_media(DetailModel shortcode_media) {
      this.shortcode_media = shortcode_media;
    }
  }
}
