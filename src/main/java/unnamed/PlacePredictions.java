package unnamed;

import java.util.List;

/**
 * A place autocomplete answer (Google JSON: "predictions", each with its description and
 * place_id, which the place's details are asked with).
 */
public class PlacePredictions extends RouteResult {
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public static class Prediction {
        private String description;
        private String place_id;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return place_id;
        }
    }
}
