package jp.co.soltevel.backendcomponent.model;

/**
 * エンティティ全共通インターフェースクラス
 */
public interface RecordInterface {

    /** 著作権表示 */
    String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

    /** 機密表示 */
    String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    /**
     * アカウントIDの取得
     * @return アカウントID
     */
    Long getAccountId();

}
