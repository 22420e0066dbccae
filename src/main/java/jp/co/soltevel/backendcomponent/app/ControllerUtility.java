/*
 * Converts raw request strings into typed query inputs and shapes entities for JSON output.
 * Comma-separated text is split by commaSplit. toSelectFields and toOrders then map snake_case
 * names onto the Java field names that ModelUtility reflects from the entity class, and reject any
 * name with no match. toIdList parses ids. toFilterdJacksonValueObject works the other way,
 * copying only the selected properties of an entity into an ordered map. The class holds one
 * shared snake-case translator and cannot be instantiated.
 */
package jp.co.soltevel.backendcomponent.app;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.co.soltevel.backendcomponent.lib.BackendConstants;
import jp.co.soltevel.backendcomponent.model.ModelUtility;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.domain.Sort;
import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.util.NumberUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.mvc.method.annotation.MvcUriComponentsBuilder;

/**
 * コントローラクラスのユーティリティクラス
 */
public class ControllerUtility {

    /** 著作権表示 */
    public static final String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

    /** 機密表示 */
    public static final String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    /** Comma分割子 */
    private static final String COMMA = ",";

    /** 単語区切りをアンダースコアで表現を行いたいため, スネークケース変換のみ行う */
    private static PropertyNamingStrategy.SnakeCaseStrategy snakeCaseStrategy = new PropertyNamingStrategy.SnakeCaseStrategy();

    private ControllerUtility() {
        /* NOP */
    }

    /**
     * エンティティからオブジェクトへ変換を行う.
     * @param <T> エンティティのジェネリクス
     * @param entity エンティティ
     * @param selectFields 選択するフィールド
     * @return エンティティのJacksonValue
     */
    public static <T> Object toFilterdJacksonValueObject(T entity, Collection<String> selectFields) {
        // A null or empty selection means every property, so the entity itself is returned and
        // serialised whole.
        if (ObjectUtils.isEmpty(selectFields)) {
            return entity;
        }

        BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);

        Map<String, Object> filterdMap = new LinkedHashMap<>();

        // エンティティのフィールド名とフィールドのマップ
        Map<String, Field> entityFieldsMap = ModelUtility.getDeclaredFields(entity.getClass()).collect(Collectors.toMap(x -> x.getName(), x -> x));

        // 指定されたフィールドのみを取得する
        for (String key : selectFields) {
            // Only fields declared directly on the entity's class count; unknown names, including
            // inherited fields, are skipped silently rather than rejected.
            if (!entityFieldsMap.containsKey(key)) {
                continue;
            }

            // The JSON key is the @JsonProperty name when one is set, and an unnamed annotation's
            // empty value falls back to the field name; e.g. a field accountId marked
            // @JsonProperty("account_id") is emitted as account_id.
            String mapKey = ModelUtility.getJsonPropertyValue(entityFieldsMap.get(key));
            if (StringUtils.isEmpty(mapKey)) {
                mapKey = key;
            }

            // The value is read through the bean getter, not the field, so each selected name
            // needs a readable property; the LinkedHashMap keeps the caller's selection order.
            filterdMap.put(mapKey, beanWrapper.getPropertyValue(key));
        }

