package com.tf.spreadsheet.doc.formula;

/**
 * 
 * 오류 값. #DIV/0 #REF 등의 오류 코드를 보관한다.
 * 
 */
public final  class ErrorValue
        implements ErrorRange {

    /**
     * 오류 값.
     */
    protected byte code;

    /**
     *  오류 번호를 인수로 받는 생성자.
     * @param code 오류 값
     */
    public ErrorValue(byte code) {
        this.code = code;
    }

    /**
     * 오류 값을 얻는다.
     * @return byte 오류 값
     */
    @Override
    public final byte getCode() {
        return code;
    }

    
    /**
     * 오류 값에 해당하는 LocalCode 반환
     * 
     * @return byte code 
     *         오류 값
     */
    @Override
    public final byte getLocalCode() {
        // code is used as an index into codeIndex, whose entry selects the localCodes position.
        // code must be within codeIndex bounds.
        return localCodes[codeIndex[code]];
    }

    /**
     * 단순 구조의 오류 값의 오류.
     */
    public static byte defaultCode(int vartype) {
        // vartype is not used; the result is always the entry for codeIndex[2].
        return localCodes[codeIndex[2]];
    }

    /**
     * 오류 명칭을 얻는다.
     * 오류 코드의 인덱스로 명칭을 찾아 리턴한다.
     * @return String 오류 명칭 (#DIV/0 #REF 등)
     */
    @Override
    public final String getName() {
        byte errorNum = codeIndex[code];
        char[] error = FormulaErrors.errorChars[errorNum];
        return new String(error);
    }

    /**
     * 오류값을 생성한다.
     * @param localCode
     *            로컬 시스템 별 오류 코드
     * @return ErrorValue
     *            오류값
     */
    public static ErrorValue fromCode(byte localCode) {
        // The local code is located in localCodes, and the value at the same position in codes is
        // returned. An unknown code yields codes[0].
        byte code = codes[indexOfCode(localCode)];
        return new ErrorValue(code);

    }

    /**
     * 오류값의 문자열을 얻음..
     * @param code        로컬 시스템 별 오류 코드
     * @return char[]
     *            오류값 문자열
     
     */
    public static char[] getChars(byte code) {
        
        try {
            // indexOfCode does not throw, so the fallback only applies when the index lies outside
            // errorChars.
            byte index = indexOfCode(code);
            return FormulaErrors.errorChars[index];
        } catch (Exception e) {
            return FormulaErrors.errorChars[1];
        }
    }

    /**
     * 오류값에 따르는 위치를 얻음..
     * @param localcode
     *            로컬 시스템 별 오류 코드
     * @return byte
     *            오류값의 인덱스
     
     */
    private static byte indexOfCode(byte localcode) {
        // The first match wins. No match returns 0, which cannot be told apart from a match at
        // position 0.
        for (int i = 0; i < localCodes.length; i++) {
            if (localcode == localCodes[i])
                return (byte) i;
        }
        return 0;
    }

    /**
     * 오류값으로 부터 Localcode를 얻음..
     * @param code
     *            오류 값
     * @return byte
     *            오류값
     */
    public static byte toCode(byte code) {
        try {
            return codes[indexOfCode(code)];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 오류코드 문자열 매치시키는 과정.
     */
    public static int matchName(char[] c, int index) {
        int offset = 0;
        int i =0;
        try {
            while (i < FormulaErrors.errorChars.length) {
                offset = 0;
                try {
                    // Only the input is upper-cased, so errorChars entries must be upper-case. A
                    // full match is detected only when this loop runs past the end of an entry.
                    for (; FormulaErrors.errorChars[i][offset] == Character.toUpperCase(c[index + offset]); offset++) ;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // When the input runs out before an entry is complete, -1 is returned without
                    // trying the remaining entries. Entry order therefore decides which text
                    // matches.
                    if (offset == FormulaErrors.errorChars[i].length)
                        return i;
                    else
                        return -1;
                }
                i++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
        return -1;
    }
    
    /**
     * 동등 계산 재정의
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(Object other) {
        // Equality depends only on the code, and it holds against any ErrorRange.
        return (other instanceof ErrorRange) && (code == ((ErrorRange) other).getCode());
    }

    /**
     * 오류값을 리턴한다.
     * @param errorStr
     *            오류문자열
     * @return int 오류값
     */
    public static byte parseCode(String errorStr) {
        // Matching ignores case. "#CIRC!" and any unknown text both return -1.
        if (errorStr.equalsIgnoreCase(FormulaErrors.nullText))
            return 0;
        if (errorStr.equalsIgnoreCase(FormulaErrors.divZeroText))
            return 7;
        if (errorStr.equalsIgnoreCase(FormulaErrors.valueText))
            return 15;
        if (errorStr.equalsIgnoreCase(FormulaErrors.refText))
            return 23;
        if (errorStr.equalsIgnoreCase(FormulaErrors.nameText))
            return 29;
        if (errorStr.equalsIgnoreCase(FormulaErrors.numText))
            return 36;
        if (errorStr.equalsIgnoreCase(FormulaErrors.naText))
            return 42;
        if (errorStr.equalsIgnoreCase("#CIRC!"))
            return -1;
        return -1;
    }

    /**
     * 오류 명 반환한다.
     * @see ErrorRange#getName()
     */
    @Override
    public final String toString() {
        return getName();
    }

    // 항상 0을 반환한다.
    @Override
    public final int compareTo(Object o) {
        return 0;
    }

}
