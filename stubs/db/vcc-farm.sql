-- Stand-in for the farm / domain configuration tables that the farm manager stand-in
-- (stubs/src/main/java/com/syratec/foundation/farm_manager) reads from the vcc database, with a local seed.

-- hosts: comma-separated addresses of the machines that run the farm.
CREATE TABLE farm (
    id BIGINT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    type VARCHAR(16) NOT NULL,
    state VARCHAR(16) NOT NULL,
    hosts VARCHAR(1024) NOT NULL
);

CREATE TABLE cluster (
    id BIGINT PRIMARY KEY,
    farm_id BIGINT NOT NULL,
    role VARCHAR(32) NOT NULL
);

CREATE TABLE member (
    id BIGINT PRIMARY KEY,
    cluster_id BIGINT NOT NULL,
    name VARCHAR(64) NOT NULL,
    host VARCHAR(255) NOT NULL,
    port INT NOT NULL,
    state VARCHAR(16) NOT NULL
);

CREATE TABLE domain (
    id BIGINT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    enabled BOOLEAN NOT NULL,
    text_farm_id BIGINT
);

CREATE TABLE features (
    domain_id BIGINT NOT NULL,
    name VARCHAR(64) NOT NULL,
    PRIMARY KEY (domain_id, name)
);

CREATE TABLE metadata (
    domain_id BIGINT NOT NULL,
    data_center VARCHAR(64) NOT NULL,
    active BOOLEAN NOT NULL,
    api_host_url VARCHAR(255),
    PRIMARY KEY (domain_id, data_center)
);

INSERT INTO farm VALUES (1, 'text-farm-1', 'TEXT', 'ENABLED', '127.0.0.1');
INSERT INTO cluster VALUES (1, 1, 'TEXT_MESSAGING');
INSERT INTO member VALUES (1, 1, 'kafka-1', 'localhost', 9092, 'ENABLED');
INSERT INTO domain VALUES (100, 'domain100', TRUE, 1);
INSERT INTO features VALUES (100, 'EMAIL'), (100, 'SEARCH');
INSERT INTO metadata VALUES (100, 'local', TRUE, 'localhost:8443');
