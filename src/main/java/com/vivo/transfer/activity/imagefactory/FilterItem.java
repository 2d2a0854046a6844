package com.vivo.transfer.activity.imagefactory;

/**
 * A filter of the filter page and its label.
 */
public class FilterItem {
    final ImageFactoryFliter.FilterType filterType;
    final String label;

    public FilterItem(ImageFactoryFliter page, ImageFactoryFliter.FilterType filterType, String label) {
        this.filterType = filterType;
        this.label = label;
    }
}
