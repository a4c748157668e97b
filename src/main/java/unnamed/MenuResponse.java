package unnamed;

import java.util.List;

/** A food/mart menu: its categories of items, each item with its form rules. */
public class MenuResponse {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {
        private Rules rules;

        public Rules getRules() {
            return rules;
        }
    }

    /** What an item asks for: the form field it fills and a hint link for it. */
    public static class Rules {
        private String fieldKey;
        private String urlHint;

        public String getFieldKey() {
            return fieldKey;
        }

        public String getUrlHint() {
            return urlHint;
        }
    }
}
