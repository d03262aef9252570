package com.tf.show.doc.text;

/**
 * <p>텍스트 데이터모델의 공통 인터페이스이다.</p>
 * 
 */
public interface Document2 {
    
	/**
	 * Element for the character at pos. The offset-based methods below report bad positions
	 * through BadLocationException.
	 */
	public Element2 getCharacterElement(int pos);
	
	/**
	 * <p>문자열 길이를 리턴합니다.</p>
	 * 
	 */
    public int getLength();
    
    /**
     * <p>문자열을 리턴합니다.</p>
     * 
     */
    public String getText(int offset, int length)throws BadLocationException;

    /**
     * <p>특정 문자를 추가합니다.</p>
     * 
     */
    public void insertString(int offset, String text, AttributeSet2 attributes)
        throws BadLocationException;
    
    /**
     * <p>특정위치의 문자를 제거합니다.</p>
     * 
     */
    public void remove(int offset, int length) throws BadLocationException;
   
}
