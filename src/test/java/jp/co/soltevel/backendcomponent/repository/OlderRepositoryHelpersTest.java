/*
 * Exercises the deprecated insert, update and find helpers through four empty subclasses that
 * @Import turns into beans. There is one subclass per helper, plus an inserter for KeyedItem.
 * Every row is written under the test's own account and read back with ofAccount(), so results
 * hold only this test's rows. The assertions mirror the newer repository: generated ids, column
 * selection with paging, updates by key or by field maps, and deletes by a condition object.
 */
package jp.co.soltevel.backendcomponent.repository;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.soltevel.backendcomponent.example.Item;
import jp.co.soltevel.backendcomponent.example.OwnAccountRows;
import jp.co.soltevel.backendcomponent.repository.AbstractFlexibleCrudRepositoryTest.KeyedItem;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.Sort;

/**
 * The deprecated helpers, reached through subclasses that the context creates.
 */
@SpringBootTest
@Import({OlderRepositoryHelpersTest.ItemInserter.class, OlderRepositoryHelpersTest.ItemUpdater.class,
        OlderRepositoryHelpersTest.ItemFinder.class, OlderRepositoryHelpersTest.KeyedItemInserter.class})
class OlderRepositoryHelpersTest extends OwnAccountRows {

    static class ItemInserter extends InsertRepositoryInterfaceImpl<Item> {
    }

    static class KeyedItemInserter extends InsertRepositoryInterfaceImpl<KeyedItem> {
    }

    static class ItemUpdater extends UpdateRepositoryInterfaceImpl<Item> {
    }

    static class ItemFinder extends FlexibleSelectRepositoryInterfaceImpl<Item> {
    }

    @Autowired
    private ItemInserter inserter;

    @Autowired
    private KeyedItemInserter keyedInserter;

    @Autowired
    private ItemUpdater updater;

    @Autowired
    private ItemFinder finder;

    // Reads all of this test's rows, with no selection, order or paging.
    private Iterable<Item> findAll() {
        return finder.find(Item.class, ofAccount());
    }

    @Test
    void insertAndFindWithColumnsOrderAndPaging() {
        inserter.insert(new Item(account, "A", 1));
        long b = inserter.insertAndReturnId(new Item(account, "B", 2)).longValue();
        inserter.insert(new Item(account, "C", 3));
        // Descending price gives C, B, A; skipping one row and taking one leaves B, whichever of
        // the two 1L values is the limit.
        Iterable<Item> items = finder.find(Item.class, List.of("id", "name"), ofAccount(), List.of(Sort.Order.desc("price")), 1L, 1L);
        // id and name were selected, so the id equals b and price comes back null.
        assertThat(items).extracting(Item::getId, Item::getName, Item::getPrice).containsExactly(tuple(b, "B", null));
        // The id is left out also when its field is named otherwise than its column.
        keyedInserter.insert(new KeyedItem(account));
        // KeyedItem writes to the same item table, so its later insert gets a larger id than b.
        assertThat(keyedInserter.insertAndReturnId(new KeyedItem(account)).longValue()).isGreaterThan(b);
    }

    @Test
    void updateUpdateAllAndDeleteAt() {
        long a = inserter.insertAndReturnId(new Item(account, "A", 1)).longValue();
        inserter.insert(new Item(account, "B", 2));
        Item item = new Item(account, "A2", 10);
        item.setId(a);
        // update matches by primary key, so only row a is renamed.
        updater.update(item);
        assertThat(findAll()).extracting(Item::getName).containsExactlyInAnyOrder("A2", "B");

        // Sets price 7 on every row of the account.
        updater.updateAll(Item.class, Map.of("accountId", account), Map.of("price", 7));
        Iterable<Item> items = findAll();
        items.forEach(x -> x.setName(x.getName() + "!"));
        // Writes each item back by its id, adding "!" to both names.
        updater.updateAll((Collection<Item>) items);
        assertThat(findAll()).extracting(Item::getName, Item::getPrice).containsExactlyInAnyOrder(tuple("A2!", 7), tuple("B!", 7));
        // Rows whose price is 7 are found by the old value and set to 8.
        updater.updateAll(Item.class, Map.of("accountId", account, "price", 7), Map.of("price", 8));
        // Only "A2!" matches both fields, so only its price is cleared and "B!" keeps 8.
        // singletonMap is used because Map.of refuses null values.
        updater.updateAll(Item.class, Map.of("accountId", account, "name", "A2!"), Collections.singletonMap("price", null));
        assertThat(findAll()).extracting(Item::getName, Item::getPrice).containsExactlyInAnyOrder(tuple("A2!", null), tuple("B!", 8));

        // Removes only the row whose account and name both match.
        updater.deleteAt(Item.class, new AbstractFlexibleCrudRepositoryTest.NamedItem(account, "B!"));
        assertThat(findAll()).extracting(Item::getName).containsExactly("A2!");
    }
}
