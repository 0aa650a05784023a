/*
 * A ProgramInfo whose @Table name is reputation; it adds id, name and categorySum, and equality
 * still comes from the inherited showid check.
 */
package com.youku.tv.assistant.models;

import com.baseproject.db.annotation.Table;

@Table(name = "reputation")
public class ReputationInfo extends ProgramInfo implements BaseModel {
	private int id;
	private String name;
	private int categorySum;

	public int getCategorySum() {
		return categorySum;
	}

	public void setCategorySum(int categorySum) {
		this.categorySum = categorySum;
	}
	
	
}
