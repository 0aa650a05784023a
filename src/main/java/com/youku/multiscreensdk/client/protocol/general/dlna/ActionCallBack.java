/*
 * Base for UPnP control actions: subclasses send a request in _execute and receive the outcome
 * through success or failure.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

public abstract class ActionCallBack {

	public abstract void _execute();

	public abstract void failure(String errCode, String errMsg);

	 public void execute() {
		 _execute();
	 }
	 
	 /**
	  * A null or empty type skips registration but still sends the request, so the result reaches
	  * this object only if it was registered some other way, as the subclass constructors do.
	  */
	 public void execute(String actionType){
		 if (null != actionType && !"".equals(actionType)) {
			 ActionResultCallBack.getInstance().addActionCallBack(actionType, this);
		 }
		 
		 _execute();
	 }
	
	public abstract void success(Object t);
}
