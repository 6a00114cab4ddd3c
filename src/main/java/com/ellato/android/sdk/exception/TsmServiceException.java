package com.ellato.android.sdk.exception;

/**
 * <dt>
 * 包名:</dt> com.ellato.android.sdk.exception
 * 
 * <dd>
 * 描述: 多应用开放平台异常</dd>
 */
public class TsmServiceException extends Exception {

	/**
	 * Checked wrapper that accessServer throws for any request failure. ExecApdusThread reports it
	 * as AccessServerError; the other threads pass it to onFailure unchanged.
	 */
	private static final long serialVersionUID = 36482165764137012L;

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>自定义异常</td>
	 * </tr>
	 * <tr>
	 * <td>参数:</td>
	 * <td>@param message</td>
	 * </tr>
	 * </table>
	 */
	public TsmServiceException(String message) {
		super(message);
	}

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>自定义异常</td>
	 * </tr>
	 * <tr>
	 * <td>参数:</td>
	 * <td>@param throwable</td>
	 * </tr>
	 * </table>
	 */
	public TsmServiceException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * <table>
	 * <tr>
	 * <td>方法说明:</td>
	 * <td>自定义异常</td>
	 * </tr>
	 * <tr>
	 * <td>参数:</td>
	 * <td>@param msg</td>
	 * <td>@param throwable</td>
	 * </tr>
	 * </table>
	 */
	public TsmServiceException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

}
