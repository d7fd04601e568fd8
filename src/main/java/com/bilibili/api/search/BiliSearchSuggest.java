package com.bilibili.api.search;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Filled from suggest JSON by field name. The parser sets type after conversion, and type is left
 * out when the object is serialized.
 */
public class BiliSearchSuggest{

	public static enum Type {
		UPUSER, SPECIAL, BANGUMI, TAG, UNSUPPORTED;
	}

	/**for tag**/
	public int ref;
	/** for bangumi */
	@JSONField(name="season_id")
	public String seasonId;
	
	/** for upuser*/
	public long mid;
	public String url;
	/** for upuser and special **/
	public int spid;    
	
	/**
	 * <ul>
	 * <li>upuser: value, uname or keyword.</li>
	 * <li>special: title or uname</li>
	 * <li>bangumi: title</li>
	 * <li>tag: label</li>
	 * </ul>
	 * */
	public String value;  
	
	/**
	 * <ul>
	 * <li>upuser: uname</li>
	 * <li>other: undefined, sames as value</li>
	 * </ul>
	 * 
	 * */
	public String name;
	
	/**
	 * @see Type 
	 * */
	@JSONField(serialize=false)
	public Type type;

	public String getValue() {
		return value;
	}

}
