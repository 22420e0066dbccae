/*
 * Checks the static helpers that turn controller request strings into query inputs. Comma lists of
 * JSON names become entity property names, a leading "-" marks a descending sort order, and id
 * lists become longs. The tests pin the empty-input results (null for no fields or orders, an
 * empty stream for a null string) and which malformed inputs throw. They also check that filtering
 * an entity yields a map keyed by JSON names.
 */
package jp.co.soltevel.backendcomponent.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;

import jp.co.soltevel.backendcomponent.example.Item;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Sort;

class ControllerUtilityTest {

    @Test
    void requestParametersBecomeFieldsOrdersAndIds() {
        // "created_date" maps to the property createdDate, and the requested order is kept.
        assertThat(ControllerUtility.toSelectFields(Item.class, "created_date,id")).containsExactly("createdDate", "id");
        assertThat(ControllerUtility.toOrders(Item.class, "-created_date,id"))
                .containsExactly(Sort.Order.desc("createdDate"), Sort.Order.asc("id"));
        assertThat(ControllerUtility.toIdList("3,7")).containsExactly(3L, 7L);
        // Empty pieces between adjacent separators are kept, which lets "id,,name" below be
        // refused rather than silently shortened.
        assertThat(ControllerUtility.splitToStream("a;;b", ";")).containsExactly("a", "", "b");
        assertThat(ControllerUtility.commaSplit(null)).isEmpty();
        // An empty or null parameter gives null, not an empty collection.
        assertThat(ControllerUtility.toSelectFields(Item.class, "")).isNull();
        assertThat(ControllerUtility.toOrders(Item.class, null)).isNull();
    }

    @Test
    void unknownOrEmptyNamesAndBadIdsAreRejected() {
        assertThatThrownBy(() -> ControllerUtility.toSelectFields(Item.class, "id,colour")).isInstanceOf(InvalidParameterException.class);
        assertThatThrownBy(() -> ControllerUtility.toSelectFields(Item.class, "id,,name")).isInstanceOf(InvalidParameterException.class);
        // A doubled "-" and a trailing comma are both refused, like an unknown name.
        assertThatThrownBy(() -> ControllerUtility.toOrders(Item.class, "--id")).isInstanceOf(InvalidParameterException.class);
        assertThatThrownBy(() -> ControllerUtility.toOrders(Item.class, "id,")).isInstanceOf(InvalidParameterException.class);
        // The test accepts any IllegalArgumentException here; ItemController maps
        // NumberFormatException, one subtype of it, to 400.
        assertThatThrownBy(() -> ControllerUtility.toIdList("1,x")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void filteredValueHoldsSelectedFieldsByJsonName() {
        Item item = new Item(1L, "Pen", 100);
        // "parent" is not a field of Item and is dropped silently here, unlike toSelectFields,
        // which throws. name comes out under its JSON name item_name.
        assertThat((Map<?, ?>) ControllerUtility.toFilterdJacksonValue(item, List.of("price", "name", "parent")).getValue())
                .isEqualTo(Map.of("price", 100, "item_name", "Pen"));
        // With no selection the entity itself is returned, not a wrapper.
        assertThat(ControllerUtility.toFilterdJacksonValueObject(item, null)).isSameAs(item);
    }
}
