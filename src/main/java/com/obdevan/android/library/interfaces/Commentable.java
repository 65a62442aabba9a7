/*
 * Declares adding a comment from its text and deleting a comment by its id.
 */
package com.obdevan.android.library.interfaces;

public interface Commentable {
	public void addComment(String commentText);

	public void deleteComment(int commentId);
}
