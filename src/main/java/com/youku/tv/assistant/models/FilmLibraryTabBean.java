/*
 * Tab list response for a film library. Each tab has filter categories and a map from category key
 * to the chosen Option. initSelectOption fills that map with the first option of every filter, and
 * it must run before getFilterTitle. The two getters then turn the selections into a query string
 * and a display title.
 */
package com.youku.tv.assistant.models;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FilmLibraryTabBean {
	public int code;
	public String msg;
	public TabItem[] data;
	
	public static class TabItem{
		public int id;
		public String name;
		public FilterItem[] filters;
		public HashMap<String, Option> selectedCache;
		public HashMap<String, Option> flagCache;
		public ChannelType channelType = ChannelType.normal;
		public String getFilterStr(){
			String str = "";
			if(selectedCache != null && selectedCache.size() > 0){
				StringBuilder builder = new StringBuilder();
				Set<Map.Entry<String, Option>> entrySet = selectedCache.entrySet();
				Iterator<Map.Entry<String, Option>> iterator = entrySet.iterator();
				while(iterator.hasNext()){
					Map.Entry<String, Option> next = iterator.next();
					// Each entry becomes cat:value| in HashMap order, which is not fixed. For
					// example, {type:a, area:b} gives type:a|area:b once the trailing bar is cut.
					builder.append(next.getKey()).append(":").append(next.getValue().value).append("|");
					
				}
				builder.delete(builder.length() - 1, builder.length());
				str = builder.toString();
			}
			return str;
		}
		
		public String getFilterTitle(){
			String str = "";
			if(selectedCache != null && filters != null){
				StringBuilder builder = new StringBuilder();
				for(int i = 0; i < filters.length; i++){
					// Expects every filter's cat to have an entry in selectedCache; options with
					// an empty value are left out of the title.
					Option option = selectedCache.get(filters[i].cat);
					if(!TextUtils.isEmpty(option.value)){
						builder.append(option.title).append(" | ");
					}
				}
				String test = " | ";
				// Removes the last " | " separator, and only when at least one title was appended.
				if(builder.length() >= test.length()){
					builder.delete(builder.length()-test.length(), builder.length());
				}
				str = builder.toString();
			}
			return str;
		}
		public void initSelectOption(){
			if(selectedCache == null){
				selectedCache = new HashMap<String, FilmLibraryTabBean.Option>();
			}else{
				selectedCache.clear();
			}
			// Needs filters to be non-null and each filter's items to be non-empty, because item 0
			// is taken as the default.
			for(int i = 0; i < filters.length; i++){
				selectedCache.put(filters[i].cat, filters[i].items[0]);
			}
		}
	}
	
	public static class FilterItem{
		public String title;
		public String cat;
		public Option[] items;
	}
	
	public static class Option{
		public String title;
		public String value;
	}
	
	public static enum ChannelType {
		normal, choice
	}
}
