CREATE TABLE IF NOT EXISTS item (
    id BIGSERIAL PRIMARY KEY,
    account_id BIGINT,
    name VARCHAR(100),
    price INTEGER,
    created_date TIMESTAMP
);
