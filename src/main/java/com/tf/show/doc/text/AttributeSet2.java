package com.tf.show.doc.text;

/**
 * Read-only set of attributes keyed by int names.
 */
public interface AttributeSet2 {
	/**
	 * <p>같은 AttributeSet 인지 체크해서 리턴합니다.</p>
	 * 
	 */
	public boolean isEqual(AttributeSet2 attrSet);
	
	/**
	 * <p>AttributeSet2 를 복사해서 리턴합니다.</p>
	 * 
	 */
	public AttributeSet2 copyAttributes();

	/**
	 * <p>구간중에 변경된 속성이 존재하는지 판단해서 리턴합니다.</p>
	 * 
	 */
	public boolean isDefined(int type);
	
	/**
	 * <p>부모 레벨의 Attribute 를 리턴한다. 필요에 따라서 인터페이스에 선언 불필요할때는 구현하지 마시오.</p>
	 * 
	 */
	public AttributeSet2 getResolveParent();
	/**
	 * <p>type에 해당하는 속성값을 리턴한다.</p>
	 * 
	 */
	public Object getAttribute(int type);

	/**
	 * The value held by this set itself, without consulting a resolve parent.
	 */
	public Object getLocalAttribute(int type);
	
	/**
	 * <p>내부적으로 사용하고 있는 속성들의 이름을 리턴합니다.</p>
	 * 
	 */
	public int[] getAttributeNames();

	/**
	 * SimpleAttributeSet uses -1 for "no level". EmptyAttributeSet returns 0.
	 */
	public int getLevel();
}
