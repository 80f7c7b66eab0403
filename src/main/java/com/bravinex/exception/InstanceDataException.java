/*
 * Checked exception for text that cannot be parsed into common data; it keeps the cause and the
 * text itself.
 */
package com.bravinex.exception;

/**
 * 数据实例化异常（JSON格式错误等）
 */
public class InstanceDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstanceDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
