// Stand-in for AChartEngine's org.achartengine.model.CategorySeries (not served here): a titled
// list of category values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    /**
     * The title and category names are only kept here, with no getter, unlike AChartEngine's
     * CategorySeries, which returns them through getTitle and getCategory.
     */
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public synchronized void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public synchronized int getItemCount() {
        return values.size();
    }

    public synchronized double getValue(int index) {
        return values.get(index);
    }
}
