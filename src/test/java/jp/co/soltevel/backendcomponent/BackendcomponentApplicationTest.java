/*
 * Exercises the item endpoints end to end: the Spring context starts on a random port, and
 * TestRestTemplate sends real HTTP requests to /items. Each test writes rows under the account
 * inherited from OwnAccountRows, and those rows are removed after it. The create helper posts an
 * item and returns the numeric id from the Location header. The list tests join those ids into an
 * ids parameter, so rows written by other tests can't appear in the result.
 */
package jp.co.soltevel.backendcomponent;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.util.Map;

import jp.co.soltevel.backendcomponent.example.Item;
import jp.co.soltevel.backendcomponent.example.OwnAccountRows;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Starts the application on a random port and calls the example's controller over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BackendcomponentApplicationTest extends OwnAccountRows {

    @Autowired
    private TestRestTemplate rest;

    @LocalServerPort
    private int port;

    private String create(String name, int price) {
        URI location = rest.postForLocation("/items", new Item(account, name, price));
        assertThat(location.toString()).matches("http://localhost:" + port + "/items/\\d+");
        // getPath drops the scheme, host and port, so cutting the "/items/" prefix leaves only the
        // id.
        return location.getPath().substring("/items/".length());
    }

    @Test
    void createAnswersLocationOfTheNewItem() {
        ResponseEntity<Void> created = rest.postForEntity("/items", new Item(account, "Pen", 100), Void.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        // The Location header is followed as given, so this also checks that the URL create
        // returns reaches the by-id endpoint.
        Item item = rest.getForObject(created.getHeaders().getLocation(), Item.class);
        assertThat(item.getName()).isEqualTo("Pen");
        assertThat(item.getAccountId()).isEqualTo(account);
    }

    @Test
    void listAnswersOnlySelectedFieldsByJsonNameInOrder() {
        String ids = String.join(",", create("Cheap", 10), create("Dear", 30), create("Middle", 20));
        Map<?, ?>[] body = rest.getForObject("/items?ids=" + ids + "&fields=id,name&orders=-price", Map[].class);
        // Keys come back under their JSON names, so the field selected as "name" appears as
        // "item_name". hasToString pins both the set of keys and their order.
        assertThat(body).allSatisfy(x -> assertThat(x.keySet()).hasToString("[id, item_name]"));
        // "-price" sorts by price descending: 30, 20, 10.
        assertThat(body).extracting(x -> (Object) x.get("item_name")).containsExactly("Dear", "Middle", "Cheap");
    }

    @Test
    void listSearchesNameByPartialMatch() {
        // The account number makes the token unique to this test. "*token*" then matches only the
        // first two rows: one holds the token between other letters, and one equals it.
        String token = "t" + account;
        String ids = String.join(",", create("a" + token + "z", 1), create(token, 2), create("other", 3));
        Map<?, ?>[] body = rest.getForObject("/items?ids=" + ids + "&fields=price&orders=price&name=*" + token + "*", Map[].class);
        // Price 3 belongs to "other", which the name filter excludes; ascending price orders the
        // remaining rows 1, 2.
        assertThat(body).extracting(x -> (Object) x.get("price")).containsExactly(1, 2);
    }

    @Test
    void unknownFieldIsRefusedAndServingGoesOn() {
        // "colour" is not a field of Item, so the request gets 400. The second request checks that
        // the server still answers 200 after that.
        assertThat(rest.getForEntity("/items?fields=id,colour", String.class).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(rest.getForEntity("/items?fields=id&limit=1", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    }
}
