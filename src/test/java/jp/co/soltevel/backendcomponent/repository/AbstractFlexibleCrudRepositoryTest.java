/*
 * Runs AbstractFlexibleCrudRepository against the database through two subclasses. ItemRepository
 * serves Item, and KeyedItemRepository serves an entity whose key field itemId maps to the id
 * column. Every test inserts under the account from OwnAccountRows and reads back with
 * ofAccount(), so rows from other tests never match, and all rows are deleted afterwards. The
 * tests cover column selection, ordering, paging, equality and IN filters, partial matching,
 * inserts that leave the id out, updates by key or by field maps, and deletes by a condition
 * object.
 */
package jp.co.soltevel.backendcomponent.repository;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.soltevel.backendcomponent.example.Item;
import jp.co.soltevel.backendcomponent.example.ItemCondition;
import jp.co.soltevel.backendcomponent.example.ItemRepository;
import jp.co.soltevel.backendcomponent.example.OwnAccountRows;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.annotation.Id;
import org.springframework.data.domain.Sort;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@SpringBootTest
@Import(AbstractFlexibleCrudRepositoryTest.KeyedItemRepository.class)
class AbstractFlexibleCrudRepositoryTest extends OwnAccountRows {

    /** An entity whose id field is named otherwise than its column. */
    @Table("item")
    public static class KeyedItem {
        /**
         * The field itemId maps to the column id; the create calls below check that inserts still
         * leave this key out.
         */
        @Id
        @Column("id")
        private Long itemId;
        /**
         * Final with no setter: the repository only reads it when inserting.
         */
        private final Long accountId;

        KeyedItem(Long accountId) {
            this.accountId = accountId;
        }

        public Long getItemId() { return itemId; }
        public Long getAccountId() { return accountId; }
    }

    static class KeyedItemRepository extends AbstractFlexibleCrudRepository<KeyedItem> {
    }

    @Autowired
    private ItemRepository repository;

    @Autowired
    private KeyedItemRepository keyedRepository;

    /**
     * Inserts a row and returns the generated id as a long.
     */
    private long create(String name, int price) {
        return repository.createAndReturnId(new Item(account, name, price)).longValue();
    }

    private List<String> names(Collection<Item> items) {
        return items.stream().map(Item::getName).toList();
    }

    @Test
    void searchSelectsOrdersPagesAndFiltersByEqualityAndIn() {
        long a = create("A", 1);
        long b = create("B", 2);
        long c = create("C", 3);
        create("D", 4);
        ItemCondition condition = ofAccount();
        condition.setId(List.of(a, b, c));
        condition.setSelectFields(List.of("id", "name"));
        condition.setOrders(List.of(Sort.Order.desc("price")));
        // The id filter keeps A, B and C and drops D. Descending price gives C, B, A; offset 1
        // skips C and limit 2 takes B, A.
        condition.setLimit(2L);
        condition.setOffset(1L);
        Collection<Item> items = repository.search(Item.class, condition);
        assertThat(names(items)).containsExactly("B", "A");
        // price was not selected, so it comes back null.
        assertThat(items).allSatisfy(x -> assertThat(x.getPrice()).isNull());
    }

    @Test
    void partialMatchTakesStarAsWildcardAndStripsPercent() {
        create("Banana", 1);
        create("Mango", 2);
        create("Apple", 3);
        ItemCondition condition = ofAccount();
        condition.setOrders(List.of(Sort.Order.asc("price")));
        // "*" stands for any run of characters: "*an*" matches Banana and Mango but not Apple.
        // Ascending price orders the matches 1, 2.
        condition.setName("*an*");
        assertThat(names(repository.searchByPartialMatch(Item.class, condition))).containsExactly("Banana", "Mango");
        // Without partial match a String is compared for equality.
        assertThat(repository.search(Item.class, condition)).isEmpty();
        // A '%' is stripped, so "%an%" is the pattern "an" and matches none.
        condition.setName("%an%");
        assertThat(repository.searchByPartialMatch(Item.class, condition)).isEmpty();
    }

