/*
 * Unchecked exception carrying an optional message and cause; its constructors only delegate to
 * RuntimeException, and the no-argument form leaves both null. Because it is unchecked, throwing
 * methods need not declare it.
 */
package jp.co.soltevel.backendcomponent.exception;

/**
 * 楽観ロックエラー
 */
public class OptimisticConcurrencyException extends RuntimeException {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/** 著作権表示 */
	public static final String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

	/** 機密表示 */
	public static final String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

	/** コンストラクタ */
	public OptimisticConcurrencyException(String message) {
		super(message);
	}

	/** コンストラクタ */
	public OptimisticConcurrencyException(Throwable throwable) {
		super(throwable);
	}

	/** コンストラクタ */
	public OptimisticConcurrencyException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/** NOP コンストラクタ */
	public OptimisticConcurrencyException() {
		/* NOP */
	}
}
