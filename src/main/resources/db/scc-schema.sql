-- SCC database (interactions side): the tables the SCC_DB queries of queries.xml and MigrationUtils read.
-- startTime is epoch milliseconds, datePublished epoch seconds (the search time ranges are in seconds).

CREATE TABLE tenants (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    five9domainid BIGINT NOT NULL,
    emailEnabled BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE campaignprofiles (
    id BIGINT NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    name VARCHAR(255),
    five9ProfileId BIGINT NOT NULL
);

CREATE TABLE usergroups (
    id BIGINT NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    name VARCHAR(255),
    five9id BIGINT NOT NULL
);

CREATE TABLE users (
    id BIGINT NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    name VARCHAR(255),
    five9userid BIGINT NOT NULL
);

CREATE TABLE persons (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    email VARCHAR(255),
    firstName VARCHAR(255),
    lastName VARCHAR(255),
    five9Id VARCHAR(64)
);

CREATE TABLE dispositions (
    id BIGINT NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    name VARCHAR(255),
    isClose INT NOT NULL
);

CREATE TABLE socialitems (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    mediatype INT NOT NULL DEFAULT 2000,
    profileId BIGINT NOT NULL DEFAULT -1,
    personId VARCHAR(64),
    startTime BIGINT NOT NULL DEFAULT 0,
    datePublished BIGINT NOT NULL DEFAULT 0,
    workedByid BIGINT NOT NULL DEFAULT -1,
    groupId BIGINT NOT NULL DEFAULT -1,
    topicName VARCHAR(255),
    dispositionId BIGINT NOT NULL DEFAULT -1,
    dispositionIdExt BIGINT NOT NULL DEFAULT -1,
    is_unified_disposition TINYINT NOT NULL DEFAULT 0,
    isParked TINYINT NOT NULL DEFAULT 0,
    parkStartTime BIGINT NOT NULL DEFAULT 0,
    parkEndTime BIGINT NOT NULL DEFAULT 0,
    title VARCHAR(1000),
    fullData MEDIUMTEXT,
    manualSpam TINYINT,
    manualSentiment TINYINT,
    spamScore FLOAT NOT NULL DEFAULT 0,
    sentimentScore FLOAT NOT NULL DEFAULT 0
);

CREATE TABLE socialitemsreplies (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    tenantId BIGINT NOT NULL,
    parentId VARCHAR(64) NOT NULL,
    title VARCHAR(1000),
    replyText MEDIUMTEXT,
    toAddresses TEXT,
    ccAddresses TEXT,
    bccAddresses TEXT,
    attachments TEXT
);
