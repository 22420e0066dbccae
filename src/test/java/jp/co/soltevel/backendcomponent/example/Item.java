/*
 * Example entity mapped to the item table, used as the record type by the repositories, the
 * controller and the tests. id carries both Spring Data's @Id and @PrimaryKey. name is written to
 * JSON as item_name, which is why the HTTP tests look for that key. The three-argument constructor
 * leaves id and createdDate null.
 */
package jp.co.soltevel.backendcomponent.example;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

import jp.co.soltevel.backendcomponent.annotation.PrimaryKey;
import jp.co.soltevel.backendcomponent.model.RecordInterface;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Table;

/**
 * 例: 商品エンティティ
 */
@Table("item")
public class Item implements RecordInterface {

    @Id
    @PrimaryKey
    private Long id;
    private Long accountId;
    /**
     * Only the JSON name changes; ModelUtility maps and condition fields still use the property
     * name "name".
     */
    @JsonProperty("item_name")
    private String name;
    private Integer price;
    private OffsetDateTime createdDate;

    public Item() {
        /* NOP */
    }

    public Item(Long accountId, String name, Integer price) {
        this.accountId = accountId;
        this.name = name;
        this.price = price;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    /**
     * Overrides the RecordInterface getter; OwnAccountRows deletes by this column to keep each
     * test's rows apart.
     */
    @Override
    public Long getAccountId() { return accountId; }
    public void setAccountId(Long accountId) { this.accountId = accountId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getPrice() { return price; }
    public void setPrice(Integer price) { this.price = price; }
    public OffsetDateTime getCreatedDate() { return createdDate; }
    public void setCreatedDate(OffsetDateTime createdDate) { this.createdDate = createdDate; }
}
