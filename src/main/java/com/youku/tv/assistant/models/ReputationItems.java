/*
 * Groups a named list of ReputationInfo entries.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class ReputationItems {
	public String name;
	public List<ReputationInfo> items;
}
