/*
 * An immutable holder carried inside a DocumentChangeEvent; e.g. type 0x10001 is kind 1 with a
 * flag set, so the comment is selected without scrolling.
 */
package com.tf.thinkdroid.show.event;

import com.tf.show.doc.ShowComment;

/**
 * A change of a comment: its kind in the low 16 bits (1 the comment is selected), flags in the
 * high bits (any set: the view does not scroll to it), and the comment.
 */
public class CommentChangeEvent {

	public final int type;
	public final ShowComment comment;

	public CommentChangeEvent(int type, ShowComment comment) {
		this.type = type;
		this.comment = comment;
	}
}
