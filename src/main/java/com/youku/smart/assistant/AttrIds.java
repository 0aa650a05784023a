/*
 * Holds the attribute-ID arrays that views pass to obtainStyledAttributes. The position of a value
 * in its array is the index a view reads from the returned TypedArray; for example, Loading reads
 * index 0 of attrsE as its size keyword. Several arrays contain the same IDs, so an edit to one
 * array does not carry over to the others.
 */
package com.youku.smart.assistant;

/**
 * 
 * 自定义控件属性的ID数组
 */
public final class AttrIds {
    /**
     * Every array lists its IDs in ascending order, which obtainStyledAttributes expects. A new ID
     * must go in at its sorted place, and every later index then moves up by one.
     */
    public static final class Styleable {
    	public static final int[] attrsA = { 
    		2130771968, 2130771969
    	};

    	public static final int[] attrsB = {
    		16842948, 16842964, 2130772031, 2130772033, 2130772035, 2130772036, 2130772037,
    		2130772038, 2130772039
    	};

    	public static final int[] attrsC = {
    		16842964, 2130772031, 2130772032, 2130772033, 2130772034, 2130772040, 2130772041
    	};
    	
    	public static final int[] attrsD = {
    		2130771990, 2130771991, 2130771992
    	};
    	
    	/**
    	 * Loading属性
    	 */
    	public static final int[] attrsE = { 
    		2130772005
    	};
    	
    	public static final int[] attrsF = {
    		2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
    		2130771976, 2130771977, 2130771978, 2130771979, 2130771980
    	};
    	
    	/**
    	 * ProjectiveView below refers to this same array object, so changing an entry here also
    	 * changes what ProjectiveView reads.
    	 */
    	public static final int[] attrsG = {
    		2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
    		2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004
    	};

    	public static final int[] attrsH = {
    		2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011,
    		2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
    		2130772020, 2130772021, 2130772022, 2130772023, 2130772024
    	};
    	
    	public static final int[] attrsI = {
    		2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
    		2130771987, 2130771988, 2130771989
    	};
    	
    	public static final int[] attrsJ = { 
    		16842901, 16842904, 16842964, 2130772032, 2130772042, 2130772043, 2130772044,
    		2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052
    	};
    	
    	public static final int[] attrsK = {
    		16842964, 2130772032, 2130772053, 2130772054, 2130772055
    	};
    	
    	public static final int[] attrsL = {
    		2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030
    	};

    	/** ProjectiveView reads indices 0..11, the twelve attributes of attrsG. */
    	public static final int[] ProjectiveView = attrsG;
    }
}
