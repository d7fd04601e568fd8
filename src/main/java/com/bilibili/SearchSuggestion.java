package com.bilibili;

/** A keyword suggested for what is typed. */
public class SearchSuggestion {
    public final String keyword;

    public SearchSuggestion(String keyword) {
        this.keyword = keyword;
    }
}
