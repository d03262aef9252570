package com.tf.show.doc.text;

/**
 * Layout settings read as int codes: anchor, text flow and wrap mode.
 */
public interface LayoutOptions {
	
	/**
	 * 정렬 및 여백에 관한 옵션을 정의한다.
	 */
	public int getAnchor();
	
	/**
	 * 문장 방향에 관한 옵션이다.
	 */
	public int getTextFlow();
	
	/**
	 * 줄넘김에 관한 옵션을 정의한다.
	 */
	public int getWrapMode();
}
