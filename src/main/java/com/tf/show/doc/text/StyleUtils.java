package com.tf.show.doc.text;

public final class StyleUtils {
	
	/**
	 * <p>두개의 Int를 합쳐서 해시코드를 만들어 주는 메서드</p>
	 * 
	 * @param index index
	 * @param code code
	 * @return hashed code
	 */
	public static int hashPair(int index, int code) 
	{
		// Hashes the string "index::code". For example, 1 and 2 hash "1::2". Equal pairs give
		// equal results; different pairs may collide.
		return String.valueOf(index + "::" + code).hashCode();
	}
	/**
	 * <p>코드 값을 변환합니다.</p>
	 */
	public static int mapCode(int code)
	{
		// 2 and 4 map to 7, 0 and 6 map to 1, and every other code maps to 2.
		int result = 2;
		switch(code)
		{
			case 2:
			case 4: 
			{ 
				result = 7;break;
			}
			case 6:
			case 0: {  result = 1;break;}
		}
		return result;
	}
	/**
	 * <p>코드 변환 카테고리 </p> 
	 */
	public static int categoryOf(int code)
	{
		// Unlisted codes, such as 6 and 15, fall into category 7.
		int result = 7;
		switch(code) 
		{
			case 1:
			case 7:{  result = 1;break;}
			case 2:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:{ result = 2;break;}
			case 3: { result = 3;break;}
			case 5:	{ result = 5;break;}
			case 4: { result = 4;break;}
		}
		
		return result; 
	}
}