        return filterdMap;
    }

    /**
     * エンティティからオブジェクトへ変換を行う.
     * @param <T> エンティティのジェネリクス
     * @param entity エンティティ
     * @param selectFields 選択するフィールド
     * @return エンティティのJacksonValue
     */
    public static <T> MappingJacksonValue toFilterdJacksonValue(T entity, Collection<String> selectFields) {
        return new MappingJacksonValue(toFilterdJacksonValueObject(entity, selectFields));
    }

    /**
     * mvcURIComponentsBuilderを使用して, リソースロケーションURLの生成を行う.
     * @param controllerClass コントローラークラス
     * @param id 変数ID
     * @return ロケーションURL
     */
    public static String getLocationUrl(Class<?> controllerClass, long id) {
        // Builds the URL of a handler method named get on the given controller, filling its
        // argument with id and resolving it against the current request; e.g. a mapping
        // /items/{id} with id 5 gives a URL ending in /items/5.
        return MvcUriComponentsBuilder.fromMethodName(controllerClass, "get", id).buildAndExpand().toUriString();
    }

    /**
     * 文字列カンマ分割を行う
     * @param text 文字列
     * @return 分割された文字列ストリーム
     */
    public static Stream<String> commaSplit(final String text) {
        return splitToStream(text, COMMA);
    }

    /**
     * 文字列分割を行う
     * @param text 文字列
     * @param delimiter 分割子
     * @return 分割されたストリーム
     */
    public static Stream<String> splitToStream(final String text, final String delimiter) {
        // Null or empty text yields an empty stream instead of one empty token.
        if (StringUtils.isEmpty(text)) {
            return Stream.empty();
        }
        // Tokens are neither trimmed nor dropped when empty: "a,,b" yields "a", "" and "b", and
        // "a, b" yields "a" and " b".
        return Optional
                // 文字列配列に変換
                .ofNullable(StringUtils.delimitedListToStringArray(text, delimiter))
                // ストリーム化
                .map(Arrays::stream)
                // nullの場合は空ストリームを返却する.
                .orElse(Stream.empty());
    }

    /**
     * ID文字列からLong型のコレクションに変換する.
     * @param idText 文字列
     * @return Longコレクション
     */
    public static Collection<Long> toIdList(String idText) {
        return toIdListByFormatter(idText, x -> ControllerUtility.commaSplit(x));
    }

    /**
     * 選択Fieldコレクション作成
     * @param type クラスタイプ
     * @param fields フィールド
     * @return フィールドコレクション
     * @throws InvalidParameterException 無効なパラメータ
     */
    public static Collection<String> toSelectFields(Class<?> type, String fields) {
        // selectFieldsの指定がない場合, ALLの選択とする.
        if (StringUtils.isEmpty(fields)) {
            // null, not an empty list, signals that all fields are selected, matching how
            // toFilterdJacksonValueObject treats an empty selection.
            return null;
        }

        // モデルフィールドマップの作成(スネーク変換と一意のフィールド名)
        Map<String, String> entityFieldMap = ModelUtility.getDeclaredFieldsList(type).stream() // entityのフィールドのStream生成
                .collect(Collectors.toMap(x -> snakeCaseStrategy.translate(x), x -> x, (x1, x2) -> x1)); // スネーク変換された、フィールド名と元のフィールド名のマップを生成

        // フィールドリスト
        List<String> fieldList = ControllerUtility.commaSplit(fields).collect(Collectors.toList());

        // リストサイズ
        int fieldsize = fieldList.size();
        // 選択フィールドリスト
        List<String> selectFields = fieldList.stream()
                .map(snakeFieldName -> entityFieldMap.containsKey(snakeFieldName) ? entityFieldMap.get(snakeFieldName) : null)
                .filter(x -> !StringUtils.isEmpty(x)).collect(Collectors.toList());

        // フィールドの指定に誤りがある場合
        if (fieldsize != selectFields.size()) {
            // Unmatched tokens become null and are filtered out above, so a shorter result means a
            // bad name; e.g. "account_id,nmae" yields one field for two tokens and throws. Names
            // must be snake_case, since "accountId" never matches the translated key "account_id".
            throw new InvalidParameterException("filedsの指定に誤りがあります.");
        }

        // Duplicates are kept, so "name,name" returns name twice.
        return selectFields;

    }

    /**
     * オーダーコレクション作成
     * @param type クラスタイプ
     * @param orders オーダー指定
     * @return オーダーコレクション
     * @throws InvalidParameterException 無効なパラメータ
     */
    public static Collection<Sort.Order> toOrders(Class<?> type, String orders) {
        if (StringUtils.isEmpty(orders)) {
            // null means the request gave no explicit ordering.
            return null;
        }

        // Keys are snake_case translations of the declared field names (createdDate becomes
        // created_date); if two fields translate to the same key, the first wins instead of toMap
        // throwing.
        Map<String, String> entityFieldMap = ModelUtility.getDeclaredFieldsList(type).stream().collect(Collectors.toMap(x -> snakeCaseStrategy.translate(x), x -> x, (x1, x2) -> x1));

        // ordersのリスト
        List<String> ordersList = ControllerUtility.commaSplit(orders).collect(Collectors.toList());

        // Token count before matching, compared below to detect unknown fields.
        int orderSize = ordersList.size();

        // フィールド名からマッチングするフィールド名称抜き出し、オーダー情報生成
        List<Sort.Order> filteredOrdersList = ordersList.stream().map(orderName -> {
            // フィールド名を抽出(オーダー指定（降順、昇順）の除外）
            String fieldName = orderName.startsWith(BackendConstants.DESC_PRESET) ? orderName.substring(BackendConstants.DESC_PRESET.length()) : orderName;
            // Only one leading "-" is stripped, so "--name" looks up "-name" and is rejected.
            if (entityFieldMap.containsKey(fieldName)) {
                // e.g. "-created_date,name" gives DESC on createdDate, then ASC on name, in
                // request order.
                return new Sort.Order(orderName.startsWith(BackendConstants.DESC_PRESET) ? Sort.Direction.DESC : Sort.Direction.ASC, entityFieldMap.get(fieldName));
            }
            return null;
        }).filter(x -> x != null).collect(Collectors.toList());

        // リストサイズが異なる場合は不正なオーダーフィールドが指定されたことになる
        if (orderSize != filteredOrdersList.size()) {
            // Each unmatched token was mapped to null and filtered out, so the shorter list
            // rejects the whole request.
            throw new InvalidParameterException("ordersの指定に誤りがあります.");
        }

        return filteredOrdersList;

    }

    /**
     * ID文字列からLong型のコレクションに変換する.
     * @param idText 文字列
     * @param toStream 文字列分割関数
     * @return Longコレクション
     */
    private static Collection<Long> toIdListByFormatter(String idText, Function<String, Stream<String>> toStream) {
        // Empty text returns null rather than an empty collection.
        if (StringUtils.isEmpty(idText)) {
            return null;
        }
        // NumberUtils trims each token before parsing; a non-numeric or empty token, as in "1,,2",
        // throws NumberFormatException rather than being skipped.
        return toStream.apply(idText).map(x -> NumberUtils.parseNumber(x, Long.class)).filter(x -> x != null).collect(Collectors.toList());
    }

}
