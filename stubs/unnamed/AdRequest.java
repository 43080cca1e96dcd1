package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request (not the real ad SDK): it only carries the keywords the
 * app tags it with.
 */
public class AdRequest {

    final List<String> keywords;

    AdRequest(List<String> keywords) {
        this.keywords = keywords;
    }

    public static class Builder {

        private final List<String> keywords = new ArrayList<String>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(keywords));
        }
    }
}
