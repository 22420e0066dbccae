/*
 * Reflection and bean-property helpers for the controller and condition-model code.
 * getDeclaredFields is the base: it lists the non-static fields declared directly on a class, and
 * the set and list variants reduce that to names. The getFilterdMap family reads those names back
 * through BeanWrapper getters to build name-to-value maps. getDiffMap compares two beans property
 * by property and collects the changed values. Two thin wrappers convert binary data to and from
 * Base64 text. Nothing is cached, so every call reflects again.
 */
package jp.co.soltevel.backendcomponent.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.Base64Utils;
import org.springframework.util.ObjectUtils;

/**
 * モデルユーティリティ
 */
public class ModelUtility {

    /** 著作権表示 */
    public static final String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";

    /** 機密表示 */
    public static final String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    /**
     * NOPコンストラクタ
     */
    private ModelUtility() {
        /* NOP */
    }

    /**
     * 宣言されたフィールドのStream
     * @param type 検索クラス型
     * @return フィールドのレコードストリーム
     */
    public static Stream<Field> getDeclaredFields(Class<?> type) {
        // Class.getDeclaredFields returns only this class's own fields, not a superclass's, in no
        // guaranteed order; static constants are filtered out so only instance state is reported.
        return Optional
                // Fieldの配列を取得
                .ofNullable(type.getDeclaredFields())
                // Streamに変換
                .map(Arrays::stream)
                // Nullの場合は空Streamを返却
                .orElse(Stream.empty())
                // staticな変数を除外
                .filter(field -> !Modifier.isStatic(field.getModifiers()));
    }

