/*
 * Defines status codes numbered upward from S_OK at 0, where each constant's value is S_OK's value
 * plus its offset, and maps raw integers back to constants by linear search.
 */
package com.calvotor;

public enum RESULT {

	S_OK(0),
	S_ERROR(S_OK.getValue()+1),
	S_FAILED(S_OK.getValue()+2),
	S_NOT_INITED(S_OK.getValue()+3),
	S_INITED(S_OK.getValue()+4),
	S_NETWORK_ERROR(S_OK.getValue()+5),
	S_NOT_EXIST(S_OK.getValue()+6),
	S_EXIST(S_OK.getValue()+7),
	S_NULL_POINTER(S_OK.getValue()+8),
	S_NOT_SIGNED_IN(S_OK.getValue()+9),
	S_EMPTY(S_OK.getValue()+10),
	S_FULL(S_OK.getValue()+11),
	S_PAUSE(S_OK.getValue()+12),
	S_RUN(S_OK.getValue()+13),
	S_SAME_VALUE(S_OK.getValue()+14),
	S_DIFF_VALUE(S_OK.getValue()+15);
	
	
	
	private final int value;
	
	private RESULT(int value) {
        this.value = value;

    }
/**
 * Scans the constants in declaration order and returns the first whose value equals nCompare; any
 * unmatched number, such as -1 or 16, falls back to S_OK.
 */
public static RESULT createValue(int nCompare) {
		
        for (int i = 0, length = RESULT.values().length; i < length; i++) {
          if (RESULT.values()[i].Compare(nCompare)) {
            return RESULT.values()[i];
            }
          }
          return RESULT.S_OK;
    }
	public boolean Compare(int	nCompare) {
 		return value == nCompare;
 	}
 	
	public int getValue() {
 		return value;
 	}
}
