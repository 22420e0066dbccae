/*
 * Unchecked exception with the same four constructors, each delegating straight to
 * RuntimeException; the no-argument form leaves message and cause null, and callers need not
 * declare it.
 */
package jp.co.soltevel.backendcomponent.exception;

/** リソースコンフリクトエラー */
public class ResourceConflictException extends RuntimeException {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/** 著作権表示 */
	public static final String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

	/** 機密表示 */
	public static final String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

	/** コンストラクタ */
	public ResourceConflictException(String message) {
		super(message);
	}

	/** コンストラクタ */
	public ResourceConflictException(Throwable throwable) {
		super(throwable);
	}

	/** コンストラクタ */
	public ResourceConflictException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/** NOP コンストラクタ */
	public ResourceConflictException() {
		/* NOP */
	}
}