    /**
     * カラム名のセットを取得
     * @param type 検索クラス型
     * @return フィールド名セット
     */
    public static Set<String> getDeclaredFieldsSet(Class<?> type) {
        // A HashSet drops order; getDeclaredFieldsList keeps reflection order.
        return getDeclaredFields(type).map(x -> x.getName()).collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * 選択するフィールド名のみのセットを取得
     * @param type 検索クラス型
     * @param selectFields フィールド選択リスト
     * @return 選択するフィールド名のセット
     */
    public static Set<String> getDeclaredFieldsSet(Class<?> type, Collection<String> selectFields) {
        // 選択するフィールドの指定が存在しない場合
        if (ObjectUtils.isEmpty(selectFields)) {
            // 全て選択
            return null;
        }

        // その時点でのモデルフィールドセット
        Set<String> modelClassFieldNames = getDeclaredFieldsSet(type);
        // そのセットに基づいて選択のフィールド配列とする.
        return selectFields.stream()
                .filter(x -> modelClassFieldNames.contains(x)) // 選択するフィールドで、フィルタリングする
                .collect(Collectors.toCollection(HashSet::new)); // HashSetに変換
    }

    /**
     * カラム名のリストを取得
     * @param type 検索クラス型
     * @return フィールド名リスト
     */
    public static List<String> getDeclaredFieldsList(Class<?> type) {
        // An ArrayList in reflection order, which ControllerUtility uses to build its snake-case
        // lookup maps.
        return getDeclaredFields(type).map(x -> x.getName()).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * オブジェクトからのフィルトレート
     * @param object フィルタリングするオブジェクト
     * @param filter フィルタリング用プロパティリスト
     * @return フィルトレートされたマップ
     */
    public static Map<String, Object> getFilterdMap(Object object, Collection<String> filter) {
        // オブジェクト自身がNULLの場合は, nullを返却
        if (object == null) {
            // プロパティなしとする.
            return null;
        }

        // An empty filter yields null, not an empty map, the same result as a null object.
        if (filter == null || ObjectUtils.isEmpty(filter)) {
            return null;
        }

        // BeanWrapper reads through getters; a name with no readable property makes
        // getPropertyValue throw instead of returning null.
        BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(object);

        // プロパティ保持マップ
        Map<String, Object> filterdMap = new LinkedHashMap<>();

        // 指定されたフィールドのみを取得する
        for (String key : filter) {
            // Keys are the filter names as given, in filter order, and a null property value is
            // stored as a null entry.
            filterdMap.put(key, beanWrapper.getPropertyValue(key));
        }

        return filterdMap;
    }

    /**
     * オブジェクトからの指定フィルトレートマップ作成
     * @param object フィルタリングするオブジェクト
     * @return フィルトレートされたマップ
     */
    public static Map<String, Object> getFilterdMap(Object object) {
        // オブジェクト自身がNULLの場合は, nullを返却
        if (object == null) {
            // プロパティなしとする.
            return null;
        }

        // フィルター設定無しの場合, クラスの全フィールドからの変換とする.
        Collection<String> filter = getDeclaredFieldsList(object.getClass());

        // If the class declares no instance fields, the list is empty and the delegate returns
        // null.
        return getFilterdMap(object, filter);
    }

    /**
     * オブジェクトリストからの指定フィルトレートマップリスト作成
     * @param <T> ジェネリクス型
     * @param objects オブジェクトリスト
     * @param filter フィルター文字列
     * @return オブジェクトリスト
     */
    public static <T> Collection<Map<String, Object>> getFilterdMapList(Collection<T> objects, Collection<String> filter) {
        // フィルターがNULLの場合は, 全フィールドからの取得とする.
        if (filter == null) {
            // Only a null filter means all fields; an empty non-null filter goes below and gives a
            // null map for each element.
            return getFilterdMapList(objects);
        }

        // 取得したマップをリストで返却する.
        return objects.stream().map(object -> getFilterdMap(object, filter)).collect(Collectors.toList());
    }

    /**
     * オブジェクトリストからのフィルトレートマップリスト作成
     * @param <T> ジェネリクス型
     * @param objects オブジェクトリスト
     * @return オブジェクトリスト
     */
    public static <T> Collection<Map<String, Object>> getFilterdMapList(Collection<T> objects) {
        // A null collection is passed through as null, while an empty one gets a fresh empty list.
        if (objects == null) {
            return null;
        }

        if (objects.isEmpty()) {
            return new ArrayList<Map<String, Object>>();
        }

        // 取得したマップをリストで返却する.
        return objects.stream().map(object -> getFilterdMap(object)).collect(Collectors.toList());
    }

    /**
     * JSONからプロパティ名を取得
     * @param field フィールド
     * @return JSONプロパティ名
     */
    public static String getJsonPropertyValue(Field field) {
        JsonProperty property = field.getAnnotation(JsonProperty.class);
        if (property != null) {
            // Returns the value as written; an unnamed @JsonProperty gives an empty string, which
            // ControllerUtility treats as absent.
            return property.value();
        }

        return null;
    }

    /**
     * 差分Mapの作成処理
     * @param from FromとなるBean
     * @param to ToとなるBean
     * @return 差分があるMap<カラム名, Beanの値>のMap
     */
    public static <T> Map<String, Object> getDiffMap(T from, T to) {
        // BeanWrapperで、Beanクラスのフィールドにアクセスされる
        BeanWrapper fromBeanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(from);
        BeanWrapper toBeanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(to);

        // 差分マップを作成
        Map<String, Object> differenceMap = new HashMap<>();

        // リフレクションでフィールド名称とValueを抜き出す
        for (String fieldName : getDeclaredFieldsList(to.getClass())) {
            // Names come from to's class and both beans are read by them, so from must expose the
            // same readable properties.
            Object toValue = toBeanWrapper.getPropertyValue(fieldName);
            Object fromValue = fromBeanWrapper.getPropertyValue(fieldName);
            // 双方ともnullの場合は次へ
            if (toValue == null && fromValue == null) {
                // Properties that stay null are left out entirely.
                continue;
            }

            // 双方ともnull以外の場合
            else if (toValue != null && fromValue != null) {
                // OffsetDateTimeの場合、オフセットが異なる場合でも同一時刻なら一致と判断されるようisEqualを用いる。
                if (toValue instanceof OffsetDateTime) {
                    // isEqual compares instants, so 10:00+09:00 and 01:00Z count as unchanged,
                    // whereas equals would report a difference.
                    if (!((OffsetDateTime) toValue).isEqual((OffsetDateTime) fromValue)) {
                        differenceMap.put(fieldName, toValue);
                    }
                }
                // 値がtoとfromで異なる場合はマップにフィールド名称とObjectを入れる。
                else if (!toValue.equals(fromValue)) {
                    // Other types use their own equals; e.g. BigDecimal 1.0 and 1.00 are reported
                    // as different because their scales differ.
                    differenceMap.put(fieldName, toValue);
                }
            }
            // どちらかがnullの場合はマップにフィールド名称とObjectを入れて返す
            else {
                // A change to or from null records to's value, which may be null and then marks
                // the property as cleared; HashMap accepts null values.
                differenceMap.put(fieldName, toValue);
            }

        }
        // The result is a HashMap, so field order is not kept.
        return differenceMap;
    }

    /**
     * バイナリのBASE64エンコード
     * @param binary バイナリデータ
     * @return Base64エンコードされた文字列
     */
    public static String encodeToString(byte[] binary) {
        // Uses the standard Base64 alphabet with padding, not the URL-safe variant.
        return Base64Utils.encodeToString(binary);
    }

    /**
     * Base64エンコードされた文字列のバイナリデコード
     * @param base64Text Base64文字列
     * @return バイナリデータ
     */
    public static byte[] decodeToByte(String base64Text) {
        return Base64Utils.decodeFromString(base64Text);
    }
}
