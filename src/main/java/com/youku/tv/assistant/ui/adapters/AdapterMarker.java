/*
 * Declares an empty marker interface with no methods, so implementing it adds no behavior.
 */
package com.youku.tv.assistant.ui.adapters;

public interface AdapterMarker {  
    
}