    @Test
    void createLeavesIdOutAndStoresWallClockTime() {
        Item item = new Item(account, "Clock", 5);
        // The id set here is ignored on insert; both rows below get positive generated ids.
        item.setId(-1L);
        item.setCreatedDate(OffsetDateTime.of(2026, 1, 2, 10, 0, 0, 0, ZoneOffset.ofHours(9)));
        // create and createAndReturnId both insert, so the same item gives two rows.
        repository.create(item);
        long id = repository.createAndReturnId(item).longValue();
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "SELECT id, created_date::text AS created FROM item WHERE account_id = ? ORDER BY id", account);
        assertThat(rows).hasSize(2).allSatisfy(row -> {
            assertThat((Long) row.get("id")).isPositive();
            assertThat(row.get("created")).isEqualTo("2026-01-02 10:00:00");
        });
        // Ordered by id, the second row is the one createAndReturnId made, and its id matches the
        // returned one.
        assertThat(rows.get(1).get("id")).isEqualTo(id);
        keyedRepository.create(new KeyedItem(account));
        // KeyedItem writes to the same item table, so its later insert gets a larger id than the
        // Item rows.
        assertThat(keyedRepository.createAndReturnId(new KeyedItem(account)).longValue()).isGreaterThan(id);
    }

    @Test
    void updateWritesByPrimaryKeyChosenFieldsListsAndMatchingRows() {
        long a = create("A", 1);
        long b = create("B", 2);
        Item item = new Item(account, "A2", 10);
        item.setId(a);
        // update matches by primary key, so only row a changes, taking every value of the item.
        repository.update(item);
        item.setId(b);
        // With a map only price is written to row b; its name stays "B" even though the item says
        // "A2".
        repository.update(item, Map.of("price", 20));
        assertThat(repository.search(Item.class, ofAccount())).extracting(Item::getName, Item::getPrice)
                .containsExactlyInAnyOrder(tuple("A2", 10), tuple("B", 20));

        Collection<Item> items = repository.search(Item.class, ofAccount());
        items.forEach(x -> x.setName(x.getName() + "!"));
        // Writes each item back by its own id, adding "!" to both names.
        repository.updateAll(items);
        // The first map picks the rows (every row of the account) and the second gives the new
        // values, so both prices become 7.
        repository.updateAll(Item.class, Map.of("accountId", account), Map.of("price", 7));
        assertThat(repository.search(Item.class, ofAccount())).extracting(Item::getName, Item::getPrice)
                .containsExactlyInAnyOrder(tuple("A2!", 7), tuple("B!", 7));
        // A column in both maps is found by its old value and set to its new one; null clears it.
        repository.updateAll(Item.class, Map.of("accountId", account, "price", 7), Map.of("price", 8));
        // singletonMap is used because Map.of refuses null values.
        repository.updateAll(Item.class, Map.of("accountId", account), Collections.singletonMap("name", null));
        assertThat(repository.search(Item.class, ofAccount())).extracting(Item::getName, Item::getPrice)
                .containsExactlyInAnyOrder(tuple(null, 8), tuple(null, 8));
    }

    /** A delete condition: every field must match. */
    public static class NamedItem {
        private final Long accountId;
        private final String name;

        NamedItem(Long accountId, String name) {
            this.accountId = accountId;
            this.name = name;
        }

        public Long getAccountId() { return accountId; }
        public String getName() { return name; }
    }

    @Test
    void deleteRemovesRowsMatchingEveryField() {
        create("Keep", 1);
        create("Drop", 2);
        // Only the row with this account and the name "Drop" is removed.
        repository.delete(Item.class, new NamedItem(account, "Drop"));
        assertThat(names(repository.search(Item.class, ofAccount()))).containsExactly("Keep");
    }
}
