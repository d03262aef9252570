package com.tf.thinkdroid.write.ni.ui;

/**
 * A comment of the document as the engine reports it: author, initials, text, its index and the
 * number of comments.
 */
public class CommentInfo {
    public String author;
    public String initial;
    public String data;
    public int index;
    public int total;
}
