/*
 * Marker interface that makes implementing models Serializable without adding any methods.
 */
package com.youku.tv.assistant.models;

import java.io.Serializable;

public interface BaseModel extends Serializable {
}
