package jp.co.soltevel.backendcomponent.example;

import jp.co.soltevel.backendcomponent.repository.AbstractFlexibleCrudRepository;

import org.springframework.stereotype.Repository;

/**
 * 例: 商品リポジトリ
 */
@Repository
public class ItemRepository extends AbstractFlexibleCrudRepository<Item> {
}
