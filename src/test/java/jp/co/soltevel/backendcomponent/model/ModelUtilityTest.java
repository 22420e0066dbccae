/*
 * Checks the reflection helpers in ModelUtility and the defaults of the condition interface, using
 * Item and ItemCondition. The filtered-map helpers read fields by their Java property names, not
 * JSON names. They keep the requested order and skip names the class doesn't declare. The diff
 * helper reports the fields that changed from one object to another and compares date-times as
 * instants. The last test pins paging defaults and which condition values count as set.
 */
package jp.co.soltevel.backendcomponent.model;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.soltevel.backendcomponent.example.Item;
import jp.co.soltevel.backendcomponent.example.ItemCondition;

import org.junit.jupiter.api.Test;

class ModelUtilityTest {

    @Test
    void mapsOfFieldsFilteredOrWhole() {
        Item item = new Item(1L, "Pen", 100);
        // containsExactly also checks order, so the map follows the requested list. Keys are
        // property names: "name", not "item_name".
        assertThat(ModelUtility.getFilterdMap(item, List.of("name", "price"))).containsExactly(Map.entry("name", "Pen"), Map.entry("price", 100));
        // Without a list every declared field is present, including nulls; id and createdDate are
        // null here.
        assertThat(ModelUtility.getFilterdMap(item)).containsOnlyKeys("id", "accountId", "name", "price", "createdDate");
        assertThat(ModelUtility.getFilterdMapList(List.of(item), List.of("price"))).containsExactly(Map.of("price", 100));
        // A null list falls back to the whole map for each element.
        assertThat(ModelUtility.getFilterdMapList(List.of(item), null)).containsExactly(ModelUtility.getFilterdMap(item));
        // Names the class doesn't declare are dropped rather than rejected.
        assertThat(ModelUtility.getDeclaredFieldsSet(Item.class, List.of("name", "parent"))).containsExactly("name");
    }

    @Test
    void diffMapListsChangedFieldsButNotEqualInstants() {
        Item from = new Item(1L, "Pen", 100);
        from.setCreatedDate(OffsetDateTime.of(2026, 1, 1, 9, 0, 0, 0, ZoneOffset.ofHours(9)));
        Item to = new Item(1L, "Pencil", null);
        // 9:00 at +09:00 and 0:00 UTC are the same instant, so createdDate is left out of the diff
        // even though the offsets differ.
        to.setCreatedDate(OffsetDateTime.of(2026, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC));
        Map<String, Object> diff = ModelUtility.getDiffMap(from, to);
        // The value is the target's, and a field cleared to null counts as a change.
        assertThat(diff).containsOnlyKeys("name", "price").containsEntry("name", "Pencil").containsEntry("price", null);
        // One second later the instants differ and the field appears.
        to.setCreatedDate(to.getCreatedDate().plusSeconds(1));
        assertThat(ModelUtility.getDiffMap(from, to)).containsKey("createdDate");
    }

    @Test
    void base64BothWays() {
        byte[] binary = {0, -1, 65, 66};
        // Standard Base64 with padding; the decode below gives back the same four bytes, including
        // the zero and the negative one.
        assertThat(ModelUtility.encodeToString(binary)).isEqualTo("AP9BQg==");
        assertThat(ModelUtility.decodeToByte("AP9BQg==")).isEqualTo(binary);
    }

    @Test
    void pagingDefaultsAndWhichFieldsBecomeConditions() {
        ItemCondition condition = new ItemCondition();
        // An unset limit and offset default to 20 and 0.
        assertThat(condition.getLimitOrDefault()).isEqualTo(20L);
        assertThat(condition.getOffsetOrDefault()).isEqualTo(0L);
        condition.setLimit(0L);
        condition.setOffset(-1L);
        // Limit 0 and offset -1 are also replaced by the defaults, so a caller can't ask for an
        // empty page or a negative offset.
        assertThat(condition.getLimitOrDefault()).isEqualTo(20L);
        assertThat(condition.getOffsetOrDefault()).isEqualTo(0L);
        condition.setLimit(5L);
        condition.setOffset(3L);
        assertThat(condition.getLimitOrDefault()).isEqualTo(5L);
        assertThat(condition.getOffsetOrDefault()).isEqualTo(3L);

        condition.setSelectFields(List.of("id"));
        condition.setName("");
        condition.setId(new ArrayList<>());
        condition.setPrice(0);
        // Paging and selection fields are not conditions, and the empty name and the empty id list
        // are skipped. Price 0 is kept, because only emptiness, not zero, counts as unset.
        assertThat(condition.getConditionParameterKeyValuePairs()).containsExactly(new SimpleEntry<>("price", 0));
    }
}
