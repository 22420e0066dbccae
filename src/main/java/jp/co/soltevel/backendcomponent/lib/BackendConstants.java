/*
 * Constants shared across the backend: the "-" prefix that ControllerUtility.toOrders reads as
 * descending, the paging defaults that SqlConditionModelInterface falls back to, and the paging
 * and selection field names that are never treated as search conditions. The class cannot be
 * instantiated.
 */
package jp.co.soltevel.backendcomponent.lib;

import java.util.HashSet;
import java.util.Set;

/**
 * バックエンド定数クラス
 */
public class BackendConstants {

    /** 著作権表示 */
    public static final String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

    /** 機密表示 */
    public static final String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    /** Desc既定値表記 */
    public static final String DESC_PRESET = "-";

    /** LIKE部分一致条件追加文字列 */
    public static final CharSequence LIKE_PARTIAL_MATCH_PARAMETER = "%";

    /** LIKE部分一致条件置換文字列（Fromが保存先） */
    public static final CharSequence LIKE_PARTIAL_MATCH_REPLACE_FROM = "*";

    // 固有フィールド名
    public static final String ACCOUNT_ID_FIELD_NAME = "accountId";
    public static final String CREATED_DATE_FIELD_NAME = "createdDate";
    public static final String MODIFIED_DATE_FIELD_NAME = "modifiedDate";

    /**
     * Used when a condition model's limit is null, zero or negative.
     */
    public static final long DEFAULT_LIMIT = 20L;
    /**
     * Used when a condition model's offset is null or negative.
     */
    public static final long DEFAULT_OFFSET = 0L;

    /**
     * SQL条件固定フィールド
     * <ul>
     * <li>limit</li>
     * <li>offset</li>
     * <li>selectFields</li>
     * <li>orders</li>
     * </ul>
     */
    public static final Set<String> SQL_CONDITION_FIXED_FIELDS;

    /** 静的イニシャライザ */
    static {
        // Filled once in the static initializer, before any class can read it; isEmptyProperty
        // checks membership so these paging and selection properties never become query
        // conditions.
        SQL_CONDITION_FIXED_FIELDS = new HashSet<String>();
        SQL_CONDITION_FIXED_FIELDS.add("limit");
        SQL_CONDITION_FIXED_FIELDS.add("offset");
        SQL_CONDITION_FIXED_FIELDS.add("selectFields");
        SQL_CONDITION_FIXED_FIELDS.add("orders");
    }

    /** NOPコンストラクタ */
    private BackendConstants() {
        /* NOP */
    }

}
