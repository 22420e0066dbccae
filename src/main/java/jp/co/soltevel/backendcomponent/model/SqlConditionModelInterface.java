/*
 * Default behaviour for search-condition models. An implementing class supplies paging, field
 * selection and ordering through the four abstract getters, and each of its other non-empty
 * instance fields becomes a query condition. getConditionFields reflects the implementor's own
 * fields and drops the fixed names and empty values through isEmptyProperty.
 * getConditionParameterKeyValuePairs turns the remaining fields into name/value pairs. Values are
 * read through a new BeanWrapper on every call.
 */
package jp.co.soltevel.backendcomponent.model;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.stream.Stream;

import jp.co.soltevel.backendcomponent.lib.BackendConstants;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.domain.Sort;
import org.springframework.util.ObjectUtils;

/**
 * リポジトリでのクエリ検索条件共通フィールド定義インターフェース
 */
public interface SqlConditionModelInterface {

    /** 著作権表示 */
    String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

    /** 機密表示 */
    String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    /**
     * 条件指定フィールドを取得する
     * @return 条件指定フィールド
     */
    default Stream<Field> getConditionFields() {
        // this.getClass() is the concrete implementor, so only fields it declares itself are
        // considered, not those of a superclass.
        return ModelUtility.getDeclaredFields(this.getClass()).filter(x -> !isEmptyProperty(x.getName()));
    }

    /**
     * マッピングされたパラメータのキーと値の組み合わせを取得する
     * @return 条件指定パラメータリスト
     */
    default Stream<AbstractMap.SimpleEntry<String, Object>> getConditionParameterKeyValuePairs() {
        // Each value is read twice, once by the filter and once here, each time through a new
        // BeanWrapper.
        return getConditionFields().map(x -> new AbstractMap.SimpleEntry<String, Object>(x.getName(), getPropertyValue(x.getName())));
    }

    /**
     * 空のプロパティ判定
     * @param name プロパティ名称
     * @return 空判定
     */
    default boolean isEmptyProperty(String name) {
        // ObjectUtils.isEmpty treats null, empty strings, arrays, collections, maps and empty
        // Optionals as empty, but not 0 or false, so a numeric zero still becomes a condition.
        return BackendConstants.SQL_CONDITION_FIXED_FIELDS.contains(name) || ObjectUtils.isEmpty(getPropertyValue(name));
    }

    /**
     * 指定したフィールド名のプロパティ値の取得
     * @param name フィールド名
     * @return プロパティ値
     */
    default Object getPropertyValue(String name) {
        BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(this);
        return beanWrapper.getPropertyValue(name);
    }

    /**
     * リミット（1以上）の取得
     * @return リミット（1以上）
     */
    default long getLimitOrDefault() {
        // A null, zero or negative limit falls back to DEFAULT_LIMIT: limit 0 gives 20, while
        // limit 50 gives 50.
        if (getLimit() != null && getLimit() > 0) {
            return getLimit();
        }
        return BackendConstants.DEFAULT_LIMIT;
    }

    /**
     * オフセットの取得（0以上)の取得
     * @return オフセット
     */
    default long getOffsetOrDefault() {
        // Unlike the limit, zero is accepted; only null or negative values fall back to
        // DEFAULT_OFFSET, so -5 becomes 0.
        if (getOffset() != null && getOffset() >= 0) {
            return getOffset();
        }
        return BackendConstants.DEFAULT_OFFSET;
    }

    /**
     * リミットを戻す。
     * @return リミット
     */
    Long getLimit();

    /**
     * オフセットを戻す。
     * @return オフセット
     */
    Long getOffset();

    /**
     * 選択するフィールドを戻す。
     * @return 選択するフィールド
     */
    Collection<String> getSelectFields();

    /**
     * Orders指定を戻す。
     * @return Orders指定
     */
    Collection<Sort.Order> getOrders();

}
