/*
 * Search history entry with an id, a datetime and a keyword, whose identity is the keyword alone.
 */
package com.youku.tv.assistant.models;

import com.baseproject.db.annotation.Table;

@Table(name="search_record")
public class SearchRecordItem {
	
	public int    id;
	public long   datetime;
	public String keyword;
	
	
	/**
	 * Compares keyword only, so two searches for the same word with different datetime values or
	 * ids are equal, and a HashSet keeps just one of them; two null keywords are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SearchRecordItem other = (SearchRecordItem) obj;
		if (keyword == null) {
			if (other.keyword != null)
				return false;
		} else if (!keyword.equals(other.keyword))
			return false;
		return true;
	}
	
	/**
	 * Matches equals by hashing keyword alone: 31 for a null keyword, otherwise 31 plus its
	 * hashCode.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((keyword == null) ? 0 : keyword.hashCode());
		return result;
	}
	
	
}
