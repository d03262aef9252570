package com.tf.show.doc.text;

/*
 * <p>AttributeSet 에 수정을 위한 명령을 제공하는 인터페이스입니다.</p>
 *
 */
public interface MutableAttributeSet extends AttributeSet2 {

	/**
	 * <p>name과 value 를 받아서 AttributeSet에 추가한다.</p>
	 * 
	 */
	public void addAttribute(int type , Object value);
	
    /**
     * <p>속성을 찾을 때 사용할 부모 속성을 설정합니다.</p>
     * 
     */
    public void setResolveParent(AttributeSet2 parent);
    
    
	/**
	 * <p>attrs AttributeSet2의 값을 추가한다.</p>
	 * 
	 */
	public void addAttributes(AttributeSet2 attrs);

	/**
	 * <p>attrs AttributeSet2에 정의된 값을 제거한다.</p>
	 * 
	 */
	public void removeAttributes(AttributeSet2 attrs);


	/**
	 * <p>type의 값을 제거한다.</p>
	 * 
	 */
	public void removeAttribute(int type);
	
	/**
     * <p>에디터에서 필요한 사항들을 추가로 추가한 메서드</p>
     */
    public void setLevel(int intention);
}
