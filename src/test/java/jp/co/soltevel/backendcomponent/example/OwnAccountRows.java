package jp.co.soltevel.backendcomponent.example;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base of the tests that write items: each test works on the rows of an account of its own, which
 * are removed after it.
 */
public abstract class OwnAccountRows {

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    protected final long account = System.nanoTime();

    protected ItemCondition ofAccount() {
        ItemCondition condition = new ItemCondition();
        condition.setAccountId(account);
        return condition;
    }

    @AfterEach
    public void removeRows() {
        jdbcTemplate.update("DELETE FROM item WHERE account_id = ?", account);
    }
}
