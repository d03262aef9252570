/*
 * A value holder for one search match: every field is final and set once in the constructor, so a
 * result never changes after it is made.
 */
package com.tf.thinkdroid.pdf.app;

/**
 * One match of a search: the searched text, the page (from 1), the match's index among the page's
 * matches (from 0), the sentence around it and where the match starts in the sentence.
 */
final class SearchResult {
    final String query;
    final int page;
    final int index;
    final String sentence;
    final int offset;

    SearchResult(SearchManager manager, String query, int page, int index, String sentence, int offset, byte kind) {
        this.query = query;
        this.page = page;
        this.index = index;
        this.sentence = sentence;
        this.offset = offset;
    }
}
