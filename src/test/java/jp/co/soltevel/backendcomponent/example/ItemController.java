/*
 * REST endpoints for items under /items, built on ItemRepository and ControllerUtility. list
 * parses the comma-separated request parameters into an ItemCondition, runs a partial-match search
 * and reduces each row to the selected fields. get looks up one row by id, and create inserts a
 * row and answers 201 with the new row's URL. The handler at the end turns
 * InvalidParameterException and NumberFormatException into 400.
 */
package jp.co.soltevel.backendcomponent.example;

import java.net.URI;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.soltevel.backendcomponent.app.ControllerUtility;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * 例: 商品コントローラ
 */
@RestController
@RequestMapping("/items")
public class ItemController {

    @Autowired
    private ItemRepository itemRepository;

    @GetMapping
    public Collection<Object> list(@RequestParam(required = false) String fields, @RequestParam(required = false) String orders,
            @RequestParam(required = false) String ids, @RequestParam(required = false) String name,
            @RequestParam(required = false) Long limit, @RequestParam(required = false) Long offset) {
        ItemCondition condition = new ItemCondition();
        // Field names arrive as JSON names and are translated to property names; an unknown name
        // throws here, before any query runs.
        condition.setSelectFields(ControllerUtility.toSelectFields(Item.class, fields));
        condition.setOrders(ControllerUtility.toOrders(Item.class, orders));
        condition.setId(ControllerUtility.toIdList(ids));
        condition.setName(name);
        condition.setLimit(limit);
        condition.setOffset(offset);
        // The same selected-field list drives both the SELECT and the JSON filter. Properties that
        // were not selected come back null and are left out of the output rather than sent as
        // null.
        return itemRepository.searchByPartialMatch(Item.class, condition).stream()
                .map(item -> ControllerUtility.toFilterdJacksonValueObject(item, condition.getSelectFields()))
                .collect(Collectors.toList());
    }

    @GetMapping("/{id}")
    public Item get(@PathVariable Long id) {
        ItemCondition condition = new ItemCondition();
        condition.setId(List.of(id));
        // Returns null when no row has this id.
        return itemRepository.search(Item.class, condition).stream().findFirst().orElse(null);
    }

    @PostMapping
    public ResponseEntity<Void> create(@RequestBody Item item) {
        Number id = itemRepository.createAndReturnId(item);
        // The location is built from the controller's mapping and the generated id: id 17 gives a
        // URL ending in /items/17, which the HTTP test parses back.
        return ResponseEntity.created(URI.create(ControllerUtility.getLocationUrl(ItemController.class, id.longValue()))).build();
    }

    /**
     * The body is empty because the status alone is the response.
     */
    @ExceptionHandler({InvalidParameterException.class, NumberFormatException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public void badRequest() {
        /* 不正なパラメータは400とする */
    }
}
