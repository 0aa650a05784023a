/*
 * Checked exception that carries a numeric response code alongside the usual message and cause;
 * each constructor takes the code first and overwrites the field's default of 200 right after the
 * superclass is set up.
 */
package com.youku.base.exception;

/**
 * <b>description : </b>
 * 下载异常捕获类
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = -7010498060719321493L;
	
	/**
	 * <b>description : </b>响应码
	 */
	public int resposeCode = 200;
	
	public DownloadException(int reposeCode) {
		super();
		this.resposeCode = reposeCode;
	}

	public DownloadException(int reposeCode, String detailMessage) {
		super(detailMessage);
		this.resposeCode = reposeCode;
	}

	public DownloadException(int reposeCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.resposeCode = reposeCode;
	}

	public DownloadException(int reposeCode, Throwable throwable) {
		super(throwable);
		this.resposeCode = reposeCode;
	}

}
