-- Stand-in's local seed for the SCC database (loaded after src/main/resources/db/scc-schema.sql).
-- Tenant 1 is VCC domain 100 with email enabled; tests add their own interactions.

INSERT INTO tenants (id, name, five9domainid, emailEnabled) VALUES (1, 'tenant1', 100, TRUE);

-- five9ProfileId holds the VCC campaign id
INSERT INTO campaignprofiles (id, tenantId, name, five9ProfileId) VALUES
    (11, 1, 'Sales', 3001),
    (12, 1, 'Support', 3002);

-- five9id holds the VCC skill id
INSERT INTO usergroups (id, tenantId, name, five9id) VALUES
    (21, 1, 'Sales group', 4001),
    (22, 1, 'Support group', 4002);

-- SCC user 31 is VCC user 501 (agent-token-100)
INSERT INTO users (id, tenantId, name, five9userid) VALUES
    (31, 1, 'agent501', 501),
    (32, 1, 'agent503', 503);

INSERT INTO dispositions (id, tenantId, name, isClose) VALUES
    (41, 1, 'Resolved', 1),
    (42, 1, 'Follow up', 0);

INSERT INTO persons (id, tenantId, email, firstName, lastName, five9Id) VALUES
    ('person-1', 1, 'jane.doe@example.com', 'Jane', 'Doe', '7001');
