/*
 * Response envelope carrying a status code, a message and a list of ReputationInfo entries.
 */
package com.youku.tv.assistant.models;

import java.util.List;

public class RecommendLikeResult {
	public int code;
	public String msg;
	public List<ReputationInfo> data;
}
